/*
 * Confirms removing the current watch: an admin unbinds it, while a follower only unfollows. On
 * confirm it shows a non-cancelable progress dialog and runs the matching HttpUtils call on a new
 * thread. That thread then hides the progress dialog and reports the int result to the caller's
 * Handler as a message with what=7, where arg1 tells the two cases apart. The dialog itself closes
 * right after the thread starts.
 */
package com.example.customerAlertDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.custom.util.HttpUtils;
import com.example.kidproject.ManageBabyActivity;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;

public class UnbindDialog extends Dialog {

	private Button unbind_btn_cancle;
	private Button unbind_btn_sure;
	private Handler handler;
	/**
	 * Set by the caller: true picks unbindDevice, while false picks unbindNunfollowDevice and the
	 * unfollow texts.
	 */
	private boolean isUserAdmin = false;
	private TextView babyunbind_textview;

	private ProgressDialog mProgressDialog;
	private TextView babyunbind_tv;

	public UnbindDialog(Context context, ManageBabyActivity activity,
			Handler handler, boolean isUseracc) {
		super(context);
		this.handler = handler;
		this.isUserAdmin = isUseracc;

		// Built once in the constructor so it can outlive this dialog, which is dismissed while
		// the request runs; setCancelable(false) stops the back key from closing it.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("正在解除绑定...");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_unbind);
		unbind_btn_cancle = (Button) findViewById(R.id.unbind_btn_cancle);
		unbind_btn_sure = (Button) findViewById(R.id.unbind_btn_sure);
		babyunbind_textview = (TextView) findViewById(R.id.babyunbind_textview);
		babyunbind_tv = (TextView) findViewById(R.id.babyunbind_tv);
		// A follower only unfollows, and the texts say so.
		if (!isUserAdmin) {
			babyunbind_textview.setText("取消关注");
			babyunbind_tv.setText("取消关注");
		}
		unbind_btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		unbind_btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressDialog.show();
				if (!isUserAdmin) {
					ToastUtil.show(getContext(), "取消关注...");
					new Thread(new Runnable() {

						@Override
						public void run() {
							HttpUtils httputil = HttpUtils.newInstance(getContext());
							int unbindDevice = httputil.unbindNunfollowDevice(DemoApplication.getInstance().deviceId);
							Log.e("unbindDevice ", unbindDevice + " "
									+ DemoApplication.getInstance().deviceId);
							mProgressDialog.dismiss();
							
							// With a null handler the result is only logged.
							if (handler != null) {
								Message message = new Message();
								message.what = 7;
								message.arg1=1;//取消关注标志
								Bundle bundle = new Bundle();
								// The caller reads the HttpUtils result under the key
								// unbindDevice; arg1 is 1 here and 0 in the admin branch.
								bundle.putInt("unbindDevice", unbindDevice);
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}
					}).start();

				} else {

					new Thread(new Runnable() {

						@Override
						public void run() {
							HttpUtils httputil = HttpUtils.newInstance(getContext());
							int unbindDevice = httputil
									.unbindDevice(DemoApplication
											.getInstance().deviceId);
							Log.e("unbindDevice ", unbindDevice + " "
									+ DemoApplication.getInstance().deviceId);
							// The progress dialog closes before the message is sent, whatever the
							// result.
							mProgressDialog.dismiss();
							if (handler != null) {
								Message message = new Message();
								message.what = 7;
								message.arg1=0;//管理者解绑标志
								Bundle bundle = new Bundle();
								bundle.putInt("unbindDevice", unbindDevice);
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}
					}).start();

				}
				// Runs right after the thread starts, not after it ends; the progress dialog stays
				// up until the thread closes it.
				dismiss();
			}
		});
	}

}
