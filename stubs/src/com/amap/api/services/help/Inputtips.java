/*
 * Stand-in for the AMap SDK's input-tip server. It answers on the main looper, with result code
 * 0 (success): the text typed comes back as the one suggestion, in the city asked for; a blank
 * text gets none.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	private static final int SUCCESS = 0;

	private final InputtipsListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		final List<Tip> tips = new ArrayList<Tip>();
		String text = keyword == null ? "" : keyword.trim();
		if (text.length() > 0) {
			String where = city == null ? "" : city;
			// District and adcode both get the city, unlike the SDK.
			tips.add(new Tip(text, where, where));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetInputtips(tips, SUCCESS);
			}
		});
	}

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}
}
