/*
 * Asks for the user's relation to the child while a device is being bound or followed, uploads the
 * server side of that choice and leaves once it succeeds. The hadBond extra picks the mode. With
 * the value hadBond, the device info is downloaded first to get the kid's name and admin, and only
 * the alias is uploaded. Otherwise the device info (QR code, SIM code, admin, kid name) and the
 * alias are uploaded together. Results from the pool threads arrive in mHandler, which counts them
 * and calls actBaseOnHttpResult; on success it requests the device location, broadcasts tab.change
 * with change 0 and finishes, else it toasts and allows a retry.
 */
package com.example.kidproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belratro.db.Device;
import com.belratro.runnable.DownloadDevRunnable;
import com.belratro.runnable.UploadDevInfoRunnable;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.example.customerAlertDialog.DialogAtyRelation;
import com.example.push.DemoApplication;
import com.example.welcome.SharedConfig;
import com.zendatro.API.CSSResult;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class Activity_baby_RelationShip extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private String qr_code;
	private String simCode;
	private String relation;
	private String hadBond = "";
	private CheckBox cbRelationFather;
	private CheckBox cbRelationMother;
	private Intent intent;
	private ProgressDialog mProgressDialog;
	private JSONArray jsonArray;
	private Device device;
	private String kidName;
	private int count;
	/**
	 * Set from mHandler: 0 not yet reported, 1 device info uploaded, 2 failed; aliasSent uses the
	 * same scheme for the alias.
	 */
	private int devUploadExcuted;
	protected int aliasSent;
	protected int accUploadExcuted;
	private String account;
	private String accountname;
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			count++;
			switch (msg.what)
			{
				case 1:
					devUploadExcuted = 1;
					break;
					
				case 2:
					devUploadExcuted = 2;
					break;
				
				case 3:
					aliasSent = 1;
					break;
					
				case 4:
					aliasSent = 2;
					break;
					
				case DownloadDevRunnable.DOWNLOAD_DEV_INFO:
					count --;
					if("hadBond".equals(hadBond)){
						Device dev=(Device)msg.obj;
						kidName = dev.getNameOfKid();
						accountname = dev.getAdmin();
					}
					return;
				
			}
			// Following mode decides on every upload result, since only the alias is sent; binding
			// mode waits for two. Example: alias code 3 arrives, count 1, nothing happens; device
			// code 1 arrives, count 2, and checkCondition passes.
			if("hadBond".equals(hadBond)||count>=2){
				actBaseOnHttpResult();
			}
		}
	};
	
	private void actBaseOnHttpResult() {
		if(checkCondition()){
			mProgressDialog.dismiss();
			HttpUtils.newInstance(getBaseContext()).getGPSLoc(DemoApplication
					.getInstance().deviceId,false );
			Intent tabChange = new Intent("tab.change");
			tabChange.putExtra("change", 0);
			this.sendBroadcast(tabChange);
			finish();
		}else{
			// Resetting count makes a retry wait for two fresh results again; devUploadExcuted and
			// aliasSent keep their values until overwritten.
			count=0;
			ToastUtil.show(getBaseContext(), "信息设置失败！请重试...");
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Binding passes only when both the device upload and the alias returned success codes;
	 * following needs only the alias.
	 */
	private boolean checkCondition() {
		boolean bondCondition = false;
		boolean followCondition = false;
		if(devUploadExcuted==1&&aliasSent==1){
			bondCondition=true;
		}
		if("hadBond".equals(hadBond)&&aliasSent==1){
			followCondition = true;
		}
		return bondCondition||followCondition;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_baby_relationship);
		intent = getIntent();
		qr_code = intent.getStringExtra("qrcode");
		hadBond = intent.getStringExtra("hadBond");
		simCode = intent.getStringExtra("simcode");
		account = intent.getStringExtra("account");
		findViewById(R.id.complete).setOnClickListener(this);
		findViewById(R.id.btn_baby_father).setOnClickListener(this);
		findViewById(R.id.baby_mother_btn).setOnClickListener(this);
		cbRelationFather = (CheckBox) findViewById(R.id.cb_relation_father);
		cbRelationMother = (CheckBox) findViewById(R.id.cb_relation_mother);
		cbRelationFather.setOnCheckedChangeListener(this);
		cbRelationMother.setOnCheckedChangeListener(this);
		
		View titleBar = findViewById(R.id.titleBar_manage);
		TextView title = (TextView)titleBar.findViewById(R.id.titlebar_title);
		title.setText("设置与宝贝的关系");
		jsonArray = new JSONArray();
		LinkedHashMap<String,Object> mapObject = new LinkedHashMap<String , Object>();
		DemoApplication demo = DemoApplication.getInstance();
		mapObject.put("deviceid",demo.deviceId);
		jsonArray.put(mapObject);
		count=0;
		// Following mode starts with the account extra as admin and replaces it with the admin
		// from the downloaded device once that message arrives.
		if("hadBond".equals(hadBond)){
			accountname=account;
			//下载设备资料
			DownloadDevRunnable downloadDevRunnable=new DownloadDevRunnable
					(Activity_baby_RelationShip.this,mHandler,
							DemoApplication.getInstance().deviceId);
			EventHandlingPoolUtils
						.newInstance().execute(downloadDevRunnable);
		}else{
			SharedConfig sConfig = new SharedConfig(this);
			SharedPreferences sPreferences = sConfig.GetConfig();
			accountname = sPreferences.getString("UserI", null);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.complete:
			new DialogAtyRelation(this, bRInterface).show();
			break;
		case R.id.baby_mother_btn:
			cbRelationMother.setChecked(true);
			break;
		case R.id.btn_baby_father:
			cbRelationFather.setChecked(true);
			break;
		}
	}
	
	private void setRelationShip() {
		if (relation.length() > 10) {
			ToastUtil.show(this, "您输入的关系太长了，请重输！");
		} else {
			// When following, only the alias is sent.
			if(!"hadBond".equals(hadBond))
			setDevInfo();
			EventHandlingPoolUtils
					.newInstance().execute(runnableUploadAlias);
			// The dialog is created after the runnables start, but their results are queued to
			// mHandler on this same main thread and handled only after this method returns, so
			// mProgressDialog is set by then.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("正在设置您与宝贝的关系...");
			mProgressDialog.show();
		}
	}
	
	private void setDevInfo() {
		Device.Builder builder = new Device.Builder(this, DemoApplication.getInstance().deviceId);
		// kidName is only filled from a download, which runs only in following mode, so in binding
		// mode it takes this default.
		if("".equals(kidName)||null==kidName){
			kidName="宝贝";
		}
		device = builder.qrCode(qr_code).simCode(simCode)
				.admin(accountname).nameOfKid(kidName).build();
		EventHandlingPoolUtils
				.newInstance().execute(new UploadDevInfoRunnable(
						getApplicationContext(), device, true,
						mHandler));
		// 储存simCode
		FilePreferenceStoreUtil preStore = FilePreferenceStoreUtil.getInstance(getBaseContext());
		// Saves the SIM code under the device id right away, before the upload result is known.
		preStore.StoreDeviceSimCode(DemoApplication.getInstance().deviceId, simCode);
	}


	Runnable runnableUploadAlias= new Runnable() {
		
		@Override
		public void run() {

			// 同步提交alias至server
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("id", DemoApplication.getInstance().deviceId);
			params.put("alias", relation);
			CSSResult<Integer, String> result = HttpUtils.newInstance(getBaseContext()).sendAlias(params);
			if(result.getStatus() == HttpURLConnection.HTTP_OK){
				mHandler.sendEmptyMessage(3);
			}else{
				mHandler.sendEmptyMessage(4);
			}
		}
	};
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ToastUtil.show(this, "请输入您与宝贝的关系");
			break;
		}
		// Back only shows a prompt toast here; the key event is reported as not consumed.
		return false;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checking a box uploads; the boxes are not cleared against each other here, so both
		// can end up checked.
		if(isChecked){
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
	
	/**
	 * Callback through which DialogAtyRelation hands back a typed relation;
	 * Activity_ManageBaby_RelationShip implements it too.
	 */
	public interface BabyRelationInterface {
		void onRelationSet(String relationShip);
	}
	
	BabyRelationInterface bRInterface = new BabyRelationInterface() {
		@Override
		public void onRelationSet(String relationShip) {
			relationShip(relationShip);
		}
	};

}
