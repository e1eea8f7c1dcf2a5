/*
 * Static helpers for reaching a watch through its SIM number. They classify a device id by its
 * second character, send SMS messages with or without send and delivery broadcasts, place a phone
 * call, and turn a token string into an integer.
 */
package com.custom.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

public class PT33Manager {
	
	private static final char CHAR_PT33 =  '6';
	private static final char CHAR_ANHUI =  '7';
	public static final String ACTION_MSM_SEND = "action_msm_send";
	public static final String ACTION_MSM_DELIVERED = "action_msm_delivered";

	/**
	 * Reads index 1, so deviceId needs at least two characters or charAt throws; isPT33 below does
	 * the same.
	 */
	public static boolean isAnHuiTel(String deviceId){
		return  deviceId.charAt(1) == CHAR_ANHUI;
	}


	public static boolean isPT33(String deviceId){
		return  deviceId.charAt(1) == CHAR_PT33;
	}

	/**
	 * The two PendingIntents fire broadcasts with the actions ACTION_MSM_SEND and
	 * ACTION_MSM_DELIVERED, each carrying the same bundle extras. A receiver registered for those
	 * actions learns whether the message left the phone and whether it arrived.
	 */
	public static void sendMsmToWatch(Activity context, String simcode,
			String msg , Bundle bundle) {
		Intent inMsmSend = new Intent(ACTION_MSM_SEND);
		if(bundle != null) {
			inMsmSend.putExtras(bundle);
		}
		// The request code is the current time in milliseconds cut to an int. With
		// FLAG_UPDATE_CURRENT, a matching existing PendingIntent takes these extras instead of
		// keeping its old ones.
		PendingIntent mSendPI = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
				inMsmSend, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent inMsmDeliver = new Intent(ACTION_MSM_DELIVERED);
		if(bundle != null) {
			inMsmDeliver.putExtras(bundle);
		}
		PendingIntent mDeliverPI = PendingIntent.getBroadcast(context,(int) System.currentTimeMillis(),
				inMsmDeliver, PendingIntent.FLAG_UPDATE_CURRENT);

		SmsManager.getDefault().sendTextMessage(
				simcode,
				null,
				msg,mSendPI, mDeliverPI);
	}

	public static void sendTokenToWatch(String simcode,String tk) {
		SmsManager.getDefault().sendTextMessage(
				simcode, "", tk, null, null);
	}
	
	/**
	 * ACTION_CALL dials at once rather than opening the dialer, which Android allows only with the
	 * CALL_PHONE permission.
	 */
	public static void callToWatch(Context context, String simcode) {
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:"
				+ simcode));
		context.startActivity(intent);	
	}
	
	/**
	 * Each character 0-9 or a-f is replaced by its decimal value written in full, and the pieces
	 * are joined and parsed as one decimal number. For "1a" that is "1" + "10" = "110", giving
	 * 110. Other characters, uppercase hex included, add nothing; if nothing is added,
	 * Integer.valueOf gets an empty string and throws NumberFormatException.
	 */
	public static  int transforToken(String tk) {
		
		char[] chars = tk.toCharArray();
		int length = chars.length;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			if(chars[i] == '0'){
				sb.append(0);
			}
			if(chars[i] == '1'){
				sb.append(1);	
			}
			if( chars[i] == '2'){
				sb.append(2);
			}
			if(chars[i] == '3'){
				sb.append(3);
			}
			if(chars[i] == '4'){
				sb.append(4);
			}
			if(chars[i] == '5'){
				sb.append(5);
			}
			if(chars[i] == '6'){
				sb.append(6);
			}
			if(chars[i] == '7'){
				sb.append(7);
				
			}
			if(chars[i] == '8'){
				sb.append(8);
				
			}
			if(chars[i] == '9'){
				sb.append(9);
			}
			if(chars[i] == 'a'){
				sb.append(10);
			}
			if(chars[i] == 'b'){
				sb.append(11);
			}
			if(chars[i] == 'c'){
				sb.append(12);
			}
			if(chars[i] == 'd'){
				sb.append(13);
			}
			if(chars[i] == 'e'){
				sb.append(14);
			}
			if(chars[i] == 'f'){
				sb.append(15);
			}
			
		}
		return Integer.valueOf(sb.toString());
	}
	
	
}
