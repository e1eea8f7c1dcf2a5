package com.fenleto;

import com.zendatro.oauth.MiscUtil;
import com.zendatro.oauth.OAuthUtil;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * The body of the register call: the account, its password and the SMS code, signed with the
 * app's key and secret.
 */
public class RegisterInteface {
	/** The path that the body is signed for. */
	public static final String PATH = "/active/sms";

	public static String register(String appKey, String appSecret, String user, String numCode,
			String psw) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The user name becomes the account by adding a fixed domain suffix.
		params.put("account", user + "@zendatro.com.cn");
		params.put("pwd", psw);
		params.put("val", numCode);
		params.put("_key", appKey);
		params.put("_ts", MiscUtil.getTimestampInSeconds());
		params.put("_nonce", MiscUtil.getNonce());
		// Signed last, over every parameter put before it. A parameter added after this line is
		// not covered by _sign.
		params.put("_sign", OAuthUtil.getSignature(PATH, params, "POST", appKey, appSecret));
		return MiscUtil.joinString(params, true);
	}

	public static byte[] charToByteArray(char[] chars) {
		// Always UTF-8, whatever the platform's default charset.
		return new String(chars).getBytes(Charset.forName("UTF-8"));
	}
}
