/*
 * Runs HTTPUtils.HTTPGet on a background thread with the given parameters.
 */
package com.solvefen.util;

import android.os.AsyncTask;

public class MyAsyncTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		
		return HTTPUtils.HTTPGet(params);
	}

}
