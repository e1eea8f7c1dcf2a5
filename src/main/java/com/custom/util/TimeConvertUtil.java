/*
 * Formats lists of millisecond timestamps for display using the default Calendar's time zone.
 * getDiffTime finds where each new day begins, and getTimeList uses those indexes to emit a
 * month-day header before the month-day and time entries, all as TimeFormat values.
 */
package com.custom.util;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeConvertUtil {
	/**
	 * 解析时间点，获取不同天数的下标
	 * */
	public ArrayList<Integer> getDiffTime(ArrayList<Long> timeList) {
		Calendar cal = Calendar.getInstance();
		ArrayList<Integer> dayList = new ArrayList<Integer>();
		int i = 0;
		for (i = 0; i < timeList.size(); i++) {
			cal.setTimeInMillis(timeList.get(i));
			dayList.add(cal.get(Calendar.DATE));

		}
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		tempList.add(0);
		// Days are compared by day of month only, and only with the previous day seen: days
		// 5,5,6,6,7 give [0,2,4], while the 5th of two adjacent months counts as one day. The list
		// always starts with 0, even for empty input.
		int temp = dayList.isEmpty() ? 0 : dayList.get(0).intValue();
		for (i = 0; i < dayList.size(); i++) {
			if (temp != dayList.get(i).intValue()) {
				temp = dayList.get(i);
				tempList.add(i);
			}
		}
		return tempList;

	}
	
	public int getDate(long time){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal.get(Calendar.DATE);
		
	}
		
	public String getTime(long time){
		StringBuffer sb = new StringBuffer();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Fields are not zero-padded, so 9:05 becomes "9:5".
		sb.append(cal.get(Calendar.HOUR_OF_DAY)+":"+ cal.get(Calendar.MINUTE));
		
		return sb.toString();
	}
	
	public String getMonthDay(long time){
		StringBuffer sb = new StringBuffer();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Calendar.MONTH counts from 0, hence the +1: 7 March gives "3-7".
		sb.append((cal.get(Calendar.MONTH) + 1)+"-"+cal.get(Calendar.DATE));
		return sb.toString();
	}
	/*
	 * 展示所有的时间，在每天第一条记录之前插入一条只含月-日的记录
	 * */
	
	public ArrayList<TimeFormat> getTimeList(ArrayList<Long> timeList) {

		ArrayList<TimeFormat> formatList = new ArrayList<TimeFormat>();

		ArrayList<Integer> tempList = getDiffTime(timeList);
		for (int i = 0; i < timeList.size(); i++) {
			// Adds the header entry, with a null time, only when i is one of the day-start
			// indexes.
			for (int j = 0; j < tempList.size(); j++) {
				if(i==tempList.get(j)){
					formatList.add(new TimeFormat(getMonthDay(timeList.get(i)), null,getDate(timeList.get(i))));
				}
			}

			formatList.add(new TimeFormat(getMonthDay(timeList.get(i)), getTime(timeList.get(i)),getDate(timeList.get(i))));

		}
		return formatList;
	}

	/**
	 * A null time marks a header entry produced by getTimeList; dayOfMonth has no accessor here.
	 */
	class TimeFormat {
		
		public String getDate(){
			return date;
		}
		
		public void setDate(String date) {
			this.date = date;
		}
		
		public String getTime(){
			return time;
		}
		
		public void setTime(String time) {
			this.time = time;
		}

		String date;
		
		String time;
		
		int dayOfMonth;
		
		public TimeFormat(String date, String time, int dayOfMonth) {
			this.date = date;
			this.time = time;
			this.dayOfMonth = dayOfMonth;
		}
		
		
		
	}
	
	
}
