/*
 * Shows the common-problems screen from a static layout, lets the user close it with a Slidr
 * swipe, and wires the title bar's back icon to finish the activity.
 */
package com.example.secondbracelet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kidproject.R;
import com.r0adkll.slidr.Slidr;

/**
 * 常见问题
 * 
 */
public class Activity_NormalProblem extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity__normal_problem);
		
		Slidr.attach(this,0,0);
		
		initTitleBar();
	}

	private void initTitleBar() {
		// The title text and back icon are set in code on the shared title bar layout included
		// here.
		View titleBar = findViewById(R.id.titlebar_normalproblem);
		TextView tvTitle = (TextView) titleBar.findViewById(R.id.titlebar_title);
		tvTitle.setText("常见问题");

		ImageView ivBack = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		ivBack.setImageResource(R.drawable.icon_back);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
