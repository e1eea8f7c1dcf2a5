/*
 * Takes a phone number, starts APP2SVSrgister's isRegister task for it and routes by the reply
 * that comes back through the handler. onCreate fills the input from the "userNum" entry in the
 * "key" preferences. A click on the submit button starts the task and shows a progress dialog. The
 * handler closes that dialog, then opens SMS_NumActivity or SMS_LogoinActivity with the number, or
 * shows a toast. A click on the question text fades the answer text in or out. onDestroy drops
 * pending handler messages and ends the task.
 */
package com.fenleto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.util.RuleUtil;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class SMS_RandLActivity extends Activity implements View.OnClickListener{
	private EditText edit_nr_number;
	private Button btn_nr_ms;
	/**
	 * Kept so onDestroy can pass the running task to finishTask.
	 */
	private APP2SVSrgister.IsRegisterTask register;
	/**
	 * Trimmed input from the last accepted click, sent later by the handler as the "number" extra.
	 */
	private String nuber;
	private View dialog_wait;
	private final int		isR=0;
	private TextView tvQuePhoneNum;
	private TextView tvAnswerPhoneNum;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_register);
		
		SharedPreferences sharedall =	getSharedPreferences("key", MODE_PRIVATE);
		this.edit_nr_number=(EditText)findViewById(R.id.edit_nr_number);
		this.btn_nr_ms=(Button)findViewById(R.id.btn_nr_ms);
		this.tvQuePhoneNum = (TextView) findViewById(R.id.tv_aty_phone);
		this.tvAnswerPhoneNum = (TextView) findViewById(R.id.tv_aty_phone_answer);
		// Defaults to an empty string, so the field starts empty.
		String userNum=sharedall.getString("userNum", "");
		edit_nr_number.setText(userNum);
		// Puts the cursor after the restored text; for the empty default that is position 0.
		edit_nr_number.setSelection(userNum.length());
		btn_nr_ms.setOnClickListener(this);
		edit_nr_number.setOnClickListener(this);
		tvQuePhoneNum.setOnClickListener(this);
		initTitleBar();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending replies are dropped so the handler does not dismiss dialogs or start activities
		// for a destroyed screen.
		handler.removeCallbacksAndMessages(null);
		if (dialog != null) {
			dialog.dismiss();
		}
		if (register != null) {
			APP2SVSrgister.newInstance(this).finishTask(register);
		}
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitleBar(){
		TextView tvTitle = (TextView) findViewById(R.id.include_nr).findViewById(R.id.titlebar_title);
		tvTitle.setText(R.string.app_name);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btn_nr_ms:
			nuber=edit_nr_number.getText().toString().trim();
			// Only length is checked, after trimming the ends: 10 characters gives the toast, 11
			// or more starts the task.
			if(nuber.length()>=11){
				register=APP2SVSrgister.newInstance(SMS_RandLActivity.this).isRegister(nuber, handler);
				dialog=new ProgressDialog(SMS_RandLActivity.this);
    			dialog.setMessage("提交数据，请稍候...");
    			dialog.show();
    			dialog.setCanceledOnTouchOutside(false);
			}else{
				ToastUtil.show(SMS_RandLActivity.this, "您输入的号码少于11位");
			}
			
			break;
			
			case R.id.tv_aty_phone:
			// isShown decides the direction, so each click reverses the last state.
			if(tvAnswerPhoneNum.isShown()) {
				animateTvAnswer(tvAnswerPhoneNum, true);
			} else {
				animateTvAnswer(tvAnswerPhoneNum, false);
				tvAnswerPhoneNum.setVisibility(View.VISIBLE);
			}
			break;
		 }
	}
	
	/**
	 * isShow means the view is currently visible. Visible views fade from alpha 1 to 0 over 500
	 * ms. Hidden ones fade from 0 to 1.
	 */
	private void animateTvAnswer(final View view, boolean isShow) {
		if(!isShow) {	// 当前隐藏
			ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(500).start();
		} else {
			ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
			oa.setDuration(500);
			// GONE is set only after the fade ends, so the fade-out stays visible.
			oa.addListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					view.setVisibility(View.GONE);
				}
			});
			oa.start();
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("sms_r", "msg:"+msg.arg1);
			
			// 结果格式为 "<状态码>l<注册状态>"
			String[] result=((String) msg.obj).split("l");
			if(result.length==2){
				String status=result[0];
				String registerState=result[1];
				//关闭加载
				dialog.dismiss();
					// Status 200 routes by state: 0 opens SMS_NumActivity, 2 opens
					// SMS_LogoinActivity, and both finish this screen. State 1 shows a toast, and
					// other states do nothing further. Status 400 and any other status show
					// different toasts.
					if("200".equals(status)){
						if("0".equals(registerState)){
							Intent intent=new Intent(SMS_RandLActivity.this, SMS_NumActivity.class);
							intent.putExtra("number", nuber);
							startActivity(intent);
							finish();
						}else if("1".equals(registerState)){
							ToastUtil.show(SMS_RandLActivity.this.getBaseContext(), "请确认您输入的帐号是否为有效的手机号码");
						}else if("2".equals(registerState)){
							Intent intent=new Intent(SMS_RandLActivity.this, SMS_LogoinActivity.class);
							intent.putExtra("number", nuber);
							startActivity(intent);
							finish();
						}
					}else if("400".equals(status)){
						ToastUtil.show(SMS_RandLActivity.this.getBaseContext(), "服务器链接繁忙，请稍候再试");
					}else{
						ToastUtil.show(SMS_RandLActivity.this.getBaseContext(), "网络异常");
					}
			    }
			else {
				ToastUtil.show(SMS_RandLActivity.this.getBaseContext(),"手机服务异常");
				dialog.dismiss();
			}
			}
		};
	private boolean checkNumber(String num){
		return RuleUtil.isphone(num);
	}
}
