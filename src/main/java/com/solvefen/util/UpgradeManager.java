/*
 * Checks for a newer app version and downloads the package with notification progress. autoUpgrade
 * stores the context in static state and starts UpgradeTask on the given URL. UpgradeTask parses
 * the JSON reply and compares versions. It then messages the handler (0 newer, 1 none or unknown,
 * 2 declined) or builds an AlertDialog_Message. Choosing upgrade starts DownloadTask.
 * DownloadTask's onPreExecute creates the notification state that updateNotify and finishNotify
 * reuse. On success the notification's tap action becomes installing the file at APK_PATH.
 */
package com.solvefen.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.example.customerAlertDialog.AlertDialog_Message;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.secondbracelet.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class  UpgradeManager {
	private static final int	ID_NOTIFY	= 1234;
	/**
	 * Static and overwritten by each autoUpgrade call; the tasks and notification helpers all read
	 * it.
	 */
	private static Context	   mContext;
	private static NotificationManager	mNotifiMgr;
	private static RemoteViews	views;
	private static Notification	notification;
	private static final String APK_PATH = Environment.getExternalStorageDirectory()
			+ "/banbanbear/bangbangbear.apk";
	/**
	 * Blocks a second check while one is running; UpgradeTask.onPostExecute clears it.
	 */
	private static boolean excuting=false;
	private static String ver;

	public static void autoUpgrade(Context context, String url,Handler handler) {
		mContext = context;
		mNotifiMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if(excuting ==false){
			excuting =true;
			// The local version comes from the versioncode string resource, not from the package
			// info.
			ver = context.getResources().getString(R.string.versioncode);
			new UpgradeTask(handler).execute(url);
		}
	}

	/* 显示通知消息 */
	private static void showNotify() {
		Intent intent = new Intent();
		// Placeholder empty intent, replaced by finishNotify once the file is complete.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

		views = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification);
		notification = new NotificationCompat.Builder(mContext).setContent(views)
				.setSmallIcon(R.drawable.ic_launcher).setTicker("升级")
				.setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
				.build();
		mNotifiMgr.notify(ID_NOTIFY, notification);
	}

	/* 更新通知消息 */
	private static void updateNotify(int max, int current) {
		// views and notification must already exist from showNotify, which
		// DownloadTask.onPreExecute calls first.
		views.setProgressBar(R.id.progressBar1, max, current, false);
		Log.e("下载进度", "下载文件长度"+current);
		Log.e("下载进度", "总长度"+max);
		// Integer percent, e.g. 350 of 1000 bytes gives 35%.
		views.setTextViewText(R.id.textView1, new StringBuilder().append(current * 100 / max).append("%")
				.toString());
		mNotifiMgr.notify(ID_NOTIFY, notification);
	}

	/* 下载完成，更新通知消息 */
	private static void finishNotify() {
		views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
		views.setTextViewText(R.id.textView1, "下载完成,点击升级");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File apkfile = new File(APK_PATH);
	    intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
	    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
		// Tapping the notification now opens the downloaded package with the package-archive MIME
		// type.
		notification.contentIntent = contentIntent;
		mNotifiMgr.notify(ID_NOTIFY, notification);

	}
	/* 获取当前版本号 */
	private static int getCurrVersion(Context context) {
		// Returns the installed versionCode, or 0 if the package lookup fails.
		int currVersion = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			currVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return currVersion;
	}

	private UpgradeManager() {}

	/* 逐段比较版本号：数字段位数多者大，位数相同再逐位比较 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length && i < y.length; i++) {
			// Segments of different length compare by length, otherwise by string order. For
			// "1.10" against "1.9", "10" is longer than "9", so the result is positive and 1.10 is
			// newer.
			int c = x[i].length() != y[i].length() ? x[i].length() - y[i].length() : x[i].compareTo(y[i]);
			if (c != 0) {
				return c;
			}
		}
		// All shared segments are equal, so the longer version is newer: "1.2" against "1.2.1"
		// gives -1.
		return x.length - y.length;
	}

		/* 下载Apk文件 */
	static class DownloadTask extends AsyncTask<String, Integer, String> {
		private int filelen;
		/**
		 * Expected total size from the JSON reply, used both for the percentage and for progress
		 * throttling.
		 */
		public DownloadTask(int fileLength) {
			filelen =fileLength;
		}
		@Override
			/* 开始下载apk文件 显示消息通知 */
		protected void onPreExecute() {
			showNotify();
		}
		@Override
			/* 更新下载apk进度 */
		protected void onProgressUpdate(Integer... values) {
			updateNotify(filelen, values[0]);
		}
		@Override
		/* 正在下载apk */
		protected String doInBackground(String... params) {
			File file = new File(APK_PATH);
			// Creates the folder under external storage before the output stream opens the file.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				Log.e("HttpURLConnection  ", "" + connection
						.getResponseCode() + connection.getContentLength());
				// Only an HTTP 200 writes the file. Any other code, or an exception, falls through
				// to return null.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = connection.getInputStream();
					fos = new FileOutputStream(file);

					byte[] buffer = new byte[1024];
					int len = 0;
					int max = 0;
					int times = 0;
					while (-1 != (len = is.read(buffer))) {
						fos.write(buffer, 0, len);
						max += len;
						// Publishes about once per 7 percentage points: with filelen 1000, the
						// first read reaching 1% publishes, and the next needs over 7%, then over
						// 14%.
						if (max * 100 / filelen > times * 7) {
							times++;
							publishProgress(max);
						}
					}
					fos.flush();
					// The finally block still closes both streams after this return.
					return APK_PATH;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}
		@Override
		/* 结束下载任务 */
		protected void onPostExecute(String apkPath) {
			// A null path cancels the progress notification instead of finishing it.
			if (apkPath == null) {// 下载失败
				mNotifiMgr.cancel(ID_NOTIFY);
				ToastUtil.show(mContext, "下载失败,请检查网络后重试");
				return;
			}
			finishNotify();
			ToastUtil.show(mContext, "下载完成,请点击通知栏完成升级");
		}
	}

	static class UpgradeTask extends MyAsyncTask {
		Handler handler;
		
		UpgradeTask(Handler handler){
			this.handler=handler;
		}
		@Override
		protected void onPostExecute (String result){
			// Cleared first so a new check can start whatever this reply holds.
			excuting = false;
			if (result != null && !"".equals(result)) {
				Log.e("result", "" + result);
				String newVersion = null;
				String feature;
				final String apkurl;
				final int filelen;
				int type;
				ToastUtil.cancelToast();
				try {
					JSONObject jsonObj = new JSONObject(result);
					newVersion = jsonObj.getString("newversion");
					filelen = jsonObj.getInt("filelen");
					feature = jsonObj.getString("feature");
					apkurl = jsonObj.getString("apkurl");
					// optInt yields 0 when "type" is missing, and 0 is the value that adds the
					// cancel button.
					type = jsonObj.optInt("type");
					Log.e("apkurl", "" + apkurl);
					Log.e("feature", "" + feature);
					// Newer server version. With a handler it sends 0, and the dialog is skipped
					// when WelcomeActivity.isWelcomAtyFinished is true.
					if (compareVersion(ver, newVersion) < 0) {

						if (handler!=null) {
							handler.sendEmptyMessage(0);
							if (WelcomeActivity.isWelcomAtyFinished) {
								return;	// 欢迎页已结束时不弹出升级提示框
							}
						}
					// 提醒升级
					final AlertDialog_Message adMsg = new AlertDialog_Message(mContext);
					adMsg.setTitle("新版本");
					adMsg.setMessage(feature);
					adMsg.setPositiveButton("升级", new View.OnClickListener() {
						@Override
						public void onClick(View v) {// 开始新版本下载操作
								new DownloadTask(filelen).execute(apkurl);
								adMsg.dismiss();
							}
						});
					// With any other type no cancel button is added, and the positive button is
					// the only choice.
					if (type == 0) {
						adMsg.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								adMsg.dismiss();
								if (handler != null) {
									handler.sendEmptyMessage(2);
								}
							}
						});
					}

				} else if (ver.equals(newVersion)) {
					// Versions equal as strings. The handler gets 1, otherwise an up-to-date
					// dialog is built.
					if (handler!=null) {
						handler.sendEmptyMessage(1);
					}else{
				// 提示当前版本新
						final AlertDialog_Message adMsg = new AlertDialog_Message(mContext);
						adMsg.setTitle("升级提示");
						adMsg.setMessage("您的 邦邦熊 已是最新版本，无需升级！");
						adMsg.setPositiveButton("关闭", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								adMsg.dismiss();
							}
						});
					}
				} else if(handler!=null){
					// Local version is not older and not string-equal, e.g. "1.3" against "1.2",
					// or "1.2.0" against "1.2". The handler gets 1, otherwise a version-mismatch
					// dialog is built.
					handler.sendEmptyMessage(1);
				} else{
					// 提示当前版本异常
					final AlertDialog_Message adMsg = new AlertDialog_Message(mContext);
					adMsg.setTitle("提示");
					adMsg.setMessage("您的版本异常超过官方版本");
					adMsg.setPositiveButton("关闭", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							adMsg.dismiss();
						}
					});
				}
			} catch (JSONException e) {
				// A parse failure only prints the stack trace; no handler message is sent and no
				// dialog is built.
				e.printStackTrace();
				}
			} else {
				// An empty or null reply sends 1 to the handler, or shows a network toast when
				// there is no handler.
				if(handler!=null){
					handler.sendEmptyMessage(1);
				}else{
					ToastUtil.show(mContext, "网络状态不佳，未能检查到更新信息！");
				}
			}
		}
	}

}
