/*
 * Static helper that shows one custom long toast at a time. The static tag chooses between a
 * normal layout and a failure layout. The tag stays set across calls until setTag changes it or
 * reset returns it to 0, so every later show uses the failure layout until then. Any toast already
 * showing is cancelled before a new one appears.
 */
package com.example.kidproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast;
	/**
	 * 0 selects layout_toast and 1 selects layout_toast_failed; with any other value, both show
	 * methods display nothing.
	 */
	private static int tag = 0;

	private ToastUtil() {
	}

	public static void setTag(int tag) {
		ToastUtil.tag = tag;
	}

	public static void show(Context context, String toastText) {
		if (tag == 0) {
			showToast(context, toastText, R.layout.layout_toast,
					R.id.textView_toast);
		} else if (tag == 1) {
			showToast(context, toastText, R.layout.layout_toast_failed,
					R.id.textView_toast_error);
		}
	}

	public static void show(Context context, int resId) {
		if (tag == 0) {
			showToast(context, context.getResources().getText(resId)
					.toString(), R.layout.layout_toast, R.id.textView_toast);
		} else if (tag == 1) {
			showToast(context, context.getResources().getText(resId)
					.toString(), R.layout.layout_toast_failed,
					R.id.textView_toast_error);
		}
	}

	public static void reset() {
		tag = 0;
	}

	public static void showToast(Context context, String toastText,
			int resource, int id) {
		// Cancelling the previous toast first stops rapid calls from queuing; toast always holds
		// the most recent one.
		if (toast != null) {
			toast.cancel();
		}
		toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(resource, null);
		TextView tv = (TextView) layout.findViewById(id);
		tv.setText(toastText);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
