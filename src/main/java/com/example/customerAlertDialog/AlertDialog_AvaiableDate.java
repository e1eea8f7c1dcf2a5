/*
 * Shows a day-of-week picker inside an AlertDialog. It has seven day checkboxes and two group
 * boxes: one covers the first five days and one the last two. Clicking a group box sets or clears
 * its days, and clicking any day recomputes both group boxes, so groups and days stay in step both
 * ways. Callers can preload days by index with setChecked, read the picks back as a string with
 * getSelected, and attach listeners to the two button areas.
 */
package com.example.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kidproject.R;

import java.util.ArrayList;

public class AlertDialog_AvaiableDate implements
		android.view.View.OnClickListener {

	Context context;
	AlertDialog ad;

	TextView titleView;
	TextView messageView;

	LinearLayout buttonLayout;


	private CheckBox mon;
	private CheckBox tue;
	private CheckBox wed;
	private CheckBox thu;
	private CheckBox fri;
	private CheckBox sat;
	private CheckBox sun;
	private CheckBox weekday;
	private CheckBox workday;

	private RelativeLayout pos;
	private RelativeLayout nag;

	public AlertDialog_AvaiableDate(Context context) {
		this.context = context;
		// show() comes before setContentView so that the custom layout replaces the content
		// AlertDialog installs when it is first created. Set before show(), it would be
		// overwritten.
		ad = new AlertDialog.Builder(context).create();

		ad.show();
		Window window = ad.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.dialog_aviable_date);

		titleView = (TextView) window.findViewById(R.id.title);

		initCheckBox(window);

		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);

	}

	private void initCheckBox(Window window) {
		mon = (CheckBox) window.findViewById(R.id.cb_xingqi1);
		tue = (CheckBox) window.findViewById(R.id.cb_xingqi2);
		wed = (CheckBox) window.findViewById(R.id.cb_xingqi3);
		thu = (CheckBox) window.findViewById(R.id.cb_xingqi4);
		fri = (CheckBox) window.findViewById(R.id.cb_xingqi5);
		sat = (CheckBox) window.findViewById(R.id.cb_xingqi6);
		sun = (CheckBox) window.findViewById(R.id.cb_xingqi7);
		weekday = (CheckBox) window.findViewById(R.id.cb_weekday);
		workday = (CheckBox) window.findViewById(R.id.cb_workday);
		// Holds the day boxes in order, index 0 for mon through 6 for sun. The group handlers
		// depend on the split between indices 0-4 and 5-6.
		list = new CheckBox[] { mon, tue, wed, thu, fri, sat, sun };
		for(int i=0;i<list.length;i++){
			// All seven day boxes share this class's onClick, which recomputes both group boxes
			// after each toggle.
			list[i].setOnClickListener(this);
		}

		workday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the group box's new state to indices 0-4, so unchecking it clears all
				// five even if only some were checked.
				if (workday.isChecked()) {
					for (int i = 0; i < 5; i++) {
						list[i].setChecked(true);
					}
				} else {
					for (int i = 0; i < 5; i++) {
						list[i].setChecked(false);
					}
				}
			}
		});
		weekday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (weekday.isChecked()) {
					// Same as above for indices 5 and 6 only.
					for (int i = 5; i < list.length; i++) {
						list[i].setChecked(true);
					}
				} else {
					for (int i = 5; i < list.length; i++) {
						list[i].setChecked(false);
					}
				}
			}
		});
	}

	/**
	 * Appends one character per checked day in fixed order from mon to sun, whatever the click
	 * order. For example, fri and mon checked gives mon's character first. With nothing checked it
	 * returns an empty string.
	 */
	public String getSelected() {

		StringBuffer sb = new StringBuffer();

		if (mon.isChecked()) {

			sb.append("一");
		}
		if (tue.isChecked()) {

			sb.append("二");
		}
		if (wed.isChecked()) {

			sb.append("三");
		}
		if (thu.isChecked()) {

			sb.append("四");
		}
		if (fri.isChecked()) {

			sb.append("五");
		}
		if (sat.isChecked()) {

			sb.append("六");
		}
		if (sun.isChecked()) {

			sb.append("日");
		}
		return sb.toString();
	}

	/**
	 * Assigned in initCheckBox. Field initializers run before the constructor body, so this null
	 * does not overwrite the array.
	 */
	CheckBox[] list = null;

	/**
	 * Each entry is an index into list; a value outside 0-6 throws ArrayIndexOutOfBoundsException.
	 * Boxes are only checked here and never cleared, so earlier selections remain.
	 */
	public void setChecked(ArrayList<Integer> temp) {
		for (int i = 0; i < temp.size(); i++) {
			list[temp.get(i)].setChecked(true);
		}
		// Seven entries set both group boxes even when some repeat. For example, [0,0,1,2,3,4,5]
		// leaves sun unchecked but still checks weekday.
		if (temp.size() == 7) {
			workday.setChecked(true);
			weekday.setChecked(true);
		}
        if(mon.isChecked()&&tue.isChecked()&&wed.isChecked()&&thu.isChecked()&&fri.isChecked()){
        	workday.setChecked(true);
        }
        if(sat.isChecked()&&sun.isChecked()){
        	weekday.setChecked(true);
        }

	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		pos.setOnClickListener(listener);

	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		nag.setOnClickListener(listener);
	}



	public void dismiss() {
		ad.dismiss();
	}

	/**
	 * Runs after a day box toggles. For each group, one of its two checks applies, so each group
	 * box ends up checked exactly when all of its days are checked.
	 */
	@Override
	public void onClick(View v) {
		if(list[0].isChecked()&&list[1].isChecked()&&list[2].isChecked()&&list[3].isChecked()&&list[4].isChecked()){
			workday.setChecked(true);
		}
		if(list[5].isChecked()&&list[6].isChecked()){
			weekday.setChecked(true);
		}
		if(!list[0].isChecked()||!list[1].isChecked()||!list[2].isChecked()||!list[3].isChecked()||!list[4].isChecked()){
			workday.setChecked(false);
		}
		if(!list[5].isChecked()||!list[6].isChecked()){
			weekday.setChecked(false);
		}
	}
}
