/*
 * A static help screen that shows its layout, sets the title bar's text and back icon, and closes
 * itself when back is tapped.
 */
package com.example.kidproject;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 帮助页面: tells where the device ID and security code asked for by ActiveDeviceByIdActivity come
 * from.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) findViewById(R.id.titlebar_back);
		title.setText(R.string.title_activity_help);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing pops this screen and returns to whichever activity started it.
				finish();
			}
		});
	}

}
