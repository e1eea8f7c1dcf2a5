/*
 * Wraps an AlertDialog that is shown as soon as it is constructed and then filled with a custom
 * layout holding a title, a message and up to two tappable button areas. Callers construct it,
 * then call the setters; the dialog is already on screen, so each setter changes the visible views
 * directly. Nothing in the class closes the dialog on a button tap; the supplied listeners or the
 * caller must call dismiss().
 */
package com.example.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kidproject.R;

public class AlertDialog_Message {

	Context context;
	AlertDialog ad;

	TextView titleView;
	TextView messageView;
	LinearLayout buttonLayout;
	
	private RelativeLayout pos;
	private RelativeLayout nag;
	private View mid;
	private TextView tvPos;
	private TextView tvNag;
	
	/**
	 * Set true in the constructor and cleared only by dismiss(), so isShowing() reflects calls
	 * made through this class rather than asking the AlertDialog itself.
	 */
	private boolean isShow;
	
	public AlertDialog_Message(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// By default a touch outside the dialog does not cancel it; setCanceledOnTouchOutside can
		// change this later.
		ad.setCanceledOnTouchOutside(false);
		// The dialog is shown before its window content is replaced, and every later findViewById
		// reads from the custom layout installed on that window.
		ad.show();
		isShow = true;
		Window window = ad.getWindow();
		window.setContentView(R.layout.layout_customer_alertdialog1);
		titleView = (TextView) window.findViewById(R.id.title);
		messageView = (TextView) window.findViewById(R.id.message);
		mid = window.findViewById(R.id.mid);

		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
		tvPos = (TextView) window.findViewById(R.id.tv_pos);
		tvNag = (TextView) window.findViewById(R.id.tv_nag);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	/**
	 * The int overloads pass a string resource id to TextView.setText(int) instead of literal
	 * text.
	 */
	public void setTitle(int title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
	
	public void setMessage(int message) {
		messageView.setText(message);
	}
	
	public void setCanceledOnTouchOutside(boolean isCancel){
		ad.setCanceledOnTouchOutside(isCancel);
	}
	
	/**
	 * The listener goes on the whole RelativeLayout, not on tvPos, so a tap anywhere in the area
	 * triggers it.
	 */
	public void setPositiveButton(String text, final View.OnClickListener listener) {
		pos.setVisibility(View.VISIBLE);
		tvPos.setText(text);
		pos.setOnClickListener(listener);
	}
	
	public void setPositiveButton(int text, final View.OnClickListener listener) {
		pos.setVisibility(View.VISIBLE);
		tvPos.setText(text);
		pos.setOnClickListener(listener);
	}

	public void setNegativeButton(String text,final View.OnClickListener listener) {
		// The divider view mid is made visible only together with the negative button, so a dialog
		// with just a positive button shows no divider.
		mid.setVisibility(View.VISIBLE);
		nag.setVisibility(View.VISIBLE);
		tvNag.setText(text);
		nag.setOnClickListener(listener);
	}
	
	public void setNegativeButton(int text,final View.OnClickListener listener) {
		mid.setVisibility(View.VISIBLE);
		nag.setVisibility(View.VISIBLE);
		tvNag.setText(text);
		nag.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
		isShow = false;
	}
	
	public boolean isShowing(){
		return isShow;
	}
	
	public void setOnCancelListener(
			DialogInterface.OnCancelListener onCancelListener) {
		ad.setOnCancelListener(onCancelListener);
	}

}
