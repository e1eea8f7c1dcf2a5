/*
 * Holds one history record: a from code, a range, a time string, an address and a sort number kept
 * as a string, with a toString for display.
 */
package map.util;

import com.custom.util.ConvertUtil;

public class HisDataHolder {
	private int from;
	private int range;
	private String time;//时间
	private String adrs;//地址
	private String sortNum; //排序数
	
	public HisDataHolder(int from, int range, String time, String adrs,String SortNum) {
		super();
		this.from = from;
		this.range = range;
		this.time = time;
		this.adrs = adrs;
		this.sortNum = SortNum;
	}
	public String getSortNum() {
		return sortNum;
	}
	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}
	public int getFrom() {
		return from;
	}
	public void setFrom(int from) {
		this.from = from;
	}
	public int getRange() {
		return range;
	}
	public void setRange(int range) {
		this.range = range;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAdrs() {
		return adrs;
	}
	public void setAdrs(String adrs) {
		this.adrs = adrs;
	}
	@Override
	public String toString() {
		StringBuffer buffer=new StringBuffer();

		// Time is rendered only when the string contains T, each positive piece converted and
		// followed by "   -"; a time without T prints as empty, since the local string then comes
		// from the empty buffer.
		if(this.time.contains("T")){
			String[] timeStr = this.time.split("T");

			for (int i = 0; i < timeStr.length; i++) {
				long lTime = Long.parseLong(timeStr[i]);
				if(lTime > 0){
					buffer.append(ConvertUtil.convertToT(lTime)+"   -");
				}
			}
		}
		String time = new String(buffer);


		return "HisDataHolder [from=" + from + ", range=" + range + ", time="
				+ time + ", adrs=" + adrs + ", sortNum=" + sortNum + "]";
	}
}
