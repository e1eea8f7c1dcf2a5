/*
 * Wraps an AlertDialog whose content is a custom layout with a title, an optional title icon, a
 * message and two button areas. The constructor shows the dialog, installs the layout and looks up
 * every view, so the setters act directly on the visible dialog. Each button setter writes its
 * label to a TextView and binds the listener to the surrounding RelativeLayout, so a tap anywhere
 * in that area fires it.
 */
package com.example.customerAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.kidproject.R;

public class AlertDialog_Award {

	Context context;
	AlertDialog ad;
	TextView titleView;
	private ImageView titleIcon;
	TextView messageView;

	/**
	 * 按钮
	 */
	LinearLayout buttonLayout;
	/**
	 * 确定按钮
	 */
	private RelativeLayout pos;
	/**
	 * 取消按钮
	 */
	private RelativeLayout nag;

	private TextView tvPos;
	private TextView tvNag;

	public AlertDialog_Award(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// Shown first so that the layout set next replaces the default content AlertDialog creates
		// on show.
		ad.show();
		Window window = ad.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.layout_award_alertdialog);
		titleView = (TextView) window.findViewById(R.id.title);
		titleIcon = (ImageView) window.findViewById(R.id.iv_title_img);
		messageView = (TextView) window.findViewById(R.id.message);
		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
		tvPos = (TextView) window.findViewById(R.id.tv_pos);
		tvNag = (TextView) window.findViewById(R.id.tv_nag);
	}

	/**
	 * 设置标题文字
	 * 
	 */
	public void setTitle(String title) {
		titleView.setText(title);

	}
	/**
	 * 设置内容文字
	 * 
	 */
	public void setMessage(String message) {
		messageView.setText(message);

	}

	/**
	 * The int overloads treat the value as a string resource id. An int that names no resource
	 * throws Resources.NotFoundException.
	 */
	public void setTitle(int title) {
		titleView.setText(title);

	}

	public void setMessage(int message) {
		messageView.setText(message);

	}

	public void setTitleIconRes(int resId) {
		// Forces the icon visible whatever its layout state, so calling this is what shows it.
		titleIcon.setVisibility(View.VISIBLE);
		titleIcon.setImageResource(resId);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		ad.setCanceledOnTouchOutside(cancel);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		tvPos.setText(text);
		pos.setOnClickListener(listener);
	}

	public void setPositiveButton(int text, View.OnClickListener listener) {
		tvPos.setText(text);
		pos.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		tvNag.setText(text);
		nag.setOnClickListener(listener);
	}

	public void setNegativeButton(int text, View.OnClickListener listener) {
		tvNag.setText(text);
		nag.setOnClickListener(listener);
	}

	// 将提示框取消
	public void dismiss() {
		ad.dismiss();
	}

}
