package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.kidproject.R;
import com.example.kidproject.StartAddNewDevice;

/**
 * Offered when the account has no device yet; its button opens the add-device screen. It is not
 * shown by the constructor.
 */
public class AlertDialog_No_device extends Dialog {

	public AlertDialog_No_device(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_no_device);
		findViewById(R.id.addDevice).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// Same extra as the empty device list sends, so back from there logs out.
				Intent intent = new Intent(getContext(), StartAddNewDevice.class);
				intent.putExtra("nodevice", true);
				getContext().startActivity(intent);
			}
		});
	}

}
