/*
 * Shows the layout_wx screen under a title bar whose back arrow, like the Slidr swipe gesture,
 * closes the activity.
 */
package com.example.secondbracelet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kidproject.R;
import com.r0adkll.slidr.Slidr;

/**
 * 官方微信界面
 */
public class Wx extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("", "");
		setContentView(R.layout.layout_wx);
		// Attaches swipe-to-dismiss, so sliding the screen away finishes it.
		Slidr.attach(this,0,0);
		View titleBar=findViewById(R.id.titleBar_wx);
		TextView title=(TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back=(ImageView) titleBar.findViewById(R.id.titlebar_back);
		title.setText("官方微信");
		// Sets the arrow as the view's background, not its image.
		back.setBackgroundResource(R.drawable.icon_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Wx.this.finish();
			}
		});

	}
}
