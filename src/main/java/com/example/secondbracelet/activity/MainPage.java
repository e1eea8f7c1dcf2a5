/*
 * Hosts a four-tab screen in which each tab is backed by its own activity, and routes notification
 * and broadcast intents to the right tab. onCreate sends the push registration ID to the server on
 * a background thread, builds the tabs, then applies the launching intent, puts custom click
 * handlers on the tab indicators and registers a receiver for four actions. initIntent runs from
 * onCreate, onNewIntent and the "mainPage" broadcast; it reads the "devid", "NewInteractiveBaby",
 * "to" and "how" extras to switch the current device, show a red dot, pop a MessageBox or change
 * tabs. While the log tab reports edit mode through isEdit, onTabChanged pulls the user back to
 * tab 2.
 */
package com.example.secondbracelet.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ralvavia.view.MessageBox;
import com.custom.util.AudioUtils;
import com.custom.util.ConvertUtil;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.custom.util.VibratorUtil;
import com.custom.util.VoiceUtil;
import com.example.customerAlertDialog.AlertDialog_Message;
import com.example.kidproject.NewInteractiveBaby;
import com.example.kidproject.R;
import com.example.kidproject.TakeCareDaily;
import com.example.push.DemoApplication;
import com.example.push.LocBean;
import com.example.welcome.SharedConfig;
import com.zendatro.API.CSSResult;

import java.util.ArrayList;
import java.util.HashMap;

public class MainPage extends TabActivity implements TabHost.OnTabChangeListener {

	private TabHost tabHost;
	/**
	 * Counts taps on the first tab. Its parity decides whether the first tab's R.id.co panel is
	 * hidden or shown. It is reset to 1 whenever the first tab is reached from another tab.
	 */
	private int firstTabClicks = 1;
	/**
	 * Tracks the tab chosen through the click handlers and initIntent. Switches made by the
	 * receiver or by onTabChanged do not update it.
	 */
	public static int currentTab = 0;

	/**
	 * The first tab's activity is fetched lazily on the first tap outside edit mode, together with
	 * its R.id.co panel below, and then kept.
	 */
	private ConstantlymonitorActivity currentActivity = null;
	private View view = null;
	/**
	 * Holds the tag of the tab the user tried to open while editing, so that a later "tab.change"
	 * broadcast can return there.
	 */
	private String tabName;
	/**
	 * Maps each tab tag ("tab" plus label, as built in addTab) to its index. It is filled in
	 * setTabs.
	 */
	private HashMap<String, Integer> tabNamesMap = new HashMap<String, Integer>();

	// 获取编辑状态
	boolean isEdit;

