/*
 * Runs a two-step dialog in one window: a message panel with confirm and cancel areas, then an
 * input panel with an EditText and its own confirm and cancel areas. The class handles its own
 * clicks: confirming the message panel hides it and reveals the input panel, and either cancel
 * area dismisses the dialog. The input panel's confirm area is the only one left to the caller,
 * through setPositiveButton. The soft keyboard is requested for the EditText as soon as the views
 * are found.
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

public class AlertDialog_ShowAllowMessage implements android.view.View.OnClickListener {

	Context context;
	AlertDialog ad;
	
	TextView titleView;
	TextView messageView;
	LinearLayout buttonLayout;
	
	private RelativeLayout pos_m,pos_in;
	private RelativeLayout nag_m,nag_in;
	private LinearLayout input;
	private LinearLayout message;
	private Window window;
	private EditText enterMessage;
	
	public AlertDialog_ShowAllowMessage(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.show();
		window = ad.getWindow();
		window.setContentView(R.layout.dialog_show_isallow_follow);
		// AlertDialog can set FLAG_ALT_FOCUSABLE_IM on its window; clearing it lets the EditText
		// from the custom layout receive the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		initView();
		
		ShowKeyboard(enterMessage);
	}

	/**
	 * Must run after setContentView, because findView reads from the window field. It registers
	 * this class on three areas but not on pos_in, which belongs to setPositiveButton.
	 */
	private void initView(){
		input = (LinearLayout)findView(R.id.linearLayout1);
		message = (LinearLayout)findView(R.id.linearLayout2);
		titleView = (TextView)findView(R.id.title);
		enterMessage = (EditText)findView(R.id.enter_code);
		
		pos_m = (RelativeLayout)findView(R.id.rl_pos_message);
		nag_m = (RelativeLayout)findView(R.id.rl_nag_message);
		pos_in = (RelativeLayout)findView(R.id.rl_pos_input);
		nag_in = (RelativeLayout)findView(R.id.rl_nag_input);
		
		nag_in.setOnClickListener(this);
		nag_m.setOnClickListener(this);
		pos_m.setOnClickListener(this);
				
	}
	
	
	public void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is active, using the window token of the
		// given view.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	public void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	
	public void setPositiveButton(String text, final View.OnClickListener listener) {
		pos_in.setOnClickListener(listener);
	}
	
	/**
	 * Returns Object, so each caller casts the result; it is valid only after the constructor has
	 * assigned window.
	 */
	public Object findView(final int viewId) {
		return window.findViewById(viewId);
	}

	public void dismiss() {
		ad.dismiss();
	}

	@Override
	public void onClick(View v) {

		// pos_in never gets this listener, so it needs no case here.
		switch(v.getId()){
		
		case R.id.rl_pos_message:
			message.setVisibility(View.GONE);
			input.setVisibility(View.VISIBLE);
			break;
			
		// Both cancel areas, on either panel, close the whole dialog.
		case R.id.rl_nag_input:
		case R.id.rl_nag_message:
			dismiss();
			break;
			
		}
		
	}

}
