/*
 * Static flags shared app-wide; StoreMonitorLog reads and clears needToRefreshDB and sets
 * refreshRemoteMonitor.
 */
package com.custom.util;

public class PublicMember {
	public static boolean refreshRemoteMonitor = false;
	public static boolean issos = false;
	public static boolean isGetLocOnce = false;
	public static boolean isEmergency = false;
	public static boolean needToRefreshDB = false;
	
}
