/*
 * Shows the "More" tab: a titled list of rows that each open another screen, plus a row that
 * starts an update check. Pressing Back twice within two seconds closes every activity registered
 * with the application.
 */
package com.example.secondbracelet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.kidproject.ManageBabyActivity;
import com.example.kidproject.Member;
import com.example.kidproject.R;
import com.example.kidproject.StartAddNewDevice;
import com.example.kidproject.SystemSetting;
import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;
import com.solvefen.util.UpdateStr;
import com.solvefen.util.UpgradeManager;

public class MoreSetting extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_new_more_setting);
		// Registering here lets finishActivities close this screen along with the others.
		DemoApplication.getInstance().activities.add(this);

		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		View titleBar = findViewById(R.id.titleBar_more);

		TextView title = (TextView) titleBar
				.findViewById(R.id.titlebar_title);

		title.setText(R.string.moresettingactivity_more_title_str);
	}

	/**
	 * Every row is routed to onClick below, which picks the action by view id.
	 */
	private void initView() {
		// 家庭成员
		findViewById(R.id.ll_family_member).setOnClickListener(this);
		// 管理宝贝
		findViewById(R.id.ll_manage_baby).setOnClickListener(this);
		// 安全区域
		findViewById(R.id.ll_safezone).setOnClickListener(this);
		// 成绩大单
		findViewById(R.id.ll_award).setOnClickListener(this);
		// 宝贝跑者
		findViewById(R.id.ll_run).setOnClickListener(this);
		// 系统设置
		findViewById(R.id.ll_system_setting).setOnClickListener(this);
		// 新建设备
		findViewById(R.id.ll_add_device).setOnClickListener(this);
		// 检查更新
		findViewById(R.id.ll_check_update).setOnClickListener(this);
		// 关于我们
		findViewById(R.id.ll_about_us).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_family_member:
			openActivity(Member.class);
			break;

		case R.id.ll_manage_baby:
			openActivity(ManageBabyActivity.class);
			break;
		case R.id.ll_safezone:
			openActivity(SafeZoneList.class);
			break;

		case R.id.ll_award:
			openActivity(AwardActivity.class);
			break;
		// 启用跑步
		case R.id.ll_run:
			openActivity(BabyRunnerActivity.class);
			break;
		// 系统设置
		case R.id.ll_system_setting:
			openActivity(SystemSetting.class);
			break;
		// 新建设备
		case R.id.ll_add_device:

			openActivity(StartAddNewDevice.class);
			break;
		// 检查跟新
		case R.id.ll_check_update:
			updateMYAPP();
			break;
		// 关于我们
		case R.id.ll_about_us:
			openActivity(AboutUsActivity.class);
			break;

		default:
			break;
		}

	}

	/**
	 * The check is skipped if the activity is already finishing. Otherwise a toast is shown and
	 * the upgrade starts with the URI from UpdateStr.
	 */
	private void updateMYAPP() {
		if(!isFinishing()){
			ToastUtil.show(this, "后台检测中");
			UpgradeManager.autoUpgrade(this, UpdateStr.start().uri , null);
		}
	}

	private void openActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * Time of the last Back press that only showed the hint. At 0, the first press always gets the
	 * hint.
	 */
	private long firstTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: a press at 10000 ms shows the hint and stores 10000. A press at 11500 ms is
			// 1500 apart, which is not over 2000, so all activities finish. A press at 12500 ms
			// would show the hint again.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2000毫秒，则不退出
				ToastUtil.show(this, "再按一次退出程序");
				firstTime = secondTime;// 更新firstTime
				return true;
			} else {// 两次按键小于2秒时，退出应用
				DemoApplication.getInstance().finishActivities();
			}
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

}
