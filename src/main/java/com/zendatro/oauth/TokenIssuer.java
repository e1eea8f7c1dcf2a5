/*
 * Supplies an OAuth token, serving it from SharedPreferences under the key "token" and fetching a
 * new one through OAuthUtil only when none is stored or a refresh is requested. Results are
 * two-element arrays holding a status code string and then the token.
 */
package com.zendatro.oauth;

import android.app.Activity;
import android.content.SharedPreferences;

public class TokenIssuer {

	private SharedPreferences mSharedPreferences;

	private Activity activity;
	private String apiKey;
	private String apiSecret;
	private String username;
	private String password;

	public TokenIssuer(Activity activity, String apiKey, String apiSecret, String username,
			String password, SharedPreferences mSharedPreferences) {
		this.mSharedPreferences = mSharedPreferences;
		this.activity = activity;
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.username = username;
		this.password = password;
	}

	/**
	 * @param requestTokenEndPoint request token endpoint
	 * @param authorizationUrl     authorization URL
	 * @param accessTokenEndPoint  access token endpoint
	 * @param loginUrl             login URL
	 * @param refresh              whether to refresh the token record
	 */
	public String[] getToken(boolean refresh, String requestTokenEndPoint,
			String authorizationUrl, String accessTokenEndPoint, String loginUrl) {
		// Starts as status "200" plus the cached token, so refresh false with "abc" stored returns
		// {"200", "abc"} without creating OAuthUtil.
		String[] result = new String[2];
		result[0] = String.valueOf(200);
		result[1] = mSharedPreferences.getString("token", null);
		if (result[1] == null || refresh) {
			// Clearing first means a failed fetch leaves no stale token, so the next call fetches
			// again.
			mSharedPreferences.edit().putString("token", null).commit();
			OAuthUtil oauth = new OAuthUtil(activity, apiKey, apiSecret, username, password);
			result = oauth.getToken(requestTokenEndPoint, authorizationUrl, accessTokenEndPoint,
					loginUrl);
			// The status from OAuthUtil must be a decimal string or Integer.valueOf throws; any
			// status other than 200 is returned without being cached.
			if (Integer.valueOf(result[0]) == 200) {
				mSharedPreferences.edit().putString("token", result[1]).commit();
			}
		}
		return result;
	}
}
