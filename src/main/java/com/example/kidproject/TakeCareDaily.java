/*
 * Two-page screen that hosts FragmentRemoteCare and FragmentMessageCenter in a swipeable pager.
 * Two radio buttons and the pager are kept in step through checkedId, which decides which fragment
 * receives edit, delete and select-all calls. Pressing edit animates the toolbar into edit mode,
 * locks paging and broadcasts takecaredaily with isEdit true. Leaving edit mode, by the back icon
 * or a cancel.edit broadcast, reverses this and broadcasts isEdit false. Pressing back twice
 * within two seconds calls DemoApplication's finishActivities.
 */
package com.example.kidproject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ralvavia.view.CustomViewPager;
import com.example.push.DemoApplication;
import com.example.welcome.SharedConfig;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class TakeCareDaily extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ImageView ibBack;
	private Button btnEdit;
	private Button btnDel;
	private CheckBox allCheck;
	/**
	 * Id of the selected tab. Every edit, delete and select-all handler switches on it to pick a
	 * fragment, so it must match the pager's page.
	 */
	protected int checkedId = R.id.rb_remote_care;
	private RadioButton rbRemoteCare;
	private RadioButton rbMessageCenter;
	private LinearLayout mRadioGroup;

	/**
	 * Created by editEvent and reused by setAllCheckDefault and the cancel.edit receiver, so those
	 * two rely on edit mode having been entered at least once.
	 */
	private Intent intentBro;
	private CustomViewPager mViewPager;
	/**
	 * Pager positions that index fragmentList, so they depend on the order of the add calls in
	 * onCreate.
	 */
	private static final int PAGE_REMOTE_CARE = 0;
	private static final int PAGE_MESSAGE_CENTER = 1;
	/**
	 * True while the pager is mid-swipe; the edit button does nothing then.
	 */
	private boolean isPagerScroll;// 判断Pager滚动状态
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_take_care_daily);
		// Added to the application's activities list, which the double back press hands to
		// finishActivities.
		DemoApplication.getInstance().activities.add(this);
		Fragment remoteCare = new FragmentRemoteCare();
		Fragment messageCenter = new FragmentMessageCenter();
		fragmentList.add(remoteCare);
		fragmentList.add(messageCenter);

		mViewPager = (CustomViewPager) findViewById(R.id.viewPager);
		FragmentManager fm = getSupportFragmentManager();
		PagerAdapter pagerAdapter = new PagerAdapter(fm);
		mViewPager.setAdapter(pagerAdapter);
		// The true argument draws pages in reverse order; AccordionTransformer scales each page
		// about a corner as it slides.
		mViewPager.setPageTransformer(true, new AccordionTransformer());
		mViewPager.setOnPageChangeListener(this);
		initView();
		
	}
	
	@Override
	protected void onStart() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cancel.edit");
		filter.addAction("shielding.edit");
		// Only cancel.edit has a branch in the receiver; the receiver is removed in onDestroy.
		registerReceiver(receiver, filter);
		super.onStart();
	}

	private void initView() {
		mRadioGroup = (LinearLayout) findViewById(R.id.radioGroup1);

		rbRemoteCare = (RadioButton) findViewById(R.id.rb_remote_care);
		rbMessageCenter = (RadioButton) findViewById(R.id.rb_message_center);

		ibBack = (ImageView) findViewById(R.id.ib_back);
		btnEdit = (Button) findViewById(R.id.btn_edit);
		btnDel = (Button) findViewById(R.id.btn_del);
		allCheck = (CheckBox) findViewById(R.id.cb_allCheck);

		rbRemoteCare.setOnClickListener(this);
		rbMessageCenter.setOnClickListener(this);

		// animEditEventShow shows this back icon, and tapping it leaves edit mode.
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAllCheckDefault();
			}
		});
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap during a swipe is dropped, so edit mode cannot start while checkedId may
				// be about to change.
				if (!isPagerScroll) {
					SharedPreferences config = new SharedConfig(
							TakeCareDaily.this).GetConfig();
					// While the shared config's shielding flag is true, editing is refused with a
					// message that a command is still running.
					boolean isShieldingEdit = config.getBoolean("shielding", false);
					Log.e("shielding****", isShieldingEdit + "");
					if (isShieldingEdit) {
						ToastUtil.show(TakeCareDaily.this, "命令正在执行，请稍后...");
					} else {
						boolean hasInfo = false;
						switch (checkedId) {
						case R.id.rb_remote_care:
							hasInfo = ((FragmentRemoteCare) fragmentList
									.get(PAGE_REMOTE_CARE)).hasInfo();
							break;
						case R.id.rb_message_center:
							hasInfo = ((FragmentMessageCenter) fragmentList
									.get(PAGE_MESSAGE_CENTER)).hasInfo();
							break;
						}
						// Edit mode starts only when the current tab's fragment reports that it
						// has items; otherwise a toast says there is nothing to edit.
						if (hasInfo) {
							editEvent();
						} else {
							ToastUtil.show(TakeCareDaily.this, "列表暂无可编辑的数据");
						}

					}

				}
			}
		});
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (checkedId) {
				case R.id.rb_remote_care:
					((FragmentRemoteCare) fragmentList.get(PAGE_REMOTE_CARE))
							.setDelete();
					break;
				case R.id.rb_message_center:
					((FragmentMessageCenter) fragmentList
							.get(PAGE_MESSAGE_CENTER)).setDelete();
					break;
				}
			}
		});
		allCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete label reads 清空 when everything is selected and 删除 otherwise;
				// allCheckedEvent and notAllCheckedEvent apply the same rule.
				boolean checked = allCheck.isChecked();
				if (checked) {
					btnDel.setText("清空");
				} else {
					btnDel.setText("删除");
				}
				switch (checkedId) {
				case R.id.rb_remote_care:
					((FragmentRemoteCare) fragmentList.get(PAGE_REMOTE_CARE))
							.setAllBoxCheck(checked);
					break;
				case R.id.rb_message_center:
					((FragmentMessageCenter) fragmentList
							.get(PAGE_MESSAGE_CENTER)).setAllBoxCheck(checked);
					break;
				}
			}
		});
	}

	private void editEvent() {
		// Paging is locked through setScanScroll. While isCanScroll is false, onPageSelected sends
		// the pager back to recordedPage, so checkedId stays fixed during edit mode.
		mViewPager.setScanScroll(false);
		animEditEventShow();
		btnDel.setText("删除");
		// Edit mode always starts with nothing selected and the plain delete label.
		allCheck.setChecked(false);
		editEventShow();
		intentBro = new Intent("takecaredaily");
		intentBro.putExtra("isEdit", true);
		sendBroadcast(intentBro);
	}

	/**
	 * Public exit from edit mode and the reverse of editEvent. It also calls cleanList on the
	 * current fragment through editEventHide.
	 */
	public void setAllCheckDefault() {
		mViewPager.setScanScroll(true);
		animEditEventHide();
		allCheck.setChecked(false);
		editEventHide();
		// 发送广播通知取消编辑
		intentBro.putExtra("isEdit", false);
		sendBroadcast(intentBro);
	}

	private void editEventShow() {
		switch (checkedId) {
		case R.id.rb_remote_care:
			((FragmentRemoteCare) fragmentList.get(PAGE_REMOTE_CARE))
					.setEditShow();
			break;
		case R.id.rb_message_center:
			((FragmentMessageCenter) fragmentList.get(PAGE_MESSAGE_CENTER))
					.setEditShow();
			break;
		}
	}

	/**
	 * Unlike editEventShow, this also calls cleanList on the fragment after hiding its edit
	 * controls.
	 */
	private void editEventHide() {
		switch (checkedId) {
		case R.id.rb_remote_care:
			FragmentRemoteCare remoteCare = ((FragmentRemoteCare) fragmentList
					.get(PAGE_REMOTE_CARE));
			remoteCare.setEditHide();
			remoteCare.cleanList();
			break;
		case R.id.rb_message_center:
			FragmentMessageCenter messageCenter = ((FragmentMessageCenter) fragmentList
					.get(PAGE_MESSAGE_CENTER));
			messageCenter.setEditHide();
			messageCenter.cleanList();
			break;
		}
	}

	/**
	 * Mirror of animEditEventShow: each view gets the opposite animation and visibility.
	 */
	private void animEditEventHide() {
		animShow(btnEdit, R.anim.anim_rotate_right_show);
		animHide(allCheck, R.anim.anim_rotate_right_hide);
		animHide(ibBack, R.anim.anim_rotate_left_hide);
		animHide(btnDel, R.anim.anim_translate_bottom_hide);
		animShow(mRadioGroup, R.anim.anim_translate_top_show);
	}

	private void animEditEventShow() {
		animHide(btnEdit, R.anim.anim_rotate_right_hide);
		animShow(allCheck, R.anim.anim_rotate_right_show);
		animShow(ibBack, R.anim.anim_rotate_left_show);
		animShow(btnDel, R.anim.anim_translate_bottom_show);
		animHide(mRadioGroup, R.anim.anim_translate_top_hide);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets the same visibilities as animEditEventHide, but at once and without animation.
			// It then ends edit mode as setAllCheckDefault does and also broadcasts tab.change.
			if (intent.getAction().equals("cancel.edit")) {
				mRadioGroup.setVisibility(View.VISIBLE);
				btnDel.setVisibility(View.GONE);
				allCheck.setVisibility(View.GONE);
				btnEdit.setVisibility(View.VISIBLE);
				ibBack.setVisibility(View.GONE);
				allCheck.setChecked(false);
				mViewPager.setScanScroll(true);
				editEventHide();
				// 发送广播通知取消编辑
				intentBro.putExtra("isEdit", false);
				sendBroadcast(intentBro);
				Intent intentChangeTab=new Intent("tab.change");
				sendBroadcast(intentChangeTab);
			}
		}
	};

	/**
	 * 不调用父类实现，不保存实例状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 双击返回键退出
	 */
	private long firstTime = 0;

	/**
	 * The first press shows a toast and records its time. A second press within 2000 ms exits: a
	 * press at 10000 then 11500 gives 1500 and exits, while 10000 then 13000 gives 3000 and only
	 * toasts again. firstTime starts at 0, so the first press always toasts.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				ToastUtil.show(TakeCareDaily.this, "再按一次退出程序");
				firstTime = secondTime;
				return true;
			} else {
				DemoApplication.getInstance().finishActivities();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Serves fragments from fragmentList by position, so page 0 is remote care and page 1 is the
	 * message center.
	 */
	class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Public so other classes can clear the select-all box and restore the plain delete label.
	 */
	public void notAllCheckedEvent() {
		allCheck.setChecked(false);
		btnDel.setText("删除");
	}

	public void allCheckedEvent() {
		allCheck.setChecked(true);
		btnDel.setText("清空");
	}

	/**
	 * The animation is attached and the final visibility is set in the same call, so the
	 * visibility applies at once while the animation plays.
	 */
	private void animShow(View view, int animaRes) {
		final Animation anim = AnimationUtils.loadAnimation(this, animaRes);
		view.setAnimation(anim);
		anim.start();
		view.setVisibility(View.VISIBLE);
	}

	private void animHide(View view, int animaRes) {
		final Animation anim = AnimationUtils.loadAnimation(this, animaRes);
		view.setAnimation(anim);
		anim.start();
		view.setVisibility(View.GONE);
	}

	public class AccordionTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View view, float position) {
			// position is the page's offset from the centre in page widths: 0 is fully shown, -1
			// is one page to the left and 1 is one page to the right.
			if (position < -1)
				// This page is way off-screen to the left.
				{
				ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
				ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
				ViewHelper.setScaleX(view, 1);
				ViewHelper.setScaleY(view, 1);
			} else if (position <= 0)
				// Shrink towards the top-right corner
				{
				// A page moving off to the left scales about its top-right corner. At -0.25 both
				// scales are 0.75, shrinking to 0 at -1.
				ViewHelper.setPivotX(view, view.getMeasuredWidth());
				ViewHelper.setPivotY(view, 0);
				ViewHelper.setScaleX(view, 1 + position);
				ViewHelper.setScaleY(view, 1 + position);
			} else if (position <= 1)
				// Shrink towards the top-left corner
				{
				// A page coming in from the right scales about its top-left corner. At 0.25 the
				// scale is 0.75, growing to full size at 0.
				ViewHelper.setPivotX(view, 0);
				ViewHelper.setPivotY(view, 0);
				ViewHelper.setScaleX(view, 1 - position);
				ViewHelper.setScaleY(view, 1 - position);
			} else
			// This page is way off-screen to the right.
			{
				// Pages more than one width away are reset to full size with a centred pivot.
				ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
				ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
				ViewHelper.setScaleX(view, 1);
				ViewHelper.setScaleY(view, 1);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Scroll state is tracked only while paging is allowed; when paging is locked,
		// isPagerScroll keeps its last value.
		if (mViewPager.isCanScroll()) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				isPagerScroll = false;
			} else {
				isPagerScroll = true;
			}
		}
	}

	/**
	 * 记录滚动中的当前页面位置
	 */
	private int recordedPage = -1;

	@Override
	public void onPageScrolled(int curpage, float positionOffset,
			int positionOffsetPixels) {
		// Keeps the left-hand page index from the latest scroll callback, which onPageSelected
		// uses to snap back when paging is locked.
		recordedPage = curpage;
	}

	@Override
	public void onPageSelected(int position) {
		if (!mViewPager.isCanScroll()) {
			if (recordedPage != -1) {
				mViewPager.setCurrentItem(recordedPage);
			}
		} else if (position == PAGE_REMOTE_CARE) {
			rbRemoteCare.setChecked(true);
			rbMessageCenter.setChecked(false);
			checkedId = R.id.rb_remote_care;
		} else if (position == PAGE_MESSAGE_CENTER) {
			rbRemoteCare.setChecked(false);
			rbMessageCenter.setChecked(true);
			checkedId = R.id.rb_message_center;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons are set explicitly, so their checked states do not depend on any grouping
		// in the layout. If the page changes, setCurrentItem also leads onPageSelected to set the
		// same state.
		case R.id.rb_remote_care:
			rbRemoteCare.setChecked(true);
			rbMessageCenter.setChecked(false);
			mViewPager.setCurrentItem(PAGE_REMOTE_CARE);
			checkedId = v.getId();
			break;
		case R.id.rb_message_center:
			rbRemoteCare.setChecked(false);
			rbMessageCenter.setChecked(true);
			mViewPager.setCurrentItem(PAGE_MESSAGE_CENTER);
			checkedId = v.getId();
			break;
		}
	}
}
