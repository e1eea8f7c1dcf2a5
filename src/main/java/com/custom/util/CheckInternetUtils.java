package com.custom.util;

import android.content.Context;

import com.example.customerAlertDialog.AlertDialog_Message;
import com.example.kidproject.R;

import net.utils.NetWorkUtil;

public class CheckInternetUtils {

	private Context context;

	public static CheckInternetUtils newIntance() {
		return new CheckInternetUtils();
	}

	/**
	 * True when a network is connected. The context is kept for showDialog.
	 */
	public boolean cheack(Context context) {
		this.context = context;
		return NetWorkUtil.isNetworkConnected(context);
	}

	/**
	 * Shows the no-network dialog on the context given to cheack; the caller adds the buttons.
	 */
	public AlertDialog_Message showDialog() {
		// cheack must be called first. Until then the context is null.
		AlertDialog_Message dialog = new AlertDialog_Message(context);
		dialog.setTitle(R.string.hint);
		dialog.setMessage(R.string.netwrong);
		return dialog;
	}
}
