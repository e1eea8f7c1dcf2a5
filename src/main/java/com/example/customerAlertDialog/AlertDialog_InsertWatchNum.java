/*
 * Input dialog for a number typed into an EditText, with a title and two labelled button areas.
 * The constructor blocks cancel on outside touch, shows the dialog, installs the layout, enables
 * keyboard input and requests the keyboard at once. dismiss hides the keyboard before closing so
 * it does not outlast the dialog. getInserNum returns the raw text.
 */
package com.example.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kidproject.R;

public class AlertDialog_InsertWatchNum {

	Context context;
	AlertDialog ad;
	TextView titleView;

	/**
	 * 按钮
	 */
	LinearLayout buttonLayout;
	/**
	 * 确定按钮
	 */
	private RelativeLayout pos;
	/**
	 * 取消按钮
	 */
	private RelativeLayout nag;

	/**
	 * 输入框
	 */
	private EditText etWatchNum;
	
	private TextView tvPos;
	private TextView tvNag;

	public AlertDialog_InsertWatchNum(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// Set before show(); setCanceledOnTouchOutside can change it later.
		ad.setCanceledOnTouchOutside(false);
		ad.show();
		Window window = ad.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.layout_insert_watch_num);
		// AlertDialog sets this flag when created without editable content, which would block the
		// keyboard for et_watch_num.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		titleView = (TextView) window.findViewById(R.id.title);
		etWatchNum = (EditText)window.findViewById(R.id.et_watch_num);
		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
		tvPos = (TextView) window.findViewById(R.id.tv_pos);
		tvNag = (TextView) window.findViewById(R.id.tv_nag);
		// SHOW_FORCED keeps the keyboard up until hidden explicitly, which dismiss does.
		ShowKeyboard(etWatchNum);
	}

	public void ShowKeyboard(View v) {
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) v
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * 设置标题文字
	 * 
	 */
	public void setTitle(String title) {
		titleView.setText(title);

	}

	public void setTitle(int title) {
		titleView.setText(title);

	}

	public void setCanceledOnTouchOutside(boolean isCancel) {
		ad.setCanceledOnTouchOutside(isCancel);
	}
	/**
	 * 获取输入框的值
	 * @return 输入框值
	 */
	public String getInserNum(){
		// Returned as typed, with no trimming or numeric check. It is an empty string if nothing
		// was entered.
		return etWatchNum.getText().toString();
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		tvPos.setText(text);
		pos.setOnClickListener(listener);
	}

	public void setPositiveButton(int text, View.OnClickListener listener) {
		tvPos.setText(text);
		pos.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		tvNag.setText(text);
		nag.setOnClickListener(listener);
	}

	public void setNegativeButton(int text, View.OnClickListener listener) {
		tvNag.setText(text);
		nag.setOnClickListener(listener);
	}

	// 将提示框取消
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token is read while the field is still attached, before ad.dismiss() removes
		// the window.
		imm.hideSoftInputFromWindow(etWatchNum.getWindowToken(), 0);
		ad.dismiss();
	}

}
