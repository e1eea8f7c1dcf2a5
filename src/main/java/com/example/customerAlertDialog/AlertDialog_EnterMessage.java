/*
 * Shows an AlertDialog with a fixed custom layout whose only hooks are two clickable areas.
 * Callers attach listeners to them and call dismiss when done.
 */
package com.example.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kidproject.R;

public class AlertDialog_EnterMessage {

	Context context;
	AlertDialog ad;
	TextView titleView;
	TextView messageView;

	LinearLayout buttonLayout;

	private RelativeLayout pos;
	private RelativeLayout nag;

	public AlertDialog_EnterMessage(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();

		// Shown before setContentView so the custom layout replaces AlertDialog's default content.
		ad.show();
		Window window = ad.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.dialog_show_enter_message);
		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);

	}

	/**
	 * The listener is bound to the whole RelativeLayout area.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		pos.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		nag.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
