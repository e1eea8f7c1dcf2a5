/*
 * Stores login, device and account settings as key-value pairs in one private SharedPreferences
 * file. The static methods open that file from the context passed on each call, and the instance
 * methods use the preferences captured by the first getInstance call; both reach the same file
 * because they share its name. Keys join a fixed prefix or suffix with a device id, a user name or
 * another caller string. Every write uses commit, so it reaches storage before the method returns.
 */
package com.custom.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FilePreferenceStoreUtil {
	private static final String preferenceName = "Kid_Project_Pref";
	private static final String DEVICE_FILE = "deviceFile";
	private static final String IMGURI_PREFIX = "imguri";
	private static final String ACCOUNT_FILE = "account";
	private static FilePreferenceStoreUtil storeUtil;
	private SharedPreferences sharedPreferences;

	private FilePreferenceStoreUtil(Context context) {
		sharedPreferences = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call's context is used and later ones are ignored; the instance is created
	 * without locking.
	 */
	public static FilePreferenceStoreUtil getInstance(Context context) {
		if (storeUtil == null) {
			storeUtil = new FilePreferenceStoreUtil(context);
		}
		return storeUtil;
	}

	public static void storeDeviceFile(Context context, String device_id,
			String deviceFile) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				preferenceName, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(DEVICE_FILE + device_id, deviceFile)
				.commit();
	}

	public static String getDeviceFile(Context context, String device_id) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				preferenceName, Context.MODE_PRIVATE);
		// A missing entry reads as an empty string here, whereas getImgUriString returns null and
		// getAccountString returns the text {}.
		return sharedPreferences.getString(DEVICE_FILE + device_id, "");
	}

	public static void storeImgUriString(Context context, String device_id,
			String uriString) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				preferenceName, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(IMGURI_PREFIX + device_id, uriString)
				.commit();
	}

	public static String getImgUriString(Context context, String device_id) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				preferenceName, Context.MODE_PRIVATE);
		return sharedPreferences.getString(IMGURI_PREFIX + device_id, null);
	}

	public static void storeAccountString(Context context,
			String account_name, String account) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				preferenceName, Context.MODE_PRIVATE);
		sharedPreferences.edit()
				.putString(ACCOUNT_FILE + account_name, account).commit();
	}

	public static String getAccountString(Context context, String account_name) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				preferenceName, Context.MODE_PRIVATE);
		return sharedPreferences.getString(ACCOUNT_FILE + account_name, "{}");

	}

	/**
	 * Reads as 0 until a request id has been stored.
	 */
	public void storeLogsRequestId(int requestId) {
		sharedPreferences.edit().putInt("logid", requestId).commit();
	}

	public int getLogsReqId() {
		return sharedPreferences.getInt("logid", 0);
	}

	/**
	 * The caller's identifier is the whole key, with no prefix, so it shares one key space with
	 * the raw keys of storeIsBinding and storeUserNDevRelation.
	 */
	public void storeReceipt(String localIdendifier, String receipt) {
		sharedPreferences.edit().putString(localIdendifier, receipt).commit();
	}

	public String getReceipt(String localIdentifier) {
		return sharedPreferences.getString(localIdentifier, null);
	}

	public void storeCurrentDeviceId(String username, String deviceid) {
		sharedPreferences.edit()
				.putString("currentDevice" + username, deviceid).commit();
	}

	public String getCurrentDeviceId(String username) {
		return sharedPreferences.getString("currentDevice" + username, "");
	}

	public String getCurrentDeviceSimCode(String deviceid) {
		return sharedPreferences.getString("simcode" + deviceid, "");
	}

	public void StoreDeviceSimCode(String deviceid, String simcode) {
		sharedPreferences.edit().putString("simcode" + deviceid, simcode)
				.commit();
	}

	public void storeUsername(String username) {
		sharedPreferences.edit().putString("username", username).commit();
	}

	public String getUsername() {
		return sharedPreferences.getString("username", "");
	}

	public void storePassword(String password) {
		sharedPreferences.edit().putString("psw", password).commit();
	}

	public String getPassword() {
		return sharedPreferences.getString("psw", "");
	}

	public void storeAward(String deviceid, String awardStr) {
		sharedPreferences.edit().putString(deviceid + "aw", awardStr).commit();
	}

	public String getAward(String deviceid) {
		return sharedPreferences.getString(deviceid + "aw", "");
	}

	/**
	 * The bare device id is the key, so it must not match a key stored as a string, or the typed
	 * getter would meet a value of the other type.
	 */
	public void storeIsBinding(String deviceid, boolean isBinding) {
		sharedPreferences.edit().putBoolean(deviceid, isBinding)
				.commit();
	}

	public boolean isBinding(String deviceid) {
		return sharedPreferences.getBoolean(deviceid, false);
	}

	/**
	 * Returns commit's result, true once the write reached storage, whereas the other setters
	 * discard it.
	 */
	public boolean setIsAdmin(String deviceid, boolean isAdmin) {
		return sharedPreferences.edit().putBoolean("admin" + deviceid, isAdmin)
				.commit();
	}

	public boolean isAdmin(String deviceid) {
		// An id with no stored entry counts as admin because the default is true, so
		// removeAdminInfo returns a device to admin.
		return sharedPreferences.getBoolean("admin" + deviceid, true);
	}

	public void removeAdminInfo(String deviceid) {
		sharedPreferences.edit().remove("admin" + deviceid).commit();
	}

	public void setWhichHost(int which) {
		sharedPreferences.edit().putInt("host", which).commit();
	}

	/**
	 * Host 1 is used until setWhichHost has run.
	 */
	public int getHostNumber() {
		return sharedPreferences.getInt("host", 1);
	}

	public void setBindPushBoolean(boolean isBindPush) {
		sharedPreferences.edit().putBoolean("bind_state", isBindPush).commit();
	}

	public boolean getBindPushBoolean() {
		return sharedPreferences.getBoolean("bind_state", false);
	}

	public void setDevVersion(String devVersion) {
		sharedPreferences.edit().putString("version", devVersion).commit();
	}

	public String getDevVersion() {
		return sharedPreferences.getString("version", "");
	}

	public void setWhiteList(String pid, boolean white_list) {
		sharedPreferences.edit().putBoolean("white_list_" + pid, white_list)
				.commit();
	}

	public boolean getWhiteList(String pid) {
		return sharedPreferences.getBoolean("white_list_" + pid, false);
	}

	public void storeUserNDevRelation(String username, String devId,
			String userNdevRltshp) {
		sharedPreferences.edit()
				.putString(username + devId, userNdevRltshp).commit();

	}

	/**
	 * The key is the user name followed directly by the device id, as in storeUserNDevRelation,
	 * and the caller chooses what a missing entry returns.
	 */
	public String getUserNDevRelation(String username, String devId,
			String defValue) {
		return sharedPreferences.getString(username + devId, defValue);
	}

}
