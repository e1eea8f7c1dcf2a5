/*
 * Checks the four-character verification code that lets an account follow a device, and limits
 * resends with a countdown. initIntent reads the id, account, code and simcode extras and shows
 * the account's number in the prompt. The confirm button runs SendVerifyNum under a progress
 * dialog that cannot be cancelled. The resend button repeats follow_req and restarts the
 * countdown. When the returned "state" is "0", the device id is stored for the app and for the
 * current user, the device list is requested, two activities close, and Activity_baby_RelationShip
 * opens. Fo_Lsper is a Parcelable holding three strings.
 */
package com.example.kidproject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;
import com.zendatro.oauth.MiscUtil;
import com.r0adkll.slidr.Slidr;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_InputVerifyNumber extends Activity {
	private Button resendButton;
	private TextView promptText;
	private String id;
	private String account;
	private String verifyNum;
	private String qrCode;
	private String simCode;//sim卡号
	private ProgressDialog mProgressDialog;
	/**
	 * Seconds left in the resend countdown; every scheduled tick of setResendButton shares it, and
	 * it resets to 120 when it reaches zero.
	 */
	int currentTime=120;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_verification_code);
		
		initIntent();
		initTitle();
		initView();
		Slidr.attach(this, 0, 0);
		
	}

	private void initIntent() {
		id = getIntent().getStringExtra("id");
		account = getIntent().getStringExtra("account");
		qrCode = getIntent().getStringExtra("code");
		simCode = getIntent().getStringExtra("simcode");
		promptText = (TextView) findViewById(R.id.textView2);
		promptText.setText("请向管理员（"+MiscUtil.getNumber(account)+"）索取验证码：");
	}

	private void initView() {
		final EditText codeInput = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						verifyNum = codeInput.getText().toString();
						// The trimmed input must be exactly four characters long, so "123" only
						// shows the toast; any characters count, not only digits.
						if (verifyNum.trim().length() == 4) {
							// The dialog cannot be cancelled, so the user cannot resubmit while
							// the task runs; every branch of SendVerifyNum.onPostExecute dismisses
							// it.
							mProgressDialog = new ProgressDialog(Activity_InputVerifyNumber.this);
							mProgressDialog.setCancelable(false);
							mProgressDialog.setMessage("验证码确认中...");
							mProgressDialog.show();
							new SendVerifyNum().execute();
						} else{
							ToastUtil.show(Activity_InputVerifyNumber.this,"验证码必须为四位数！");
						}
					}
				});
		
		resendButton = (Button) findViewById(R.id.button2);
		// Called once here, so resend stays locked for a full countdown after the screen opens.
		setResendButton();
		resendButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {

						new AsyncTask<String, Void, String>(){

							@Override
							protected String doInBackground(String... params) {
								String value=null;
								// The same follow_req as on the previous screen, using the code
								// passed on as "code".
								CSSResult<Integer, String> followApply = HttpUtils.newInstance(Activity_InputVerifyNumber.this).follow_req(qrCode);
								Log.e("followApply ", followApply.getStatus()+"   "+followApply.getResp());
								if(followApply.getStatus()==HttpURLConnection.HTTP_OK){
									// If a 200 body is not JSON, value stays null and
									// onPostExecute falls through to the generic failure toast.
									try {
										JSONObject json=new JSONObject(followApply.getResp());
										String state = json.optString("state");
										// 0:成功
										if("0".equals(state)){
											value= "ok";
										}else{
											value= "false";
										}
											
									} catch (JSONException e) {
										e.printStackTrace();
									}										
								}else if(followApply.getStatus()==-1){
									value= "-1";
								}else if(followApply.getStatus()==HttpURLConnection.HTTP_BAD_REQUEST){
									value= "400";
								}
								// Statuses other than 200, -1 and 400 also return null.
								return value;
							}
							
							@Override
							protected void onPostExecute(String result) {
								if("ok".equals(result)){
									// Only a successful resend restarts the countdown; "false"
									// shows nothing and leaves the button enabled.
									setResendButton();
									ToastUtil.show(getApplicationContext(),"点击重发成功");
								}else if("false".equals(result)){
									
								}else if("-1".equals(result)){
									Toast.makeText(getApplicationContext(), "网络链接错误请检查网络连接", Toast.LENGTH_SHORT).show();
								}else if("400".equals(result)){
									ToastUtil.show(getApplicationContext(),"点击重发失败,请重试!");
								}else{
									ToastUtil.show(getApplicationContext(),"点击重发失败,请重试!");
								}
							};
						}.execute();
						
						
						
					}
				});
	}
	
	private void setResendButton() {
		resendButton.setEnabled(false);
		// Countdown trace: after 1 s the label shows "120秒" and currentTime becomes 119. Each
		// later second shows one less, so the 120th tick shows "1秒" and sets 0, and the 121st
		// re-enables the button with "重新获取" and resets to 120.
		resendButton.postDelayed(new Runnable() {
			
			public void run() {
				if (currentTime == 0) {
					resendButton.setEnabled(true);
					currentTime = 120;
					resendButton.setText("重新获取");
				} else {
					resendButton.setText(currentTime+"秒");
					resendButton.postDelayed(this, 1000);
					currentTime--;
				}
			}
		}, 1000);
	}
	
	private void setDeviceid(String deviceid){
		// Puts the id on the application object and also stores it under the logged-in username.
		DemoApplication.getInstance().deviceId = deviceid;
		Log.e("DemoApplication.getInstance().deviceId ", "id "+DemoApplication.getInstance().deviceId);
		String username = FilePreferenceStoreUtil.getInstance(
				getBaseContext()).getUsername();
		FilePreferenceStoreUtil.getInstance(getBaseContext())
				.storeCurrentDeviceId(username,deviceid);
	}
	
	class SendVerifyNum extends AsyncTask<String, Void, String>{
		
		String code;
		@Override
		protected String doInBackground(String... params) {
			CSSResult<Integer, String> result = HttpUtils
					.newInstance(getApplicationContext()).check_val_code(id, account,
							verifyNum);
			// Same reduction as the follow request: the body on 200, "-1" for status -1, "400" for
			// any other status.
			if (result.getStatus() == HttpURLConnection.HTTP_OK) {
				return result.getResp();
			} else if (result.getStatus() == -1) {
				return "-1";
			} else {
				return "400";
			}
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("-1".equals(result)) {
				Toast.makeText(getApplicationContext(), "网络链接错误请检查网络连接",
						Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			} else if ("400".equals(result)) {
				Toast.makeText(getApplicationContext(), "发送验证码失败，请重新发送",
						Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			} else {
			try {
				JSONObject json =new JSONObject(result);
				String state = json.optString("state");
				// "0" means the code was accepted and "5" means it was wrong; any other state just
				// closes the dialog without a message.
				if("0".equals(state)){
					// setDeviceid is skipped when the intent carried no id.
					if(null!=id){
						setDeviceid(id);
					}
					ToastUtil.show(Activity_InputVerifyNumber.this,"关注成功");
					HttpUtils.newInstance(getBaseContext()).deviceList();
					// Closes the activity referenced by StartAddNewDevice.instance, so neither it
					// nor this screen remains once the relationship screen opens.
					StartAddNewDevice.instance.finish();
					mProgressDialog.dismiss();
					Intent intent =new Intent(Activity_InputVerifyNumber.this, Activity_baby_RelationShip.class);
					intent.putExtra("simcode", simCode);
					intent.putExtra("hadBond", "hadBond");
					intent.putExtra("account", account);
					startActivity(intent);
					finish();				
				}else if("5".equals(state)){
					ToastUtil.show(Activity_InputVerifyNumber.this, "验证码输入错误");
					mProgressDialog.dismiss();
				}else{
					mProgressDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mProgressDialog.dismiss();
			}
			}
		}
	}
	
	private void initTitle(){
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("验证码输入");
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity__input_verify_number, menu);
		return true;
	}
	
	public static class Fo_Lsper implements Parcelable {
		String deviceID;
		String alias;
		String by;

		public Fo_Lsper(String deviceID, String alias, String by) {
			this.deviceID = deviceID;
			this.alias = alias;
			this.by = by;
		}

		
		/**
		 * Reads the fields in the same order writeToParcel writes them; changing one order without
		 * the other swaps the values.
		 */
		private Fo_Lsper(Parcel in) {
			this.deviceID = in.readString();
			this.alias = in.readString();
			this.by = in.readString();
		}
		@Override
		public String toString() {
			return "Fo_Lsper [deviceID=" + deviceID + ", alias=" + alias
					+ ", by=" + by + "]";
		}

		public int describeContents() {
			// Zero flags that the parcel holds no file descriptors.
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeString(deviceID);
			out.writeString(alias);
			out.writeString(by);
		}

		/**
		 * Android uses CREATOR to rebuild instances from a Parcel; newArray supplies a typed array
		 * of the requested size.
		 */
		public static final Parcelable.Creator<Fo_Lsper> CREATOR = new Parcelable.Creator<Fo_Lsper>() {

			public Fo_Lsper createFromParcel(Parcel in) {
				return new Fo_Lsper(in);
			}

			public Fo_Lsper[] newArray(int size) {
				return new Fo_Lsper[size];
			}
		};
	}
	 ArrayList<Fo_Lsper> foLsperList = new ArrayList<Fo_Lsper>();
}
