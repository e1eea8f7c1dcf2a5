/*
 * Lets the user set their relation to the child behind the current device, either father or mother
 * through two rows or free text through a dialog, and uploads it as the device alias.
 * checkRelationShip reads the relation saved for the signed-in user and device and pre-checks the
 * matching box. The checkingRelationShip flag makes that one programmatic check skip the upload.
 * Any real choice goes through relationShip and setRelationShip to runnableUploadAlias on a pool
 * thread, whose result comes back to mHandler: code 3 closes the dialog and the screen, code 4
 * shows a failure toast.
 */
package com.example.kidproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.example.customerAlertDialog.DialogAtyRelation;
import com.example.push.DemoApplication;
import com.example.welcome.SharedConfig;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class Activity_ManageBaby_RelationShip extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private String relation;
	private CheckBox cbRelationFather;
	private CheckBox cbRelationMother;
	private ProgressDialog mProgressDialog;
	private String username;
	private String devId;
	/**
	 * True only between checkRelationShip applying a saved relation and the checked-change
	 * callback that follows, which clears it instead of uploading.
	 */
	private boolean checkingRelationShip;
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 3:
					mProgressDialog.dismiss();
					finish();
					break;
					
				case 4:
					ToastUtil.show(getBaseContext(), "信息设置失败！请重试...");
					mProgressDialog.dismiss();
					break;
			}
		}
	};
	
	/**
	 * Reads devId, relation and username from fields, so checkRelationShip must have filled them
	 * first. On HTTP 200 the relation is also saved under this user and device, which is where
	 * checkRelationShip restores it next time.
	 */
	Runnable runnableUploadAlias= new Runnable() {
		@Override
		public void run() {
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("id", devId);
			params.put("alias", relation);
			CSSResult<Integer, String> result = HttpUtils.newInstance(getBaseContext()).sendAlias(params);
			if(result.getStatus() == HttpURLConnection.HTTP_OK){
				mHandler.sendEmptyMessage(3);
				FilePreferenceStoreUtil preStore = FilePreferenceStoreUtil.getInstance(Activity_ManageBaby_RelationShip.this);
				preStore.storeUserNDevRelation(username, devId, relation);
			}else{
				mHandler.sendEmptyMessage(4);
			}
		}
	};
	
	/**
	 * Receives the relation typed in DialogAtyRelation and sends it down the same length check and
	 * upload path as the checkboxes.
	 */
	Activity_baby_RelationShip.BabyRelationInterface bRInterface = new Activity_baby_RelationShip.BabyRelationInterface() {
		@Override
		public void onRelationSet(String relationShip) {
			relationShip(relationShip);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_baby_relationship);
		Slidr.attach(this, 0, 0);
		findViewById(R.id.complete).setOnClickListener(this);
		findViewById(R.id.btn_baby_father).setOnClickListener(this);
		findViewById(R.id.baby_mother_btn).setOnClickListener(this);
		cbRelationFather = (CheckBox) findViewById(R.id.cb_relation_father);
		cbRelationMother = (CheckBox) findViewById(R.id.cb_relation_mother);
		cbRelationFather.setOnCheckedChangeListener(this);
		cbRelationMother.setOnCheckedChangeListener(this);
		// The boxes ignore direct taps; only the row buttons change them, and onClick clears both
		// first so at most one stays checked.
		cbRelationFather.setClickable(false);
		cbRelationMother.setClickable(false);
		
		View titleBar = findViewById(R.id.titleBar_manage);
		final TextView title = (TextView)titleBar.findViewById(R.id.titlebar_title);
		final ImageView back = (ImageView)titleBar.findViewById(R.id.titlebar_back);
		title.setText("设置与宝贝的关系");
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(this);
		// Runs last, after the listeners are attached, so restoring a saved choice fires
		// onCheckedChanged.
		checkRelationShip();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending 3/4 messages, and closes the dialog while its window is still there: an
		// upload result posted later finds it dismissed, and its dismiss does nothing.
		mHandler.removeCallbacksAndMessages(null);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}


	private void checkRelationShip() {
		SharedConfig sConfig = new SharedConfig(this);
		SharedPreferences sPreferences = sConfig.GetConfig();
		// Also fills username and devId, which the upload runnable reads later.
		username = sPreferences.getString("UserI", null);
		DemoApplication demo = DemoApplication.getInstance();
		devId = demo.deviceId;
		FilePreferenceStoreUtil preStore = FilePreferenceStoreUtil.getInstance(this);
		String defaultNoRelationShip = getString(R.string.im_baby_relatives);
		// When nothing is stored the resource default comes back, which matches neither branch, so
		// no box is checked and the flag stays false.
		String dRelation = preStore.getUserNDevRelation(username, devId, defaultNoRelationShip);
		if(dRelation.equals("爸爸"))
		{
			checkingRelationShip = true;
			cbRelationFather.setChecked(true);
		}
		else if(dRelation.equals("妈妈"))
		{
			checkingRelationShip = true;
			cbRelationMother.setChecked(true);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.complete:
			new DialogAtyRelation(this, bRInterface).show();
			break;
		case R.id.baby_mother_btn:
			// Unchecking fires onCheckedChanged with false, which does not upload; only the
			// following setChecked(true) does, even when that box was already checked.
			uncheckCB();
			cbRelationMother.setChecked(true);
			break;
		case R.id.btn_baby_father:
			uncheckCB();
			cbRelationFather.setChecked(true);
			break;
		case R.id.titlebar_back:
			finish();
			break;
		}
	}

	private void uncheckCB(){
		cbRelationFather.setChecked(false);
		cbRelationMother.setChecked(false);
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Example: the stored relation is 爸爸, so checkRelationShip sets the flag and checks the
		// father box; this callback clears the flag and returns, and the next choice uploads
		// normally.
		if(checkingRelationShip){
			checkingRelationShip = false;
		}
		else if(!isChecked)
		{
			buttonView.setChecked(isChecked);
		}
		else {
			switch (buttonView.getId()) {
			case R.id.cb_relation_father:
				relationShip("爸爸");
				break;
			case R.id.cb_relation_mother:
				relationShip("妈妈");
				break;
			}
		}
	}


	private void relationShip(String relationShip) {
		relation = relationShip;
		setRelationShip();
	}
	
	
	private void setRelationShip() {
		// Length counts UTF-16 units, so 爸爸 is 2 and passes; anything over 10 is refused with a
		// toast and nothing is sent.
		if (relation.length() > 10) {
			ToastUtil.show(this, "您输入的关系太长了，请重输！");
		} else {
			// A new dialog for each attempt; mHandler dismisses the latest one on either result.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("正在设置您与宝贝的关系...");
			mProgressDialog.show();
			EventHandlingPoolUtils
					.newInstance().execute(runnableUploadAlias);
		}
	}
}
