/*
 * Shows an AlertDialog with an account name, an EditText for a verification number and confirm and
 * cancel areas, and raises the soft keyboard for that field straight away. The caller attaches the
 * button listeners, reads the typed value through getVerifyNum and closes the dialog with
 * dismiss().
 */
package com.example.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kidproject.R;

/** 
 * 自定义dialog，输入验证码，带确定取消按钮
 */
public class AlertDialog_Show_Input_Verify {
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
	private EditText input_verify_num;
	
	public AlertDialog_Show_Input_Verify(Context context) {
		super();
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_show_input_verify_num);
		// AlertDialog can set FLAG_ALT_FOCUSABLE_IM; clearing it lets the EditText in the custom
		// layout take keyboard input.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		userName = (TextView)window.findViewById(R.id.tv_username);
		input_verify_num = (EditText)window.findViewById(R.id.editText1);
		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
		metrics = context.getResources().getDisplayMetrics();
		
		ShowKeyboard(input_verify_num);
	}
	
	public void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	
	
	public void setUserName(String name) {
		// Only the exact empty string is replaced by the placeholder text; a name made only of
		// spaces is shown as it is.
		if("".equals(name)){
			userName.setText("主账号未设置昵称");
		}else{
			userName.setText(name);
		}
	}
	
	public String getVerifyNum(){
		// Returns the current raw text on every call, untrimmed and possibly empty.
		return input_verify_num.getText().toString();
	}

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
