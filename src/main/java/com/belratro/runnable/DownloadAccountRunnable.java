/*
 * Syncs the current user's account record with the server on a background thread and reports it to
 * a Handler. run reads the local user_table row for the account name stored under "UserI" in
 * SharedConfig, packs it to JSON and records whether a row exists. Unless setLocalData(true) was
 * called, it posts that JSON through syncFromServer and uses the reply instead. The result is
 * parsed, written back as an insert or update, and sent as message what 2 carrying an "insert"
 * flag.
 */
package com.belratro.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belratro.db.SQLiteDBHelper;
import com.belratro.db.UserAccount;
import com.custom.util.HttpUtils;
import com.example.push.DemoApplication;
import com.example.welcome.SharedConfig;
import com.zendatro.API.CSSResult;
import com.zendatro.oauth.MiscUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAccountRunnable implements Runnable {
	
	/**
	 * True when user_table had no row for the account or the server gave no reply; it chooses
	 * insert versus update and is passed on in the message.
	 */
	private boolean insert;
	
	private Handler mHandler;
	private Context context;
	
	private String devices;
	private String accountname;
	private String graphic_password;
	private int hasgraphiclock;
	private int ifrecievenotification;
	private int soundswitch;
	private int vibrateswitch;
	
	private UserAccount parseAccountInfo;
	
	private boolean dataLocal = false;
	
	public DownloadAccountRunnable(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}
	
	@Override
	public void run() {
		// Must run first: it sets accountname from SharedConfig, which the sync call below needs,
		// and it sets insert.
		String file = selectDataFromAccountTable();
		String resp = file;
		
		if (!dataLocal) {
			CSSResult<Integer, byte[]> accountrespResults = HttpUtils.newInstance(context).syncFromServer(
					DemoApplication.getInstance().deviceId, MiscUtil.getNumber(accountname), file.getBytes(), 0);
			byte[] respByte = accountrespResults.getResp();
			
			// With no reply, resp stays the local JSON and insert is forced true even if a local
			// row exists.
			if (respByte == null) {
				insert = true;
			} else {
				resp = new String(respByte);
			}
		}
		
		JSONObject result;
		try {
			// If no local row existed, resp is "" and this throws. parseAccountInfo then keeps its
			// earlier value, null on a first run, and that is what the message carries.
			result = new JSONObject(resp);
			parseAccountInfo = parseAccountInfo(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("insert", insert);// 标记判断下载的信息,是否需要上传
		
		Message message = new Message();
		message.what = 2;
		message.obj = parseAccountInfo;
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
	
	/**
	 * Fields missing from the JSON keep their current values, so accountname stays the
	 * SharedConfig name unless the reply overrides it. The switches stay 0 on a fresh runnable.
	 * insert is skipped for a null name, and update matches the row by the SharedConfig name
	 * rather than the parsed one.
	 */
	private UserAccount parseAccountInfo(JSONObject result) throws JSONException{
		if (result.has(UserAccount.DEVICES)) {
			devices = result.getString(UserAccount.DEVICES);
		}
		if (result.has(UserAccount.ACCOUNTNAME)) {
			accountname = result.getString(UserAccount.ACCOUNTNAME);
		}
		if (result.has(UserAccount.GRAPHIC_PASSWORD)) {
			graphic_password = result.getString(UserAccount.GRAPHIC_PASSWORD);
		}
		if (result.has(UserAccount.HASGRAPHICLOCK)) {
			hasgraphiclock = result.getInt(UserAccount.HASGRAPHICLOCK);
		}
		if (result.has(UserAccount.IFRECIEVENOTIFICATION)) {
			ifrecievenotification = result.getInt(UserAccount.IFRECIEVENOTIFICATION);
		}
		if (result.has(UserAccount.SOUNDSWITCH)) {
			soundswitch = result.getInt(UserAccount.SOUNDSWITCH);
		}
		if (result.has(UserAccount.VIBRATESWITCH)) {
			vibrateswitch = result.getInt(UserAccount.VIBRATESWITCH);
		}
		
		UserAccount userAccount = new UserAccount.Builder(context).accountname(accountname)
				.devices(devices).graphic_password(graphic_password)
				.hasgraphiclock(hasgraphiclock).ifrecievenotification(ifrecievenotification).soundswitch(soundswitch)
				.vibrateswitch(vibrateswitch).build();
		Log.e("parseAccountInfo  ", devices + accountname);
		// 存储下载的数据到数据库中
		if (insert) {
			if (accountname != null) {
				userAccount.insert();
			}
		} else {
			userAccount.update(UserAccount.ACCOUNTNAME + " = ?",
					new String[] {new SharedConfig(context).GetConfig().getString("UserI", null)});
		}
		
		return userAccount;
	}
	
	/**
	 * Only accID and devs go into the JSON. With several rows the last row's JSON is returned, and
	 * with none an empty string.
	 */
	private String selectDataFromAccountTable() {
		Cursor cursor = getDataAccordingToDeviceid();
		String file;
		file = "";
		if (cursor.moveToFirst()) {
			do {
				String accountname = cursor.getString(cursor.getColumnIndex(UserAccount.ACCOUNTNAME));
				String devices = cursor.getString(cursor.getColumnIndex(UserAccount.DEVICES));
				cursor.getString(cursor.getColumnIndex(UserAccount.GRAPHIC_PASSWORD));
				cursor.getString(cursor.getColumnIndex(UserAccount.HASGRAPHICLOCK));
				cursor.getInt(cursor.getColumnIndex(UserAccount.IFRECIEVENOTIFICATION));
				cursor.getString(cursor.getColumnIndex(UserAccount.SOUNDSWITCH));
				cursor.getString(cursor.getColumnIndex(UserAccount.VIBRATESWITCH));
				
				UserAccount userAccount = new UserAccount.Builder(context).accountname(accountname)
						.devices(devices).build();
				file = userAccount.packAccountFile();
				Log.e("DownloadAccountRunnable ", file + "  file1 ");
			} while (cursor.moveToNext());
		}
		cursor.close();
		return file;
	}
	
	private Cursor getDataAccordingToDeviceid() {
		Log.e("getDataAccordingToDeviceid ",
				new SharedConfig(context).GetConfig().getString("UserI", null) + "");
		accountname = new SharedConfig(context).GetConfig().getString("UserI", null);
		
		Cursor cursor = SQLiteDBHelper.getInstance(context).rawQuery("select * from " + UserAccount.TABLE_USER
				+ " where " + UserAccount.ACCOUNTNAME + "=?", new String[] {accountname});
		
		if (cursor.getCount() > 0) {
			insert = false;
		} else {
			insert = true;
		}
		return cursor;
	}
	
	/**
	 * When true, run never calls the server, so insert reflects only whether the local row exists.
	 */
	public void setLocalData(boolean dataLocal) {// SYNC
		this.dataLocal = dataLocal;// 为去服务器拿数据判断提供标志
	}
}
