/*
 * Shows a full-width, 90 dp high notification popup below an anchor view, in one of two styles. In
 * the record style, tapping the icon plays an audio clip with a frame animation; in the message
 * style, a button opens a detail screen with location extras. The constructor inflates the layout
 * and registers a receiver. boxStyle must then be called before setRecordEvent or
 * setLookClickEvent, because both attach listeners only when currentSytle matches, and show then
 * displays the window. The window is closed by the cancel icon, the optional half-second
 * auto-cancel timer, the look button, or a matching broadcast, each ending in a dismiss and
 * normally an unregister.
 */
package com.ralvavia.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belratro.db.BabyInteraction;
import com.custom.util.AudioUtils;
import com.custom.util.ConstantParams;
import com.custom.util.EventHandlingPoolUtils;
import com.example.kidproject.Activity_MessageCenterDetail;
import com.example.kidproject.R;
import com.example.secondbracelet.activity.MainPage;

import java.io.File;

/**
 * 自定义消息提醒窗口<br>
 * 可以设置自动关闭，自定义关闭等样式
 *
 */
public class MessageBox {

	public final static String WINDOW_CLOSE = "window_close";
	private View anchor;
	private Context mContext;
	private PopupWindow popupWindow;
	private TextView tvSOS;
	private TextView tvTitle;
	private TextView tvTime;
	private TextView tvMsg;
	private ImageView ivRecord;
	private Button btnLook;

	private Handler handler = null;
	/**
	 * Counts elapsed auto-cancel ticks of 500 ms each; the timer closes the window when the count
	 * reaches sec * 2.
	 */
	private int time;//半秒的倍数
	private boolean isAutoCancel = false;
	/**
	 * Set by the cancel icon while auto-cancel is active; the timer sees it on its next tick, so
	 * closing can lag by up to 500 ms.
	 */
	private boolean closePop;//是否关闭消息框（用于配合handler和点击关闭按钮）
	private AnimationDrawable adRecord = null;
	private MediaPlayer mp = null;
	private boolean isPlaying = false;
	
	private int currentSytle;
	public final static int STYLE_RECORD = 0;
	public final static int STYLE_MSG = 1;
	
	public final static String INTERACTIVIE_BABY_REFRESH ="interactive_baby_refresh";
	@SuppressLint("InlinedApi")
	public MessageBox(Context context,View anchor ){
		
		this.anchor = anchor;
		this.mContext = context;
		
		//注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(MessageBox.WINDOW_CLOSE);
		// The receiver is registered here and must be unregistered exactly once; every close path
		// calls unregister (the auto-cancel timer only while the window is still showing), and a
		// second call on one instance would fail.
		mContext.registerReceiver(mReceiver, filter);
		
		//文件加载
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_custom_message, null);
		ImageView ivCancel = (ImageView) layout.findViewById(R.id.iv_box_cancel);
		tvSOS = (TextView) layout.findViewById(R.id.tv_sos);
		tvTitle = (TextView) layout.findViewById(R.id.tv_box_title);
		tvTime = (TextView) layout.findViewById(R.id.tv_show_time);
		tvMsg = (TextView) layout.findViewById(R.id.tv_box_msg);
		ivRecord = (ImageView) layout.findViewById(R.id.iv_record);
		btnLook = (Button) layout.findViewById(R.id.btn_look);
		
