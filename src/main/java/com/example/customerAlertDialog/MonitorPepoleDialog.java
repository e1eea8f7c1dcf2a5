/*
 * Lets the user pick how they relate to the child, either from six preset buttons or by typing a
 * name, and passes the choice to ManageBabyActivity.setMonitorPepole before closing. onCreate
 * inflates the layout, calls initUI to bind the preset buttons, binds the input and the confirm
 * and cancel buttons, then attaches a listener to each. Every listener casts the activity given at
 * construction to ManageBabyActivity, so it must be one. That reference is cleared in onStop.
 */
package com.example.customerAlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.example.kidproject.ManageBabyActivity;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;

public class MonitorPepoleDialog extends Dialog {

	private Button baby_monitorpepole_btn_cancle;
	private Button baby_monitorpepole_btn_sure;
	private EditText baby_monitorpepole_edt;
	/**
	 * Holds the last chosen or typed name; each listener overwrites it before passing it on.
	 */
	private String monitorpepole;
	private Activity activity;
	private Button baby_father_tv;
	private Button baby_mother_tv;
	private Button baby_yeye_tv;
	private Button baby_nainai_tv;
	private Button baby_waigon_tv;
	private Button baby_waipo_tv;
	/**
	 * Context used for toasts, kept apart from activity, which becomes null after onStop.
	 */
	Context con;

	public MonitorPepoleDialog(Context context, Activity activity) {
		super(context);
		con = context;
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_monitorpepole);
		// Must run before the listeners below, because they use the six preset buttons it assigns.
		initUI();
		baby_monitorpepole_btn_cancle = (Button) findViewById(R.id.baby_monitorpepole_btn_cancle);
		baby_monitorpepole_btn_sure = (Button) findViewById(R.id.baby_monitorpepole_btn_sure);
		baby_monitorpepole_edt = (EditText) findViewById(R.id.baby_monitorpepole_edt);
		baby_monitorpepole_btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monitorpepole = baby_monitorpepole_edt.getText().toString();
				// Non-empty input goes on to the length check; empty input falls back to the
				// parents string resource.
				if (monitorpepole != null && !"".equals(monitorpepole)) {

					// Length is counted in bytes of the default charset, which is UTF-8 on
					// Android, where a Chinese character takes 3 bytes. Four such characters make
					// 12 and pass; a fifth makes 15 and is refused with a toast, leaving the
					// dialog open. Plain ASCII allows up to 12 characters.
					if (monitorpepole.getBytes().length <= 12) {
						((ManageBabyActivity) activity)
								.setMonitorPepole(monitorpepole);
						dismiss();
					} else {
						ToastUtil.show(con, "名称设置过长,请限定在4个中文字符内");
					}

				} else {
					((ManageBabyActivity) activity)
							.setMonitorPepole(activity
									.getString(R.string.dialog_monitor_relationship_parents_str));
					dismiss();
				}

			}
		});

		baby_monitorpepole_btn_cancle
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// Each preset button sends its own string resource and closes the dialog without reading
		// the text field.
		baby_father_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monitorpepole = activity
						.getString(R.string.dialog_monitor_relationship_father_str);
				((ManageBabyActivity) activity)
						.setMonitorPepole(monitorpepole);
				dismiss();
			}
		});

		baby_mother_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monitorpepole = activity
						.getString(R.string.dialog_monitor_relationship_mather_str);
				((ManageBabyActivity) activity)
						.setMonitorPepole(monitorpepole);
				dismiss();
			}
		});

		baby_yeye_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monitorpepole = activity
						.getString(R.string.dialog_monitor_relationship_grandfather_str);
				((ManageBabyActivity) activity)
						.setMonitorPepole(monitorpepole);
				dismiss();
			}
		});

		baby_nainai_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monitorpepole = activity
						.getString(R.string.dialog_monitor_relationship_grandmather_str);
				((ManageBabyActivity) activity)
						.setMonitorPepole(monitorpepole);
				dismiss();
			}
		});

		baby_waigon_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monitorpepole = activity
						.getString(R.string.dialog_monitor_relationship_materialgrandfather_str);
				((ManageBabyActivity) activity)
						.setMonitorPepole(monitorpepole);
				dismiss();
			}
		});

		baby_waipo_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monitorpepole = activity
						.getString(R.string.dialog_monitor_relationship_materialgrandmather_str);
				((ManageBabyActivity) activity)
						.setMonitorPepole(monitorpepole);
				dismiss();
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("Dialog ", "onStop ");
		// Drops the activity reference once the dialog stops.
		activity = null;
	}

	/**
	 * Finds the six preset relationship buttons in the inflated layout, so it only works after
	 * setContentView.
	 */
	private void initUI() {
		baby_father_tv = (Button) findViewById(R.id.baby_father_tv);
		baby_mother_tv = (Button) findViewById(R.id.baby_mother_tv);
		baby_yeye_tv = (Button) findViewById(R.id.baby_yeye_tv);
		baby_nainai_tv = (Button) findViewById(R.id.baby_nainai_tv);
		baby_waigon_tv = (Button) findViewById(R.id.baby_waigon_tv);
		baby_waipo_tv = (Button) findViewById(R.id.baby_waipo_tv);
	}
}