	/**
	 * Each intent carries one action, so at most one branch below runs per broadcast.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("mainPage")) {
				Log.wtf("MainPage", "BroadcastReceiver");
				initIntent(intent);
			}
			// 轨迹回放的编辑
			if (action.equals("takecaredaily")) {
				isEdit = intent.getBooleanExtra("isEdit", false);
			}
			// A valid "change" index is honoured only when the current tab isn't 0. Otherwise the
			// tab remembered in tabName is restored, and nothing happens if none was remembered.
			if (action.equals("tab.change")) {	
				int requestedTab = intent.getIntExtra("change",-1);
				if (requestedTab != -1 && tabHost.getCurrentTab() != 0) {
					tabHost.setCurrentTab(requestedTab);
				}else {
					if (TextUtils.isEmpty(tabName)) return;
						int change = tabNamesMap.get(tabName);
					   tabHost.setCurrentTab(change);
				}
			}
			if (action.equals("message_center")) {
				showMessageBox(intent,null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mainpage);
		// The anchor view is where MessageBox windows are attached.
		anchor = findViewById(R.id.anchor);
		// Registering the activity with the application lets finishActivities close it later.
		DemoApplication.getInstance().activities.add(this);
		String registrationID = JPushInterface
				.getRegistrationID(getBaseContext());

		// 启动httputil
		HttpUtils.newInstance(getBaseContext()).newCSSApi();
		// The network call runs off the main thread. A non-null response stores the push binding
		// as true, and a null one stores it as false.
		new Thread(new Runnable() {
			public void run() {
				Log.e("sendPushPara --", " excuting ");
				CSSResult<Integer, String> sendPushPara_resp = HttpUtils
						.newInstance(getBaseContext()).sendPushPara(
								registrationID);

				if (sendPushPara_resp != null) {
					// 该账户手机注册信息成功
					FilePreferenceStoreUtil.getInstance(getBaseContext())
							.setBindPushBoolean(true);
					Log.e("sendPushPara --" + sendPushPara_resp.getStatus(),
							"sendPushPara_resp: " + sendPushPara_resp.getResp());
				} else {
					FilePreferenceStoreUtil.getInstance(getBaseContext())
							.setBindPushBoolean(false);
				}
			}
		}).start();

		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);// 给tabHost设置事件
		setTabs();

		Log.wtf("MainPage", "onCreat");
		// 处理点击通知栏时如何处理

		initIntent(getIntent());

		// This tap toggles the first tab's panel. Example: arriving from another tab, the counter
		// goes to 2, is reset to 1, and the panel is shown. A second tap makes it 2, which is
		// even, so the panel closes. A third tap makes it 3, which is odd and not 1, so the panel
		// opens.
		getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				firstTabClicks++;

				// 当前不是第一个tab时跳到第一个tab
				if (!getCurrentActivity().getClass().getName()
						.contains("ConstantlymonitorActivity")) {
					firstTabClicks = 1;
					Log.e("onClick", "onClick:"
							+ getCurrentActivity().getClass().getName());
					tabHost.setCurrentTab(0);
				}

				// The panel toggle and the currentTab update are skipped while the log tab is in
				// edit mode.
				if (!isEdit) {// 编辑状态下点击导航不起作用
					if (currentActivity == null)
						// 获取当前activity
						currentActivity = (ConstantlymonitorActivity) getCurrentActivity();

					if (view == null) {
						view = currentActivity.findViewById(R.id.co);
					}

					if (firstTabClicks % 2 == 0) {
						Log.e("1", "1");
						Animation loadAnimation = AnimationUtils.loadAnimation(
								getBaseContext(), R.anim.close_lrl);
						view.setAnimation(loadAnimation);
						loadAnimation.start();
						view.setVisibility(View.GONE);
					}
					if (firstTabClicks % 2 != 0 && firstTabClicks != 1) {
						Log.e("2", "2");
						Animation loadAnimation = AnimationUtils.loadAnimation(
								getBaseContext(), R.anim.ope_lrl);
						view.setAnimation(loadAnimation);
						loadAnimation.start();
						view.setVisibility(View.VISIBLE);
					}
					if (firstTabClicks == 1) {
						view.setVisibility(View.VISIBLE);
					}
					tabHost.setCurrentTab(0);
					currentTab = 0;
				}
			}
		});
		// If the message tab's dot is showing, the dot is hidden and listeners are told to reload
		// from the service. Otherwise they reload from the database.
		getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = indicator.get(2);
				Intent intent = new Intent();
				ImageView newDot = (ImageView) view.findViewById(R.id.imageView2);
				if (newDot.getVisibility() == View.VISIBLE) {
					newDot.setVisibility(View.GONE);
					intent.setAction("refreshNewMessage");
					intent.putExtra("refresh", "getFromService");
					sendBroadcast(intent);
				} else {
					intent.setAction("refreshNewMessage");
					intent.putExtra("refresh", "getFromDatabase");
					sendBroadcast(intent);
				}
				tabHost.setCurrentTab(2);
				currentTab = 2;
			}
		});
		// The broadcast asks the interaction tab to refresh. It sends "how" as "onRefresh" when
		// the dot was visible, clearing the dot, and as "refresh" otherwise. A "window_close"
		// broadcast with style 0 follows before the switch to tab 1.
		getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = indicator.get(1);
				ImageView newDot = (ImageView) view.findViewById(R.id.imageView2);
				Intent intent = new Intent();
				intent.setAction("com.NewInteractiveBaby.getFromDatabase");
				intent.putExtra("from", "mainPage");
				if (newDot.getVisibility() == View.VISIBLE) {
					if ("ShowPoint".equals(intent
							.getStringExtra("NewInteractiveBaby"))) {
						// 更新互动宝贝界面
						newDot.setVisibility(View.GONE);

					} else {
						newDot.setVisibility(View.GONE);
						intent.putExtra("how", "onRefresh");
					}
				} else {
					intent.putExtra("how", "refresh");
				}

				// 更新互动宝贝界面
				sendBroadcast(intent);

				Intent it = new Intent();

				it.setAction("window_close");

				it.putExtra("style", 0);

				sendBroadcast(it);

				tabHost.setCurrentTab(1);
				currentTab = 1;

			}
		});
		getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(3);
				currentTab = 3;
			}
		});
		// The receiver is registered last and unregistered in onDestroy.
		currentTab = 0;
		IntentFilter filter = new IntentFilter("mainPage");
		filter.addAction("mainPage");
		filter.addAction("takecaredaily");
		filter.addAction("tab.change");
		filter.addAction("message_center");
		registerReceiver(receiver, filter);

	}

	/**
	 * A notification that reaches a running instance is handled here. getIntent() still returns
	 * the launching intent because setIntent isn't called.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.wtf("MainPage", "onNewIntent");
		// 处理点击通知栏时如何处理
		initIntent(intent);

	}

	/**
	 * Reads routing data from a launch, notification or broadcast intent; a null intent is
	 * ignored.
	 */
	private void initIntent(Intent intent) {
		if (intent != null) {
			String deviceid = intent.getStringExtra("devid");
			Log.e("deviceid  ", "  " + deviceid);
			// A "devid" extra becomes the current device, both in per-user storage and on the
			// application object.
			if (deviceid != null
					&& deviceid != DemoApplication.getInstance().deviceId) {
				// 更新当前Id
				String username = FilePreferenceStoreUtil.getInstance(
						getBaseContext()).getUsername();
				FilePreferenceStoreUtil.getInstance(getBaseContext())
						.storeCurrentDeviceId(username, deviceid);
				DemoApplication.getInstance().deviceId = deviceid;
			}

			// "ShowPoint" only lights the interaction tab's dot and skips the "to"/"how" routing
			// below.
			if ("ShowPoint".equals(intent
					.getStringExtra("NewInteractiveBaby"))) {
				ImageView imageView = (ImageView) indicator.get(1)
						.findViewById(R.id.imageView2);
				imageView.setVisibility(View.VISIBLE);

			} else {
				// 跳转到哪个tab
				String startToActivity = intent.getStringExtra("to");
				// 跳转tab之后如何处理
				String how = intent.getStringExtra("how");

				if (startToActivity == null) {
					Log.e("initIntnet", "intent为空");
				}
				if (startToActivity != null && how != null) {
					Log.e("startToActivity", startToActivity + " " + how);
				}
				// MessageCenter跳转
				if ("messageCenter".equals(startToActivity)) {
					if ("showPoint".equals(how)) {
						indicator.get(2).findViewById(R.id.imageView2)
								.setVisibility(View.VISIBLE);
					} else if ("startActivity".equals(how)) {
						Log.e("当前tab", "tab");
						tabHost.setCurrentTab(2);
						currentTab = 2;
					}

				} // 互动宝贝跳转
				else if ("interactiveBaby".equals(startToActivity)) {
					// The dot is passed to the MessageBox so the box can act on it. Sound and
					// vibration follow the flags loaded in onResume.
					if ("showPoint".equals(how)) {
						Log.e("", "showPoint");
						ImageView newDot = (ImageView) indicator.get(1)
								.findViewById(R.id.imageView2);
						newDot.setVisibility(View.VISIBLE);

						// 创建MessageBox并且显示内容
						showMessageBox(intent, newDot);

						// 声音震动提醒
						setVoiceVibrator();
					} else if ("startActivity".equals(how)) {
						// After switching to tab 1, the tab is told to reload with "how" set to
						// "notification".
						tabHost.setCurrentTab(1);
						// 发送广播更新
						Intent refreshIntent = new Intent();
						refreshIntent.setAction("com.NewInteractiveBaby.getFromDatabase");
						refreshIntent.putExtra("from", "mainPage");
						refreshIntent.putExtra("how", "notification");
						Log.e("", "startActivity");

						sendBroadcast(refreshIntent);
						currentTab = 1;

					}
				} else if ("constant".equals(startToActivity)) {

					// Switches to the first tab and forwards the LocBean extra in a "com.constant"
					// broadcast.
					if ("reflashactivity".equals(how)) {
						tabHost.setCurrentTab(0);
						currentTab = 0;
						LocBean bean = (LocBean) intent
								.getSerializableExtra("bean");
						Log.e("mainpage", "constant" + bean);
						Intent reflash = new Intent();
						reflash.setAction("com.constant");
						reflash.putExtra("bean", bean);
						sendBroadcast(reflash);

					}
				}
			}
		}
	}

