package com.example.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.kidproject.R;

/**
 * Wraps an AlertDialog with a title and a 24-hour time picker. The dialog is already showing once
 * the constructor returns.
 */
public class AlertDialog_TimeSelect {

	AlertDialog ad;

	private TextView titleView;
	private TimePicker timePicker;
	private RelativeLayout pos;
	private RelativeLayout nag;

	public AlertDialog_TimeSelect(Context context) {
		ad = new AlertDialog.Builder(context).create();
		// The content is set after show(), and the lookups below read from it.
		ad.show();
		Window window = ad.getWindow();
		// Replacing the window content drops the AlertDialog's own title and buttons, so only this
		// layout shows.
		window.setContentView(R.layout.dialog_show_time_select);
		titleView = (TextView) window.findViewById(R.id.title);
		timePicker = (TimePicker) window.findViewById(R.id.timePicker1);
		// Without 24-hour view the picker would show AM/PM; getCurrentHour reports the hour of day
		// in either case.
		timePicker.setIs24HourView(true);
		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/** Hour of day, 0 to 23. */
	public int getHour() {
		return timePicker.getCurrentHour();
	}

	public int getMinute() {
		return timePicker.getCurrentMinute();
	}

	/**
	 * The text argument is ignored; the button keeps the layout's label.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		pos.setOnClickListener(listener);
	}

	/**
	 * The text is ignored here too. Neither button closes the dialog by itself, so the listener
	 * must call dismiss.
	 */
	public void setNegativeButton(String text, View.OnClickListener listener) {
		nag.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}

}
