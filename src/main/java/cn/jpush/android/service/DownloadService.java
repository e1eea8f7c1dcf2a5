/*
 * Downloads push-delivered entities on the IntentService worker thread and reports progress and
 * outcomes as status-bar notifications. onHandleIntent reads the serialized Entity from the intent
 * and adds it to the shared static pendingTasks queue. For an app entity whose target is not
 * installed, it first shows a progress notification, then starts a DownloadTask with a
 * DownloadCallback. The static helpers handleDownloaded and showResultNotification act on a
 * service instance passed in, and dispatchPending hands queued entities that are ready on to
 * ServiceInterface. The progress Notification and RemoteViews are built once per service instance
 * and reused on each update.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.PushGlobal;
import cn.jpush.android.api.NotificationHelper;
import cn.jpush.android.data.AppEntity;
import cn.jpush.android.data.Entity;
import cn.jpush.android.data.InstallRecorder;
import cn.jpush.android.data.PackageChecker;
import cn.jpush.android.util.DeviceUtils;
import cn.jpush.android.util.PushLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends IntentService {

	/**
	 * Shared by every service instance and thread. dispatchPending drains and refills it;
	 * onHandleIntent adds an entity only when an equal one is not already queued.
	 */
	public static ConcurrentLinkedQueue<Entity> pendingTasks = new ConcurrentLinkedQueue<>();
	private DownloadHandler messageHandler;
	NotificationManager notificationManager;

	/**
	 * Polls until the queue is empty, dispatching each ready entity and parking the rest in a
	 * local list that is re-offered after the loop. Re-adding inside the loop would make poll
	 * return the same unready entity forever. Example: a queue of [A ready, B not ready]
	 * dispatches A and ends as [B].
	 */
	public static void dispatchPending(Context context) {
		int size = pendingTasks.size();
		new StringBuilder(strings[16]).append(size).toString();
		PushLog.info();
		
		ArrayList tasks = new ArrayList();

		while (true) {
			Entity task = pendingTasks.poll();
			if (null == task) {
				break;
			}
			if (task.readyToDispatch) {
				new StringBuilder(strings[15]).append(task.messageId).toString();
				PushLog.info();
				ServiceInterface.dispatchEntity(context, task);
			} else {
				PushLog.debug();
				tasks.add(task);
			}
		}

		Iterator iterator = tasks.iterator();

		while (iterator.hasNext()) {
			Entity task = (Entity) iterator.next();
			pendingTasks.offer(task);
		}
	}

	private Notification notification;
	private RemoteViews remoteViews;

	/**
	 * Percentage example: progress 512 of max 2048 gives 25. onHandleIntent passes 0 and 0; 0f/0f
	 * is NaN, which casts to 0, and because max is not positive no number is appended to the
	 * detail text.
	 */
	final void updateProgressNotification(Entity task, int notificationId, long progress, long max) {
		if (null == this.notification) {
			this.notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;

			Intent noticationIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), notificationId, noticationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
		}
		String title = task.title;
		String detail = strings[0];
		int progressInt = (int) ((float) progress / (float) max * 100);
		if (max > 0) {
			detail = detail + progressInt + "";
		}
		// The custom layout is used only when onCreate resolved a positive layout id; a failed
		// lookup leaves it at 0 or null and falls through to the system layout. The icon is set
		// only when the RemoteViews is first created.
		if ((null != this.layoutId) && (this.layoutId > 0)) {
			if (null == this.remoteViews) {
				this.remoteViews = new RemoteViews(getPackageName(), this.layoutId);
				this.remoteViews.setImageViewResource(iconViewId, PushGlobal.iconResId);
			}
			this.remoteViews.setTextViewText(titleViewId, title);
			this.remoteViews.setTextViewText(progressTextViewId, progressInt + "");
			this.remoteViews.setProgressBar(progressViewId, 100, progressInt, false);

			this.notification.contentView = this.remoteViews;

		} else {
			Intent noticationIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), notificationId, noticationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, title, detail, contentIntent);
		}
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * With openDirectly false, an app entity gets an intent to PushReceiver carrying the entity,
	 * and its statusText is chosen by isOngoing. Every other case gets an open intent, and the
	 * assignment inside that call's argument also sets needFlag to false. The id comes from
	 * getNotificationId with 0, while onHandleIntent's progress id uses 1.
	 */
	final void showTaskNotification(Entity task, boolean openDirectly)
	{
	  Intent intent = null;
	  boolean needFlag = true;
	  boolean ongoing = task.isOngoing();
	  if ((task.isAppType()) && (!openDirectly)) {
	    intent = new Intent();
	    intent.putExtra(strings[2], task);
	    intent.setClass(getApplicationContext(), PushReceiver.class);
	    intent.setAction(strings[3]);
	    if (task.isOngoing())
	      task.statusText = strings[4];
	    else
	      task.statusText = strings[1];
	  } else {
		  intent = DeviceUtils.buildOpenIntent(getApplicationContext(), task, needFlag = false);
	  }
	  int notificationId = NotificationHelper.getNotificationId(task, 0);
	  Notification taskNotification = NotificationHelper.buildNotification(
			  getApplicationContext(), notificationId, intent, task, ongoing, needFlag);
	  if (taskNotification != null)
	    notificationManager.notify(notificationId, taskNotification);
	  else
	    PushLog.error();
	}

	/**
	 * Nothing is shown for result 0 or for direct-open tasks, and results other than 1, 2 and 3
	 * return early. Results 2 and 3 post an insistent notification; result 1 posts an ongoing one.
	 */
	static void showResultNotification(DownloadService service, int notificationId, Entity task, int result) {
		if (result != 0 && !task.isDirectOpen()) {
			int flags = Notification.FLAG_INSISTENT;
			String detail;
			if (2 == result) {
				detail = strings[20];
			} else if (3 == result) {
				detail = strings[21];
			} else {
				if (1 != result) {
					return;
				}
				detail = strings[19];
				flags = Notification.FLAG_ONGOING_EVENT;
			}
			String title = task.title;
			Intent intent = new Intent();
			// a retryable result lets the notification restart this download
			if (DownloadTask.isRetryable(result)) {
				intent.setClass(service.getApplicationContext(), DownloadService.class);
				// retryCount is set before the entity is serialized into the intent, so the
				// restarted download sees -1. A non-retryable result keeps an empty intent.
				task.retryCount = -1;
				intent.putExtra(strings[2], task);
			}
			Notification resultNotification = new Notification();
			resultNotification.icon = android.R.drawable.stat_sys_download_done;
			resultNotification.when = System.currentTimeMillis();
			resultNotification.flags = flags;
			PendingIntent contentIntent = PendingIntent.getService(service, notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			resultNotification.setLatestEventInfo(service.getApplicationContext(), title, detail, contentIntent);
			service.notificationManager.notify(notificationId, resultNotification);
		}
	}

	/**
	 * A direct-open entity is opened right away. Otherwise only an app or file entity with a
	 * non-empty file path produces a notification or install; anything else is just logged.
	 */
	static void handleDownloaded(DownloadService service, Entity task) {
		if (task.isDirectOpen()) {
			DeviceUtils.openEntity(service.getApplicationContext(), task);
		} else {
			String filePath = task.getFilePath();
			if (task.isAppType() && !TextUtils.isEmpty(filePath)) {
				AppEntity appTask = (AppEntity) task;
				String name = appTask.useCustomName ? appTask.customName : strings[18];
				PackageInfo info = null;
				try {
					info = service.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_CONFIGURATIONS);
				} catch (Exception e) {
					PushLog.exception();
				}
				String packageName;
				if (info != null) {
					packageName = info.packageName;
				} else {
					packageName = "";
				}
				// An archive that cannot be read leaves the package name empty, so the entity's
				// declared appPackageName is recorded instead, when it has one.
				InstallRecorder.record(service, task,
						TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appTask.appPackageName)
								? appTask.appPackageName : packageName, name);
				// If the target package and version are already installed, the notification opens
				// directly. Otherwise showing a notification and auto-installing are independent
				// flags, and either, both or neither may apply.
				if (PackageChecker.isInstalled(appTask.targetPackage, appTask.targetVersion,
						service.getApplicationContext())) {
					service.showTaskNotification(task, true);
				} else {
					if (appTask.showNotification) {
						service.showTaskNotification(task, false);
					}
					if (appTask.autoInstall) {
						DeviceUtils.installApk(service.getApplicationContext(), filePath);
					}
					if (!appTask.showNotification && !appTask.autoInstall) {
						PushLog.info();
					}
				}
			} else if (task.isFileType() && !TextUtils.isEmpty(filePath)) {
				service.showTaskNotification(task, false);
			} else {
				new StringBuilder(strings[17]).append(filePath).toString();
				PushLog.info();
			}
		}
	}

	public static boolean hasPendingTasks() {
		return pendingTasks.size() > 0;
	}

	public DownloadService() {
		super(strings[5]);
	}

	/**
	 * Holds the entity of the intent being handled. It is overwritten for each intent, which
	 * IntentService delivers one at a time on its worker thread.
	 */
	Entity task;
	/**
	 * Static, so a single Bundle created lazily in onCreate is passed to every DownloadTask in the
	 * process.
	 */
	private static Bundle bundle;

	Handler uiHandler = new ServiceHandler(this);
	/**
	 * These view ids stay 0 unless the lookup in onCreate finds them. If a key is absent, get
	 * returns null, which the null check on layoutId tolerates.
	 */
	private Integer titleViewId = Integer.valueOf(0);
	private Integer progressViewId = Integer.valueOf(0);
	private Integer iconViewId = Integer.valueOf(0);
	private Integer progressTextViewId = Integer.valueOf(0);
	private Integer layoutId = Integer.valueOf(0);

	@Override
	public void onCreate() {
		PushLog.info();
		super.onCreate();
		this.messageHandler = new DownloadHandler(this, getApplicationContext());
		this.notificationManager = ((NotificationManager) getSystemService(strings[10]));
		if (bundle == null) {
			bundle = new Bundle();
		}
		try
		{
		  // The lookup runs only while layoutId is still 0. Any exception is logged and the
		  // defaults are kept, so progress notifications fall back to the system layout.
		  if (this.layoutId == 0) {
		    HashMap resourceIds = NotificationHelper.getResourceIds(strings[8], new String[] { strings[13] });
		    if (resourceIds.size() > 0)
		      this.layoutId = ((Integer)resourceIds.get(strings[13]));
		    resourceIds = NotificationHelper.getResourceIds(strings[12], new String[] { strings[7], strings[14], strings[11], strings[9] });
		    if (resourceIds.size() > 0) {
		      this.titleViewId = ((Integer)resourceIds.get(strings[7]));
		      this.progressViewId = ((Integer)resourceIds.get(strings[14]));
		      this.iconViewId = ((Integer)resourceIds.get(strings[11]));
		      this.progressTextViewId = ((Integer)resourceIds.get(strings[9]));
		    }
		  }
		}
		catch (Exception e)
		{
		  PushLog.exception();
		}
	}

	@Override
	public void onDestroy() {
		PushLog.info();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PushLog.info();

		// The checks run in order: a missing entity, then storage state (which also messages the
		// handler), then skipDownload. Only an entity that passes all three is queued and
		// downloaded.
		this.task = ((Entity) intent
				.getSerializableExtra(strings[2]));
		if (this.task == null) {
			PushLog.warn();
		} else if (!Environment.getExternalStorageState().equals(strings[6])) {
			PushLog.warn();
			this.messageHandler.sendEmptyMessage(0);
		} else if (this.task.skipDownload) {
			PushLog.info();
		} else {
			if (this.task.needReport) {
				ServiceInterface.reportAction(this.task.messageId, 1012, this);
			}
			// contains relies on Entity equality, so a repeated intent for the same entity does
			// not queue it twice.
			if (!pendingTasks.contains(this.task)) {
				pendingTasks.offer(this.task);
			}
			int notificationId = NotificationHelper.getNotificationId(this.task, 1);
			boolean timelimited = false;
			Entity task = this.task;

			// timelimited becomes true for direct-open entities, for app entities whose target is
			// already installed, and for file entities. It stays false for an app whose target is
			// missing, which instead gets an initial progress notification at 0 of 0.
			boolean connect = this.task.isDirectOpen();
			if (connect) {
				timelimited = true;
			} else {
				if (task.isAppType()) {
					AppEntity appTask = (AppEntity) task;
					if (!PackageChecker.isInstalled(appTask.targetPackage, appTask.targetVersion, this)) {
						updateProgressNotification(task, notificationId, 0L, 0L);
						connect = false;
					} else {
						connect = true;
					}
				}
				if ((connect) || (task.isFileType())) {
					timelimited = true;
				}
			}
			// Lowers the worker thread's priority before the download runs on it.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			new DownloadTask(this, this.task, bundle, new DownloadCallback(this, timelimited,
					notificationId), 3000);
		}
	}

	/**
	 * Filled once at class load, and members refer to entries only by index.
	 */
	static final String strings[];
	
	static {
		
		String encoded[] = {
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", ""
		};
		String decoded[] = new String[22];
		// Each character is XORed with a key that cycles over five values by position, and the
		// result is interned.
		for (int n = 0; n < encoded.length; n++)
		{
		  char chars[] = encoded[n].toCharArray();
		  int length = chars.length;
		  int k = 0;
		  // strings of at most one char get their first char masked before the length check
		  if (1 >= length)
		  {
		    chars[k] = mask(chars[k], k);
		    k++;
		  }
		  for (; k < length; k++)
		  {
		    chars[k] = mask(chars[k], k);
		  }
		  decoded[n] = (new String(chars)).intern();
		}
		strings = decoded;
	}

	/**
	 * The key depends only on i % 5, so positions 0, 5, 10 and so on share a key. Because XOR is
	 * its own inverse, masking twice returns the input.
	 */
	private static char mask(char c, int i)
	{
	  char key = 0;
	  switch (i % 5)
	  {
	  case 0:
		  key = 'Y';
		  break;
	  case 1:
		  key = '%';
		  break;
	  case 2:
		  key = '#';
		  break;
	  case 3:
		  key = '\031';
		  break;
	  default:
		  key = 'g';
	  }
	  return (char) (c ^ key);
	}
}
