/*
 * Converts between a seven-bit weekday mask and a string of Chinese weekday characters, and
 * formats timestamps into date and time strings. num2day and day2num are inverses for masks 0 to
 * 127. The formatters are static instances shared by every call.
 */
package com.custom.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ConvertUtil {
	
	
	/**
	 * Bit 1 maps to 一 (Monday) and bit 64 to 日 (Sunday). For example, 5 has bits 1 and 4 and gives
	 * 星期一三; 0 gives the prefix alone, and higher bits are ignored.
	 */
	public static String num2day(int day){
		Log.e("当前数字", day+"");
		int[] daySelect = new int[]{1,2,4,8,16,32,64};
		StringBuffer buffer = new StringBuffer();
		buffer.append("星期");
		for(int i = 0;i<daySelect.length;i++){
			if((daySelect[i]&day)==daySelect[i]){
				switch (daySelect[i]) {
				case 1:
					buffer.append("一");
					break;
				case 2:
					buffer.append("二");
					break;
				case 4:
					buffer.append("三");
					break;
				case 8:
					buffer.append("四");
					break;
				case 16:
					buffer.append("五");
					break;
				case 32:
					buffer.append("六");
					break;
				case 64:
					buffer.append("日");
					break;
				default:
					break;
				}
			}
		}
		return buffer.toString();
	}
	
	public static int day2num(String day){
		Log.e("当前日期", day);
		StringBuffer buffer = new StringBuffer();
		char[] dch = day.toCharArray();
		int[] ich = new int[7];
		for(int i = 0;i<ich.length;i++){
			ich[i] = 0;
		}
		// Characters other than the seven day names, such as the 星期 prefix, are skipped; 日 takes
		// the highest position, worth 64, and 一 the lowest, worth 1.
		for(int i = 0;i < dch.length;i++){
			if('一'==dch[i]){
				ich[6] = 1;
			}else if('二'==dch[i]){
				ich[5] = 1;
			}else if('三' == dch[i]){
				ich[4] = 1;
			}else if('四' ==dch[i]){
				ich[3] = 1;
			}else if('五' == dch[i]){
				ich[2] = 1;
			}else if('六' == dch[i]){
				ich[1] = 1;
			}else if('日' == dch[i]){
				ich[0] = 1;
			}
			
		}
		for(int i = 0;i<ich.length;i++){
			buffer.append(ich[i]);
		}
		Log.e("当前二进制", buffer.toString());
		// For 星期一三 the string is 0000101, which parses to 5; an input with no day names gives 0.
		return Integer.parseInt(buffer.toString(), 2);
	}
	/**
	 * Takes seconds and multiplies by 1000, as convertToTime and convertToT do, while
	 * convertToServerT and the two history methods take milliseconds.
	 */
	public static String convertToDate(long time) {

		return dateFormat.format(new Date(time * 1000));

	}

	public static String convertToTime(long time) {
		return timeFormat.format(new Date(time * 1000));
	}

	public static String convertToT(long time) {
		return tFormat.format(time * 1000);
	}

	public static String convertToServerT(long time) {
		Date date = new Date(time);
		String serverdate = serverDateFormat.format(date);
		String servertime = serverTimeFormat.format(date);
		return serverdate + "T" + servertime;
	}

	public static String convertToHistory(long time) {
		return serverDateFormat.format(new Date(time));

	}

	public static String convertToSvsHistory(long time) {
		return historyfomat.format(new Date(time));
	}

	/**
	 * Returns year, month (1 to 12) and day, parsed from the yyyy-MM-dd form of the current time.
	 */
	public static int[] getPhoneToday() {
		Date date = new Date();
		String strTime = serverDateFormat.format(date);
		String[] strDateTimes = strTime.split("-");
		int[] intDateTimes = new int[strDateTimes.length];
		for (int i = 0; i < strDateTimes.length; i++) {
			intDateTimes[i] = Integer.parseInt(strDateTimes[i]);
		}

		return intDateTimes;

	}

	private static SimpleDateFormat tFormat = new SimpleDateFormat(
			"MM-dd HH:mm:ss");

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH : mm");
	private static SimpleDateFormat historyfomat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	private static SimpleDateFormat serverDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static SimpleDateFormat serverTimeFormat = new SimpleDateFormat(
			"HH:mm:ss");

}
