package com.example.kidproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belratro.db.PushMessage;
import com.belratro.service.BraceletService;
import com.example.push.DemoApplication;
import com.example.secondbracelet.activity.MainPage;
import com.example.standin.StandIn;
import com.example.welcome.SharedConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in Robolectric with the server stand-in; resets the app's singletons that would
 * outlive one test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Entries are Class#field of static instances. Each is set to null, or false for a boolean,
	 * before every test so it is rebuilt for that test's application.
	 */
	private static final String[] SINGLETONS = { "com.custom.util.HttpUtils#httpUtils",
			"com.custom.util.FilePreferenceStoreUtil#storeUtil",
			"com.belratro.db.SQLiteDBHelper#mSQLiteDBHelper", "com.belratro.db.UserAccount#sqliteDBHelper",
			"com.belratro.db.BabyRunDBManager#mInstance",
			"com.custom.util.EventHandlingPoolUtils#imageHandlingUtils",
			"com.custom.util.ManageBabyUtil#manageBabyUtil", "com.custom.util.StoreMonitorLog#storeMonitorLog",
			"com.solvefen.util.UpgradeManager#excuting", "com.example.kidproject.ToastUtil#toast" };

	protected StandIn server;
	protected DemoApplication app;

	@Before
	public void startStandIn() throws Exception {
		// A test that runs over midnight would see two days (the watch's "today" and the app's): start it after.
		long toMidnight = Duration.between(LocalDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay()).toMillis();
		// With under a minute left, sleep past midnight: 30 s left sleeps 31 s.
		if (toMidnight < 60000) {
			Thread.sleep(toMidnight + 1000);
		}
		for (String singleton : SINGLETONS) {
			Field field = Class.forName(singleton.split("#")[0]).getDeclaredField(singleton.split("#")[1]);
			field.setAccessible(true);
			// Boxed false for boolean fields, because setting null on a primitive field throws.
			field.set(null, field.getType() == boolean.class ? (Object) false : null);
		}
		app = (DemoApplication) RuntimeEnvironment.getApplication();
		server = StandIn.start(app.appKey, app.appSecret);
		server.reset();
		// Robolectric binds no service by itself: a bind gets the service's own binder, as from the system.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BraceletService.class),
				Robolectric.setupService(BraceletService.class).onBind(null));
	}

	/**
	 * Class-name prefixes that count as the app's own code. AsyncTask is listed so that pooled
	 * task threads count too.
	 */
	private static final String[] APP_PACKAGES = { "android.os.AsyncTask", "cn.", "com.belratro.", "com.custom.",
			"com.example.", "com.fenleto.", "com.ralvavia.", "com.solvefen.", "com.wt.", "com.zendatro.", "map.",
			"net.", "walk." };

	/**
	 * Waits (5 s at most) until no other thread has run the app's code or an AsyncTask for 100 ms,
	 * so that work a test leaves behind can't rebuild the singletons that the next test resets.
	 */
	@After
	public void settle() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// Five quiet checks 20 ms apart make the 100 ms, and any busy check restarts the count.
		// After 5 s it gives up without failing.
		for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			quiet = busy() ? 0 : quiet + 1;
		}
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// The calling thread is always inside app code, so it is skipped.
			if (thread.getKey() != Thread.currentThread()) {
				for (StackTraceElement frame : thread.getValue()) {
					for (String app : APP_PACKAGES) {
						if (frame.getClassName().startsWith(app)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/** Runs the main looper (its clock going on) and waits for background work until the condition holds (10 s at most). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Moves the looper's clock 50 ms each round so delayed posts run; a 1 s delay runs
			// after about 20 rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Checked after idling, so even a condition that is already true runs the looper once.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			Thread.sleep(20);
		}
	}

	/** The app in front (the main page on top) or behind another app. */
	protected void inFront(boolean front) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		// Any other package on top reads as the app being in the background.
		top.topActivity = front ? new ComponentName(app, MainPage.class) : new ComponentName("com.android.launcher", "Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
	}

	/** A custom message of a watch as the push service broadcasts it to the app. */
	protected void push(String device, String cb, String description) throws Exception {
		String extra = new JSONObject().put("id", device).put("title", "pt33").put("description", description)
				.put("cb", cb).toString();
		// The description also goes out as the message body.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, description).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Delivers the broadcast before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that the given one started last, or null. */
	protected Intent nextStarted(Activity activity) {
		// This takes the intent off the queue; the next call returns the following one, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits until the activity starts another one and returns its intent. */
	protected Intent waitForStart(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = nextStarted(activity);
				return started[0] != null;
			}
		});
		return started[0];
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup runs the activity through create, start, resume and becoming visible.
		return controller.setup().get();
	}

	/** The text of the last toast the app showed (ToastUtil puts it in a custom view). */
	protected String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		// A plain toast with no custom view.
		if (view == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		TextView text = (TextView) view.findViewById(R.id.textView_toast);
		// Error toasts put their text in the other view.
		return String.valueOf((text != null ? text : (TextView) view.findViewById(R.id.textView_toast_error)).getText());
	}

	/** The text of the TextView with this id below the given view, screen or dialog. */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	/** The events the message center lists, in order. */
	protected static List<String> messages(ListView list) {
		List<String> messages = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			PushMessage message = (PushMessage) list.getAdapter().getItem(i);
			// Only rows of type content are listed; other types are skipped.
			if (message.getType().equals("content")) {
				messages.add(message.getMessage());
			}
		}
		return messages;
	}

	/** An account that the stand-in knows, logged in on the phone as the login screen leaves it. */
	protected String loggedIn(String phone, String password) {
		// An account name is the phone number with this domain added.
		String account = phone + "@zendatro.com.cn";
		server.store.passwords.put(account, password);
		// The key names must match the ones the app reads for the current user.
		new SharedConfig(app).GetConfig().edit().putString("UserI", account)
				.putBoolean(account + "logoin", true).putBoolean("First", false).commit();
		// The HTTP singleton was reset before the test, so it needs the credentials again.
		com.custom.util.HttpUtils.newInstance(app).SetUserInfo(account, password);
		return account;
	}
}
