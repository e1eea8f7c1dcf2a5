/*
 * Sends a follow request for a scanned code and, on success, opens the screen where the
 * verification code is entered. The code arrives in the "qr_code" extra. Tapping next runs
 * MyAsyncTask: doInBackground calls follow_req and reduces the result to the response body or to
 * the markers "-1" and "400", and onPostExecute turns the markers into toasts or parses the body.
 * A JSON "state" of "0" passes id, account and the code to Activity_InputVerifyNumber and closes
 * this screen.
 */
package com.example.kidproject;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.custom.util.HttpUtils;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_InputVerifyMessage extends Activity {

	private String strBarCode;
	
	private String message;
	private boolean noDevice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity__input_verify_message);
		Slidr.attach(this, 0, 0);
        initIntent();
		// Used both for the request and as the next screen's "code" extra.
		strBarCode = getIntent().getStringExtra("qr_code");
		
		RelativeLayout btn = (RelativeLayout) findViewById(R.id.rl_next);
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Each tap starts a new task.
				new MyAsyncTask().execute();
				
			}
		});
		
		findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initIntent() {
		// Defaults to true when the intent has no "nodevice" extra.
		noDevice = getIntent().getBooleanExtra("nodevice", true);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity__input_verify_message, menu);
		return true;
	}
	class MyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> dict=new HashMap<String, String>();
			dict.put("code", strBarCode);
		
			CSSResult<Integer, String> followApply = HttpUtils.newInstance(Activity_InputVerifyMessage.this).follow_req(strBarCode);
			
			Log.e("followApply.getStatus() ", "followApply  "+followApply.getStatus()+" "+ followApply.getResp());
			// Status -1 is kept apart from other failures so onPostExecute can show a network
			// error instead of a send failure; a 500, for example, maps to "400".
			if(followApply.getStatus()==HttpURLConnection.HTTP_OK){
				return followApply.getResp();
			}else if(followApply.getStatus()==-1){
				return "-1";
			}else{
				return "400";
			}
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if("-1".equals(result)){
				Toast.makeText(Activity_InputVerifyMessage.this, "网络连接错误，请检查网络连接", Toast.LENGTH_SHORT).show();
			}else if("400".equals(result)){
				Toast.makeText(Activity_InputVerifyMessage.this, "信息发送失败请重新发送", Toast.LENGTH_SHORT).show();
			}else{
			try {
				// A state other than "0", or a body that is not JSON, leaves the screen as it is
				// and shows no message.
				JSONObject json=new JSONObject(result);
				String state = json.optString("state");
				// 0:成功
				if("0".equals(state)){
					Intent intent =new Intent(getApplicationContext(), Activity_InputVerifyNumber.class);
					 String id = json.optString("id");
					 String account = json.optString("account");
					intent.putExtra("id", id);
					intent.putExtra("account", account);
					intent.putExtra("code", strBarCode);
					
					startActivity(intent);
					// This screen closes once the next one starts, so pressing back there does not
					// return here.
					finish();
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		}

	}
}
