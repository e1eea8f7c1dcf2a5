/*
 * Hosts one of two award fragments and forwards award state to it. The fragment is chosen by
 * whether the current device ID passes PT33Manager.isAnHuiTel. The setters, getters and
 * AddAwardAndNum read or write once_total, once_award and addAwardAndNum on whichever fragment is
 * shown. The title back icon and the back key both call the AnHuiTel fragment's finish when that
 * fragment is shown, otherwise they finish the activity.
 */
package com.example.secondbracelet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.util.PT33Manager;
import com.example.kidproject.R;
import com.example.push.DemoApplication;
import com.example.secondbracelet.fragment.AwardAnHuiTelFragment;
import com.example.secondbracelet.fragment.AwardNormalFragment;
import com.r0adkll.slidr.Slidr;

public class AwardActivity extends FragmentActivity {

	Fragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_award);
		
		Slidr.attach(this,0,0);

		initTitle();

		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState != null) {
			// Recreated: the system has restored the fragment, so the field takes it and none is added.
			fragment = fm.findFragmentById(R.id.layout_fragment);
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();

		// Uses DemoApplication's deviceId, which the bind screen's setDeviceid sets.
		if (PT33Manager.isAnHuiTel(DemoApplication.getInstance().deviceId)) {
			fragment = new AwardAnHuiTelFragment();
		} else {
			fragment = new AwardNormalFragment();
		}
		ft.add(R.id.layout_fragment, fragment);
		ft.commit();
	}

	private void initTitle() {
		View layoutTitleBar = findViewById(R.id.titleBar_award);
		TextView tvTitleBarTitle = (TextView) layoutTitleBar.findViewById(R.id.titlebar_title);
		ImageView ivTitleBack = (ImageView) layoutTitleBar.findViewById(R.id.titlebar_back);

		tvTitleBarTitle.setText(R.string.award);
		ivTitleBack.setImageResource(R.drawable.icon_back);
		ivTitleBack.setVisibility(View.VISIBLE);

		// 设置点击事件
		ivTitleBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fragment instanceof AwardAnHuiTelFragment) {
					((AwardAnHuiTelFragment) fragment).finish();
				} else {
					finish();
				}

			}
		});

	}

	/**
	 * Any fragment that is not an AwardNormalFragment is cast to AwardAnHuiTelFragment, matching
	 * the two types onCreate can create.
	 */
	public void setTotal(int total) {
		if (fragment instanceof AwardNormalFragment) {
			((AwardNormalFragment) fragment).once_total = total;
		} else {
			((AwardAnHuiTelFragment) fragment).once_total = total;
		}
	}

	public void setAwardStr(String award) {
		if (fragment instanceof AwardNormalFragment) {
			((AwardNormalFragment) fragment).once_award = award;
		} else {
			((AwardAnHuiTelFragment) fragment).once_award = award;
		}
	}

	/**
	 * Reads from the same fragment type that setTotal writes to, so a value set through this
	 * activity round-trips unchanged.
	 */
	public int getTotal() {
		return (fragment instanceof AwardNormalFragment ? ((AwardNormalFragment) fragment).once_total
				: ((AwardAnHuiTelFragment) fragment).once_total);
	}

	public String getAwardStr() {
		return (fragment instanceof AwardNormalFragment ? ((AwardNormalFragment) fragment).once_award
				: ((AwardAnHuiTelFragment) fragment).once_award);
	}
	/**
	 * 添加奖励的总记录数
	 * @param number
	 * @param award
	 */
	public void AddAwardAndNum(int number , String award) {
		if (fragment instanceof AwardNormalFragment) {
			((AwardNormalFragment) fragment).addAwardAndNum(number, award);
		} else {
			((AwardAnHuiTelFragment) fragment).addAwardAndNum(number, award);
		}
	}

	/**
	 * The back key is handled here without calling super and returns false. Every other key goes
	 * to the default handling and returns its result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fragment instanceof AwardAnHuiTelFragment) {
				((AwardAnHuiTelFragment) fragment).finish();
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