		//设置关闭按钮
		ivCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With auto-cancel on, the timer does the closing and unregistering, so the icon
				// only raises the flag.
				if(isAutoCancel){
					closePop = true; 
				}else{
					
					// In the record style, the animation is stopped and the player released before
					// dismissing, so audio does not go on after the window closes.
					if(currentSytle == STYLE_RECORD){
						
						if (adRecord != null && adRecord.isRunning()) {
							adRecord.stop();
							adRecord = null;
						}
						
						if(mp != null){
							if(isPlaying){
								mp.stop();
								isPlaying = false;
							}
							mp.release();
							mp = null;
						}
					}
					
					popupWindow.dismiss();
					unregister();
				}
			}
		});
		
		//设置popwindow
		DeviceSize ds = new DeviceSize(context);
		int width = ds.getDeviceWidth();
		// Full screen width and 90 dp high, converted with the display density.
		popupWindow = new PopupWindow(layout,width, getValue(90)); 
		popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.anim_popup);
	}

	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	
	/**
	 * 显示SOS
	 */
	public void showSOS(){
		tvSOS.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示消息框
	 * @param time
	 * @param msg
	 */
	public void show(String time,String msg){
		//显示
		popupWindow.showAsDropDown(anchor);
		tvTime.setText(time);
		tvMsg.setText(msg);
	}
	
	/**
	 * 设置弹出框样式
	 * @param style(两种样式:0: 录音样式   1: 消息样式)
	 */
	public void boxStyle(int style){
		currentSytle = style;
		if(style == STYLE_RECORD){
			ivRecord.setVisibility(View.VISIBLE);
			// The icon's drawable must be an AnimationDrawable; frame 2 is shown while idle and is
			// restored whenever playback stops.
			adRecord = (AnimationDrawable) ivRecord.getDrawable();
			adRecord.stop();
			adRecord.selectDrawable(2);
		}
		if(style == STYLE_MSG){
			btnLook.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void setRecordEvent(final String url, final String token, final ImageView iv){
		
		if(currentSytle == STYLE_RECORD){
			ivRecord.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The first tap broadcasts INTERACTIVIE_BABY_REFRESH, makes the popup
					// focusable, starts the animation and plays the clip; a tap while playing
					// stops playback and returns to frame 2.
					if(!isPlaying){
						
						Intent intent = new Intent(INTERACTIVIE_BABY_REFRESH);
						mContext.sendBroadcast(intent);
						
						popupWindow.setFocusable(true);
						popupWindow.update();
						adRecord.start();
						playRecord(url);
						// The passed marker view is hidden, and the entry marked read, only if it
						// is still visible; the database write is handed to
						// EventHandlingPoolUtils.
						if(iv!=null && iv.getVisibility() == View.VISIBLE){
							iv.setVisibility(View.GONE);
							Runnable runnable = new Runnable() {
								
								@Override
								public void run() {
									updateDatabase(token);
								}
							};
							EventHandlingPoolUtils.newInstance().execute(runnable);
						}
					}else{
						mp.stop();
						adRecord.stop();
						adRecord.selectDrawable(2);
						isPlaying = false;
						popupWindow.setFocusable(false);
						popupWindow.update();
					}
				}
			});
		}
		
		
	}
	
	/**
	 * 描述：更新本地数据库的状态为 “已读” 状态
	 * @param token 该条状态的唯一标识
	 */
	private void updateDatabase(String token){
		
		BabyInteraction baby = new BabyInteraction(mContext);
		baby.setIsRead(1);
		// Applies setIsRead(1) to the rows whose token column equals the given token.
		String whereClause = "token=?";
		String[] whereArgs = {token};
		baby.update(whereClause,whereArgs);
	}
	
	/**
	 * 描述：播放音频
	 * @param Url 播放音的url (文件名不包含文件路径)
	 */
	private void playRecord(String Url){
		
		AudioUtils audio = AudioUtils.newIntance();
		File file = new File(ConstantParams.audioPath+Url);
		
		// Playback starts, and isPlaying turns true, only if the file exists under
		// ConstantParams.audioPath; the player is fetched and given a completion listener either
		// way.
		if(file.exists()){
			
			audio.playAudio(ConstantParams.audioPath+Url);
			
			isPlaying = true;
		}
		
		mp = AudioUtils.mediaplayer();
		// On completion the animation returns to frame 2, the popup stops taking focus and
		// isPlaying clears, so the next tap plays the clip again.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
		        @Override  
		        public void onCompletion(MediaPlayer mp) { 
		        	mp.stop();
		            if(adRecord != null){
						adRecord.stop();
						adRecord.selectDrawable(2);
		            }
		            if(popupWindow != null){
		            	 popupWindow.setFocusable(false);
						 popupWindow.update();
		            }
					isPlaying = false;
		        } 
	    });
		
	}
	
	/**
	 * 设置查看按钮的点击事件
	 * @param lat
	 * @param lng
	 * @param range
	 * @param timeStamp
	 * @param title
	 * @param detail
	 */
	public void setLookClickEvent(double lat, double lng, int range, long timeStamp,String title,String detail){
		if(currentSytle == STYLE_MSG){
			btnLook.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					unregister();
					Intent intent = new Intent();
					intent.setClass(mContext, Activity_MessageCenterDetail.class);
					// The detail screen is started with these values under the keys latitude,
					// longitude, radius, time, title and message.
					intent.putExtra("latitude",lat);
					intent.putExtra("longitude", lng);
					intent.putExtra("radius", range);
					intent.putExtra("time",timeStamp);
					intent.putExtra("title", title);
					intent.putExtra("message", detail);
					mContext.startActivity(intent);	
				}
			});
		}
		
	}
	
	/**
	 * 设置自动关闭
	 * @param sec 秒
	 */
	public void boxAutoCancel(final int sec){
		isAutoCancel = true;
		handler = new Handler();
		handler.postDelayed(new Runnable(){ 
			
			public void run() { 
					Log.wtf("sec", "sec:"+time/2.0f);
				// For example, sec 3 closes on the tick where time is 6, about 3.5 s after the
				// call, since the first check runs at 500 ms with time 0.
				if(time == (sec * 2) || closePop){
					// Other close paths dismiss and unregister; a window still showing has had neither.
					if(popupWindow.isShowing()){
						unregister();
					}
					popupWindow.dismiss();
					handler = null;
					time = 0;
					closePop = false;
				}else{
					handler.postDelayed(this, 500);
					time++;
				}
			}
			
		}, 500);
	}
	
	private int getValue(int value){
		
		// Same dp-to-pixel conversion as DeviceSize.getValue, truncating.
		float density = mContext.getApplicationContext().getResources().getDisplayMetrics().density;
		
		return (int)(value * density);
	}
	
	/**
	 * Initialized at declaration, so it already exists when the constructor registers it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){

		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
            // Closing system dialogs, as a home key press does, dismisses the popup at once.
            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){  
            	popupWindow.dismiss();
				unregister();
            }  
            if(action.equals(MessageBox.WINDOW_CLOSE)){
            	
				String reason = intent.getStringExtra(SYSTEM_REASON);  
				int sytle = intent.getIntExtra("style", -1);
				// Closes when the reason extra is homekey or the style extra equals currentSytle;
				// a missing style reads as -1 and matches neither style.
				if(TextUtils.equals(reason, SYSTEM_HOME_KEY) || sytle == currentSytle){
					if(currentSytle == STYLE_RECORD){
						
						if (adRecord != null && adRecord.isRunning()) {
							adRecord.stop();
							adRecord = null;
						}
						
						if(mp != null){
							if(isPlaying){
								mp.stop();
								isPlaying = false;
							}
							mp.release();
							mp = null;
						}
					}
					popupWindow.dismiss();
					unregister();
				}
			} 
		}
		
	};
	
	/**
	 * Unregistration is posted to the UI thread of the MainPage activity, so mContext must be that
	 * activity or the cast throws a ClassCastException.
	 */
	private void unregister(){
		((MainPage)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mContext.unregisterReceiver(mReceiver);
			}
		});
		
	}
}
