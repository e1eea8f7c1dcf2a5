package map.util;

import java.util.ArrayList;

/**
 * What one marker of the history map stands for: the sequence numbers and times of the fixes at
 * its point, their source (from) and address, and whether the address was looked up already.
 */
public class HolderMap {
	/**
	 * sNs and times run in parallel, one entry per fix at the point. The lists are held as passed
	 * in, not copied.
	 */
	private ArrayList<Integer> sNs;
	private ArrayList<Long> times;
	private int from;
	private String address;
	private boolean isSearch;

	public HolderMap(ArrayList<Integer> sNs, ArrayList<Long> times, int from,
			String address, boolean isSearch) {
		this.sNs = sNs;
		this.times = times;
		this.from = from;
		this.address = address;
		this.isSearch = isSearch;
	}

	public ArrayList<Long> getTimes() {
		return times;
	}

	public int getFrom() {
		return from;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isSearch() {
		return isSearch;
	}

	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}
}
