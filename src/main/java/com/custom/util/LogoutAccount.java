/*
 * Logs the user out. It shows a progress dialog that touches outside cannot dismiss, reads push
 * data from the shared config, and on a worker thread sends a push unbind when
 * FilePreferenceStoreUtil reports a push binding. A 200 status from that request, or no binding at
 * all, leads to quitAccount, which clears the client and the preferences and opens
 * SMS_RandLActivity. Any other status shows a network failure toast and leaves the account logged
 * in.
 */
package com.custom.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;
import com.example.welcome.SharedConfig;
import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.fenleto.SMS_RandLActivity;

import java.util.HashMap;

/**
 * 用户退出登录
 * 
 */
public class LogoutAccount {
	public static void logoutAccount(final Activity activity) {
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		progressDialog.setMessage("正在退出您的帐号...");
		progressDialog.show();

		final Context baseContext = activity.getBaseContext();
		SharedConfig sharedconfig = new SharedConfig(baseContext);
		final SharedPreferences spf = sharedconfig.GetConfig();
		final SharedPreferences.Editor edit = spf.edit();

		// Read on the calling thread before the worker starts, so the worker uses only the
		// captured map and editor.
		final HashMap<String, String> dict = getDict(spf);

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (FilePreferenceStoreUtil.getInstance(baseContext).getBindPushBoolean()) {
					final CSSResult<Integer, String> unbindPush = HttpUtils.newInstance(baseContext).unbindPush(dict);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
							// Runs through runOnUiThread; the dialog is dismissed before either
							// outcome.
							if (unbindPush.getStatus() == 200) {
								quitAccount(activity, baseContext, edit);
							} else {
								ToastUtil.show(baseContext, "退出帐号失败， 请检查网络...");
							}

						}

					});
				} else {
					progressDialog.dismiss();
					quitAccount(activity, baseContext, edit);
				}
			}

			final void quitAccount(final Activity activity, final Context baseContext, SharedPreferences.Editor edit) {
				// The cache is cleared and the client dropped here because HttpUtils.SetUserInfo
				// builds a client only when none exists, so the next login can create a fresh one.
				CSSApi.clearCache(baseContext);
				HttpUtils.newInstance(baseContext).nullCssApi();
				// SharedPreferences applies clear before the puts at commit, so First survives,
				// and the null UserI removes that key.
				edit.clear();// 清空SharedPreference
				edit.putBoolean("First", false);
				edit.putString("UserI", null);
				edit.commit();
				DemoApplication.getInstance().finishActivities();
				activity.startActivity(new Intent(activity, SMS_RandLActivity.class));
				activity.finish();
			}
		}).start();
	}

	/**
	 * 设置退出帐号发送的参数
	 * 
	 * @param spf
	 * @return
	 */
	private static HashMap<String, String> getDict(SharedPreferences spf) {
		// A missing key yields a null value in the map.
		String userId = spf.getString("uid", null);
		String channelId = spf.getString("cid", null);
		String appid = spf.getString("appid", null);

		HashMap<String, String> dict = new HashMap<String, String>();

		dict.put("uid", userId);
		dict.put("cid", channelId);
		dict.put("appid", appid);

		Log.e("userId", "userId" + userId);
		Log.e("channelId", "channelId" + channelId);
		Log.e("appid", "appid" + appid);

		return dict;
	}

}
