package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog for an account without a device. ConstantlymonitorActivity builds it and never
 * shows it.
 */
public class AlertDialog_No_device extends Dialog {

	/**
	 * No content view is set, so the dialog holds only what the caller adds.
	 */
	public AlertDialog_No_device(Context context) {
		super(context);
	}

}
