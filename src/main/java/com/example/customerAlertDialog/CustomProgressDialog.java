package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.example.kidproject.R;

/**
 * Loading dialog: a spinning progress bar with the message given to the constructor. The caller
 * shows and dismisses it.
 */
public class CustomProgressDialog extends Dialog {

	private String message;

	public CustomProgressDialog(Context context, String message) {
		super(context);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_dialog);
		// Touches outside do not close it. The back key still can, because setCancelable is left
		// at its default.
		setCanceledOnTouchOutside(false);
		TextView progressTv = (TextView) findViewById(R.id.progressTv);
		progressTv.setText(message);
	}

}
