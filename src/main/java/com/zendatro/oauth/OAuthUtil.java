package com.zendatro.oauth;

import android.app.Activity;

import com.zendatro.API.CSSHttpUtil;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches an access token for the account from the token host, and signs requests with the
 * app's key and secret.
 */
public class OAuthUtil {
	private Activity activity;
	private String apiKey;
	private String apiSecret;
	private String username;
	private String password;

	public OAuthUtil(Activity activity, String apiKey, String apiSecret, String username,
			String password) {
		this.activity = activity;
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.username = username;
		this.password = password;
	}

	/**
	 * Asks the token endpoint for a token with the account's name and password. The other
	 * endpoints are for a browser login, which this client does not use.
	 * 
	 * @return {status, token}, or {status, body} when no token came back
	 */
	public String[] getToken(String requestTokenEndPoint, String authorizationUrl,
			String accessTokenEndPoint, String loginUrl) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("u", username);
		params.put("p", password);
		params.put("_key", apiKey);
		params.put("_ts", MiscUtil.getTimestampInSeconds());
		params.put("_nonce", MiscUtil.getNonce());
		// _sign is put in last, so the signature covers u, p, _key, _ts and _nonce but not itself.
		// Moving it earlier would change what is signed.
		params.put("_sign", getSignature(requestTokenEndPoint, params, "POST", apiKey, apiSecret));
		String[] result = CSSHttpUtil.httpPost(requestTokenEndPoint, params, null);
		// Only a 200 answer is parsed. Other statuses, and -1, are returned as they came.
		if ("200".equals(result[0])) {
			try {
				result[1] = new JSONObject(result[1]).getString("tk");
			} catch (JSONException e) {
				// A 200 answer that isn't JSON or has no "tk" string is reported as 400, with its
				// body.
				return new String[] { "400", result[1] };
			}
		}
		return result;
	}

	/** HMAC-SHA1 of the request's base string with the key and secret, in Base64. */
	public static String getSignature(String url, HashMap<String, String> params, String verb,
			String key, String secret) {
		OAuthRequest request = new OAuthRequest(verb, url);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				request.addOAuthParameter(param.getKey(), param.getValue());
			}
		}
		try {
			// The signing key is the encoded key and the encoded secret, joined by '&'.
			String signingKey = MiscUtil.encodeURL(key) + "&" + MiscUtil.encodeURL(secret);
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(signingKey.getBytes("UTF-8"), "HmacSHA1"));
			return MiscUtil.encodeBase64(mac.doFinal(request.getBaseString().getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
