/*
 * Shows an AlertDialog at once with a layout that displays a user name, a verification message and
 * a number, each filled through its own setter. The caller attaches listeners to the confirm and
 * cancel areas and closes the dialog with dismiss(), since a tap does not close it by itself.
 */
package com.example.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kidproject.R;

/** 
 * 自定义dialog，显示用户名、验证信息和验证码，带确定取消按钮
 */
public class AlertDialog_Show_Follow_Message {

	Context context;
	AlertDialog ad;
	
	TextView titleView;
	TextView messageView;
	LinearLayout buttonLayout;
	
	private RelativeLayout pos;
	private RelativeLayout nag;
	private TextView userName;
	private TextView verify_message;
	private TextView random_num;
	private DisplayMetrics metrics;
	
	public AlertDialog_Show_Follow_Message(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// Showing comes first; setContentView and the lookups below work on the window of the
		// shown dialog.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_show_follow_message);
		
		userName = (TextView)window.findViewById(R.id.tv_username);
		verify_message = (TextView)window.findViewById(R.id.tv_verify_message);
		random_num = (TextView)window.findViewById(R.id.tv_random_num);
		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
		metrics = context.getResources().getDisplayMetrics();

	}

	public void setUserName(String name) {
		userName.setText(name);
	}
	
	public void setVerifyMsg(String message){
		verify_message.setText(message);
	}
	
	/**
	 * Writes the given string into random_num exactly as passed, with no formatting.
	 */
	public void setNandomNumber(String number){
		random_num.setText(number);
	}

	/**
	 * The listener is attached to the whole RelativeLayout area, so a tap anywhere in it triggers
	 * it.
	 */
	public void setPositiveButton(String text, final View.OnClickListener listener) {
		pos.setOnClickListener(listener);
	}
	public void setNegativeButton(String text,final View.OnClickListener listener) {
		nag.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}

}