	private View anchor;

	// 显示消息框
	private void showMessageBox(Intent intent, ImageView point) {
		MessageBox mb = new MessageBox(MainPage.this, anchor);
		if (intent.getAction().equals("mainPage")) {
			mb.setTitle("录音提醒");
			mb.boxStyle(0);
			// "babyname"	宝贝姓名
			// "ts"		 录音到达时间
			// "fn" 		文件名字
			// "tk"        录音的标号
			// "len"		 录音的标识
			// 获取新录音
			String name = intent.getStringExtra("babyname");
			String len = intent.getStringExtra("len");
			String ts = intent.getStringExtra("ts");
			String fn = intent.getStringExtra("fn");
			String tk = intent.getStringExtra("tk");
			// The file name and tag are handed to the box along with the dot, which may be null
			// when called from the receiver.
			mb.setRecordEvent(fn, tk, point);

			// The default name is dropped so the message doesn't read the word twice.
			if ("宝贝".equals(name)) {
				name = "";
			}
			// Only "len" values "10" (a normal recording) and "15" (an SOS recording) show the
			// box; any other value shows nothing. "ts" arrives as a string, and a missing or
			// non-numeric value makes Long.valueOf throw.
			if ("10".equals(len)) {
				mb.show(ConvertUtil.convertToTime(Long.valueOf(ts)), "您的宝贝"
						+ name + "发来一段最新录音");

			} else if ("15".equals(len)) {
				mb.showSOS();
				mb.show(ConvertUtil.convertToTime(Long.valueOf(ts)), "您的宝贝"
						+ name + "发来紧急求救录音");

			}
		} else if (intent.getAction().equals("message_center")) {
			// Missing location, radius or time extras default to 0 and are passed to the box's
			// view action.
			String pMsgTitle = intent.getStringExtra("pMsgTitle");
			String des = intent.getStringExtra("des");
			long ts = intent.getLongExtra("ts", 0);
			double lat = intent.getDoubleExtra("latitude", 0);
			double lng = intent.getDoubleExtra("longitude", 0);
			int range = intent.getIntExtra("radius", 0);
            mb.setTitle(pMsgTitle);
            mb.boxStyle(1);
			mb.setLookClickEvent(lat, lng, range,ts,pMsgTitle, des);
			mb.show(ConvertUtil.convertToTime(ts), des);
		}
	}


