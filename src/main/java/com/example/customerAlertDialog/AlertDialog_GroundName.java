/*
 * Place-name dialog with a text field and six preset entries, each filling the field with a fixed
 * name. One onClick serves all presets by switching on view id. The positive listener is kept in a
 * field as well as bound to pos, so presets can rebind it, and the caller reads the chosen name
 * with getAddress. Two helpers show or hide the soft keyboard for a given view.
 */
package com.example.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kidproject.R;

public class AlertDialog_GroundName implements View.OnClickListener {

	Context context;
	AlertDialog ad;

	TextView titleView;
	private TextView customer_edit;
	TextView messageView;

	LinearLayout buttonLayout;

	private DisplayMetrics metrics;

	private RelativeLayout pos;
	private RelativeLayout nag;
  
	View.OnClickListener listener;

	public AlertDialog_GroundName(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();

		ad.show();
		Window window = ad.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.dialog_ground_name);
		// AlertDialog sets this flag when created without editable content, which would stop the
		// soft keyboard from appearing for the custom text field. Clearing it allows typing.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		LinearLayout ll_home = (LinearLayout) window.findViewById(R.id.home);
		LinearLayout ll_nana_home = (LinearLayout) window
				.findViewById(R.id.nana_home);
		LinearLayout ll_laolao_home = (LinearLayout) window
				.findViewById(R.id.laolao_home);
		LinearLayout ll_school = (LinearLayout) window.findViewById(R.id.school);
		LinearLayout ll_buxi = (LinearLayout) window.findViewById(R.id.buxi);
		LinearLayout ll_teacher = (LinearLayout) window
				.findViewById(R.id.teacher_home);
		customer_edit = (TextView) window.findViewById(R.id.customer_edit);
		// Only a hint, so the field's text stays empty until typed or preset.
		customer_edit.setHint("输入地名(家，学校...)");
		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
		ll_home.setOnClickListener(this);
		ll_nana_home.setOnClickListener(this);
		ll_laolao_home.setOnClickListener(this);
		ll_school.setOnClickListener(this);
		ll_buxi.setOnClickListener(this);
		ll_teacher.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each preset writes its place name into the field. It then rebinds pos to the stored
		// listener, which is null until setListener or setPositiveButton has been called.
		case R.id.home:
			customer_edit.setText("家");
			setPositiveButton(getAddress(), listener);
			break;
		case R.id.nana_home:
			customer_edit.setText("奶奶家");
			setPositiveButton(getAddress(), listener);
			break;
		case R.id.laolao_home:
			customer_edit.setText("姥姥家");
			setPositiveButton(getAddress(), listener);
			break;
		case R.id.school:
			customer_edit.setText("学校");
			setPositiveButton(getAddress(), listener);
			break;
		case R.id.buxi:
			customer_edit.setText("补习班");
			setPositiveButton(getAddress(), listener);
			break;
		case R.id.teacher_home:
			customer_edit.setText("老师家");
			setPositiveButton(getAddress(), listener);
			break;
		default:
			break;
		}

	}

	/**
	 * Hides only when the input method manager reports being active. The token comes from the
	 * view's application window, so any view attached there works.
	 */
	public void HideKeyboard(View v) {
		// 查询从顶层的activity的view获取context
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) v
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	public void ShowKeyboard(View v) {
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) v
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Returns the field's current text, typed or preset. It is an empty string if untouched,
	 * because the hint is not text.
	 */
	public String getAddress() {
		return customer_edit.getText().toString();
	}

	/**
	 * Does the same two steps as setPositiveButton. Either one stores the listener so later preset
	 * taps rebind the same one.
	 */
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
		pos.setOnClickListener(listener);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		this.listener = listener;
		pos.setOnClickListener(listener);
	}

	public void setName(String name) {
		customer_edit.setText(name);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		nag.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
