/*
 * Shows the splash layout with a fade animation while an upgrade check runs, then routes to the
 * next screen. The animation's end and the upgrade handler's messages share stopThere and
 * animationEnd. Message 0, if it comes before the animation ends, keeps the screen; message 2
 * leaves; otherwise the animation's end leaves. leaveWelcomeAct waits TIME milliseconds, then
 * picks the target from saved preferences: first launch, login state and a per-user lock flag.
 */
package com.example.secondbracelet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.jpush.android.api.JPushInterface;

import com.example.kidproject.R;
import com.example.welcome.NetManager;
import com.example.welcome.SharedConfig;
import com.fenleto.SMS_RandLActivity;
import com.solvefen.util.UpdateStr;
import com.solvefen.util.UpgradeManager;

public class WelcomeActivity extends Activity {
	/**
	 * Static, so other classes can read it: false from onCreate until onDestroy sets it true.
	 */
	public static boolean isWelcomAtyFinished = false;
	private View view;
	private Context context;
	private SharedPreferences shared;
	private NetManager netManager;
	private boolean first;
	private boolean logoin = false;// 是否登录;

	private Animation animation;

	private String username;
	/**
	 * Delay in milliseconds before leaveWelcomeAct navigates.
	 */
	private static int TIME = 40;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.welcome, null);
		setContentView(view);
		isWelcomAtyFinished = false;
		context = this;
		shared = new SharedConfig(context).GetConfig();
		netManager = new NetManager(context);
		into();
		updateMYAPP();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending upgrade messages before the screen is torn down.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		isWelcomAtyFinished = true;
	}

	// 检查更新
	private void updateMYAPP() {
		if (!isFinishing()) {
			// The upgrade check reports back through handler with what 0 or 2.
			UpgradeManager.autoUpgrade(this, UpdateStr.start().uri, handler);
		}
	}

	boolean stopThere = false;
	boolean animationEnd = false;

	// 升级检查结果回调
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 holds the screen only while the animation is still running; once it has
			// ended the message has no effect.
			if (msg.what == 0 && !animationEnd) {
				stopThere = true;
			}else if(msg.what == 2){//没有升级，离开欢迎界面
				leaveWelcomeAct();
			}
		};
	};

	/**
	 * 跳转
	 */
	@SuppressWarnings("deprecation")
	private void into() {
		// "First" defaults to true, so a fresh install goes to SpanlishActivity. The login flag is
		// stored under the saved user name plus "logoin".
		first = shared.getBoolean("First", true);
		username = shared.getString("UserI", null);
		Log.e("WelcomeActivity", "value:" + username);
		if (username != null) {
			logoin = shared.getBoolean(username + "logoin", false);
		} else {
			logoin = false;
		}
		Log.e("WelcomeActivity", "logoin:" + logoin);
		animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationEnd = true;
				// Navigates only when no upgrade message has asked to stay. If both this and
				// message 2 fire, leaveWelcomeAct runs twice, but only the first starts a screen.
				if (!stopThere) {
					leaveWelcomeAct();
				}
			}
		});
		view.startAnimation(animation);
	}

	private void leaveWelcomeAct() {
		new Handler().postDelayed(new Runnable() {
			private Intent intent;

			@Override
			public void run() {
				if (isFinishing()) {
					return;// already left
				}
				if (first) {
					intent = new Intent(WelcomeActivity.this,
							SpanlishActivity.class);
				} else if (logoin) {
					// The user name is read again here, since preferences may have changed during
					// the delay.
					username = shared.getString("UserI", null);
					if (username == null){
						intent = new Intent(WelcomeActivity.this,
								SMS_RandLActivity.class);
						intent.putExtra("user", username);
					}
					else {
						SharedPreferences sharedPreferences = getSharedPreferences(
								"key", Context.MODE_PRIVATE);
						// The lock flag lives in the "key" preferences file under the user name
						// plus "key"; true sends the user to LokerActivity.
						boolean locked = sharedPreferences.getBoolean(username + "key", false);
						if (locked) {
							intent = new Intent(WelcomeActivity.this,
									LokerActivity.class);
							intent.putExtra("user", username);
						} else {
							intent = new Intent(WelcomeActivity.this,
									MainPage.class);
							intent.putExtra("user", username);
						}
					}
				} else {
					intent = new Intent(WelcomeActivity.this,
							SMS_RandLActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				// Finishing removes the splash from the back stack and makes later isFinishing
				// checks return early.
				finish();
			}
		}, TIME);
	}

}
