/*
 * Shows an AlertDialog at construction with a layout offering two tappable areas, one for a
 * 24-hour and one for a 12-hour time format. The caller highlights the current format with setUI
 * and attaches a listener to each area through the two button setters. setTitle and setMessage
 * also make their views visible. A choice does not close the dialog; the caller calls dismiss().
 */
package com.example.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kidproject.R;

public class AlertDialog_SelectTimeFormat {

	Context context;
	AlertDialog ad;

	TextView titleView;
	TextView messageView;
	LinearLayout buttonLayout;

	private RelativeLayout rl_24hour;
	private RelativeLayout rl_12hour;
	private TextView tv_24Hour;
	private TextView tv_12Hour;
	
	public AlertDialog_SelectTimeFormat(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// The dialog must be shown before setContentView, because the custom layout and every
		// findViewById below work on the window of the shown dialog.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.layout_customer_alertdialog);
		titleView = (TextView) window.findViewById(R.id.title);
		messageView = (TextView) window.findViewById(R.id.message);
		
		rl_24hour = (RelativeLayout) window.findViewById(R.id.rl_24hour);
		rl_12hour = (RelativeLayout) window.findViewById(R.id.rl_12hour);
		tv_24Hour = (TextView) window.findViewById(R.id.tv_24hour);
		tv_12Hour = (TextView) window.findViewById(R.id.tv_12hour);
	}

	public void setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only the exact strings "12小时制" and "24小时制" change colors; any other value leaves both areas
	 * as the layout draws them, and a null argument throws at equals. Example: "24小时制" paints
	 * rl_24hour blue with white tv_24Hour text, and rl_12hour white with blue tv_12Hour text.
	 */
	public void setUI(String timeFormat){
		Log.e("当前时间", timeFormat);
		if(timeFormat.equals("12小时制")){
			rl_24hour.setBackgroundColor(context.getResources().getColor(R.color.white));
			tv_24Hour.setTextColor(context.getResources().getColor(R.color.blue));
			rl_12hour.setBackgroundColor(context.getResources().getColor(R.color.blue));
			tv_12Hour.setTextColor(context.getResources().getColor(R.color.white));
		}else if(timeFormat.equals("24小时制")){
			rl_24hour.setBackgroundColor(context.getResources().getColor(R.color.blue));
			tv_24Hour.setTextColor(context.getResources().getColor(R.color.white));
			rl_12hour.setBackgroundColor(context.getResources().getColor(R.color.white));
			tv_12Hour.setTextColor(context.getResources().getColor(R.color.blue));
		}
	}

	/**
	 * Attaches the listener to the 24-hour area.
	 */
	public void setPositiveButton(String text,final View.OnClickListener listener) {
		rl_24hour.setOnClickListener(listener);
	}

	/**
	 * Attaches the listener to the 12-hour area.
	 */
	public void setNegativeButton(String text, final View.OnClickListener listener) {
		rl_12hour.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}

	
}
