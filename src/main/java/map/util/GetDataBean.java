/*
 * Holds one location record: a time string, a from code, an address and a sequence number sN; the
 * drawing code parses time with Long.parseLong and orders points by sN.
 */
package map.util;

import com.custom.util.ConvertUtil;

public class GetDataBean {
	private String time;
	private int from;
	private String address;
	private int sN;

	public GetDataBean(String time, int from, String address,int sN) {
		super();
		this.time= time;
		this.from = from;
		this.address = address;
		this.sN = sN;
	}

	public int getsN() {
		return sN;
	}
	@Override
	public String toString() {
		StringBuffer buffer=new StringBuffer();

		// A time containing T is split on it and each positive piece is converted and appended
		// with "   -"; otherwise the whole string is converted as one number, and a non-numeric
		// piece throws NumberFormatException.
		if(this.time.contains("T")){
			String[] timeStr = this.time.split("T");

			for (int i = 0; i < timeStr.length; i++) {
				long lTime = Long.parseLong(timeStr[i]);
				if(lTime > 0){
					buffer.append(ConvertUtil.convertToT(lTime)+"   -");
				}
			}
			String time = new String(buffer);
			return "[time=" + time + ", sN=" + sN + "]";
		}else{
			return "[time=" + ConvertUtil.convertToT(Long.parseLong(this.time)) + ", sN=" + sN + "]";
		}


	}

	public void setsN(int sN) {
		this.sN = sN;
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getFrom() {
		return from;
	}
	public void setFrom(int from) {
		this.from = from;
	}

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
