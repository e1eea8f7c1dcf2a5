/*
 * Error dialog titled for a server fault that offers cancel or retry. Retry closes the dialog and
 * asks HttpUtils, built from the constructor's context, to fetch the device list again.
 */
package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.custom.util.HttpUtils;
import com.example.kidproject.R;

public class DeviceUpdateFailDialog extends Dialog {
	
	private Context context;

	public DeviceUpdateFailDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_getdeviceinfo_fail);
		setTitle("服务器异常");

		findViewById(R.id.btn_cancel_getdevice).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		findViewById(R.id.btn_getDevice_again).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismiss comes first, so the dialog is gone before the request starts.
						dismiss();
						HttpUtils.newInstance(context).deviceList();
					}
				});
		
	}

}
