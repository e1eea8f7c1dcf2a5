/*
 * Confirms a remote shutdown of the current watch. On confirm, an AsyncTask asks HttpUtils, off
 * the main thread, to shut down the device whose id DemoApplication holds. The dialog closes at
 * once without waiting, and the result arrives later as a toast.
 */
package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.custom.util.HttpUtils;
import com.example.kidproject.ManageBabyActivity;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;

public class RemotePoweroffDialog extends Dialog {

	private Button remoteOff_btn_cancle;
	private Button remoteOff_btn_sure;

	/**
	 * The activity argument is not stored; only the context is passed on.
	 */
	public RemotePoweroffDialog(Context context, ManageBabyActivity activity) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_remotepoweroff);
		remoteOff_btn_cancle = (Button) findViewById(R.id.remoteOff_btn_cancle);
		remoteOff_btn_sure = (Button) findViewById(R.id.remoteOff_btn_sure);
		remoteOff_btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		remoteOff_btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {

						boolean result = false;
						CSSResult<Integer, String> shutdownDevice = HttpUtils
								.newInstance(getContext()).shutdownDevice(
										DemoApplication.getInstance().deviceId);
						Log.e("status",
								"" + String.valueOf(shutdownDevice.getStatus()));
						// Only status 200 counts as success; any other status leads to the failure
						// toast.
						if (shutdownDevice.getStatus() == 200) {

							result = true;
						} else {
							Log.e("", "end ");
							result = false;
						}

						return result;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						// Runs on the main thread with the background result, which is why the
						// toast is shown here.
						if (result) {
							ToastUtil
									.show(getContext(), "命令下发成功");
						} else {
							ToastUtil
									.show(getContext(), "关机失败");
						}

					}

				};

				asyncTask.execute();
				// Dismissal does not cancel the task, so the request still completes and its toast
				// still shows.
				dismiss();
			}
		});
	}

}