	/**
	 * Both alerts are gated by the per-user settings read in onResume.
	 */
	private void setVoiceVibrator() {
		if (isVoice) {
			VoiceUtil.voice(this);
		}
		if (isVibrate) {
			// The values are durations in milliseconds.
			long[] pattern = { 100, 200, 100, 200 }; // 停止 开启 停止 开启
			VibratorUtil.Vibrate(this, pattern, false);
		}
	}

	/**
	 * Both flags are loaded in onResume and default to true.
	 */
	private boolean isVibrate;
	private boolean isVoice;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared media player and stops broadcast delivery to this activity.
		AudioUtils.newIntance().MediaplayerRelease();
		unregisterReceiver(receiver);
	}

	/**
	 * The order of the addTab calls fixes the tab indices 0 to 3 that the rest of the class uses.
	 * The map keys must match the tags built in addTab, because onTabChanged receives those tags.
	 */
	private void setTabs() {

		addTab(getString(R.string.real_time_route),
				R.drawable.selector_message,
				ConstantlymonitorActivity.class);
		addTab(getString(R.string.baby_interaction),
				R.drawable.selector_interactive,
				NewInteractiveBaby.class);
		addTab(getString(R.string.monitor_log),
				R.drawable.selector_constant,
				TakeCareDaily.class);
		addTab(getString(R.string.more), R.drawable.selector_more,
				MoreSetting.class);
		tabNamesMap.put("tab" + getString(R.string.real_time_route), 0);
		tabNamesMap.put("tab" + getString(R.string.baby_interaction), 1);
		tabNamesMap.put("tab" + getString(R.string.monitor_log), 2);
		tabNamesMap.put("tab" + getString(R.string.more), 3);
	}

	/**
	 * Indicator views are kept in tab order, so indicator.get(i) is tab i's view holding its dot
	 * (R.id.imageView2).
	 */
	ArrayList<View> indicator = new ArrayList<View>();

	// 添加TAB方法
	private void addTab(String label, int drawableId, Class<?> c) {
		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec;
		spec = tabHost.newTabSpec("tab" + label);
		// The indicator is inflated against the widget for layout parameters but not attached;
		// addTab attaches it.
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tabindicator, getTabWidget(), false);

		ImageView icon = (ImageView) tabIndicator
				.findViewById(R.id.imageView1);
		TextView title = (TextView) tabIndicator.findViewById(R.id.textView1);
		title.setText("" + label);

		icon.setImageResource(drawableId);

		// 设置tab_name选项文字
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		indicator.add(tabIndicator);
		tabHost.addTab(spec);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("mainpage", "onResume");

		// The username key the preferences file uses; prefs are per user.
		String username = new SharedConfig(this).GetConfig().getString("UserI", null);

		SharedPreferences sp = getSharedPreferences(username
				+ "system_setting", Context.MODE_PRIVATE);
		isVibrate = sp.getBoolean("vibrate", true);
		isVoice = sp.getBoolean("voice", true);

		// 设置当前的设备号
		DemoApplication app = DemoApplication.getInstance();
		// Restores the current device and its SIM code from per-user storage every time the screen
		// returns.
		String deviceid = FilePreferenceStoreUtil.getInstance(this)
				.getCurrentDeviceId(username);
		app.deviceId = deviceid;
		app.simCode = FilePreferenceStoreUtil.getInstance(this)
				.getCurrentDeviceSimCode(deviceid);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("mainpage", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("mainpage", "onStop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("mainpage", "onPause");
	}

	@Override
	protected void onRestart() {
		Log.e("mainpage", "onRestart");
		super.onRestart();
	}

	/**
	 * Outside edit mode this does nothing. While editing, a switch away from tab 2 is remembered
	 * and redirected back. The redirect calls this method again with tab 2 current and lands in
	 * the else branch, which builds an exit-edit confirmation whose OK broadcasts "cancel.edit".
	 */
	@Override
	public void onTabChanged(String tabName) {

		if (isEdit) {// 编辑状态下
			if (tabHost.getCurrentTab() != 2) {
				this.tabName = tabName;
				tabHost.setCurrentTab(2);
			} else {
				final AlertDialog_Message diaMsg = new AlertDialog_Message(this);
				diaMsg.setTitle("提示");
				diaMsg.setMessage("确定要退出编辑吗？");
				diaMsg.setCanceledOnTouchOutside(false);
				diaMsg.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 取消编辑
						Intent intent = new Intent("cancel.edit");
						sendBroadcast(intent);
						diaMsg.dismiss();
					}
				});
				diaMsg.setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						diaMsg.dismiss();
					}
				});
			}
		}
	}
}
