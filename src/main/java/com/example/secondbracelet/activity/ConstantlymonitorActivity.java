/*
 * Shows one watch's latest positions on an AMap map and sends normal-locate, emergency-locate and
 * remote-listening commands to it. Once the map loads it requests the device list. Each device's
 * info and avatar are downloaded on a worker pool and come back as handler messages, and the first
 * avatar message with a device id starts an 11-minute GPS poll. Every network reply reaches
 * asyncInterface.onGetResult, which routes by operation name to timers, animations and
 * parsLocation. Parsed and pushed points go through getAddress, which keeps per-device point and
 * marker lists, draws the track and starts a reverse geocode that fills the info window. The
 * isstart and isEmergency flags block a new command while one is still running.
 */
package com.example.secondbracelet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMap.OnMarkerDragListener;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.Projection;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belratro.db.Device;
import com.belratro.runnable.DownloadAudioRunnable;
import com.belratro.runnable.DownloadDevRunnable;
import com.belratro.runnable.DownloadImageRunnable;
import com.custom.util.AudioUtils;
import com.custom.util.BitmapUtil;
import com.custom.util.CMD_TYPE;
import com.custom.util.ConstantParams;
import com.custom.util.ConvertUtil;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.GpsCorrect;
import com.custom.util.HttpUtils;
import com.custom.util.LogoutAccount;
import com.custom.util.PT33Manager;
import com.custom.util.PublicMember;
import com.custom.util.StoreMonitorLog;
import com.example.customerAlertDialog.AlertDialog_Message;
import com.example.customerAlertDialog.AlertDialog_No_device;
import com.example.customerAlertDialog.CustomProgressDialog;
import com.example.kidproject.R;
import com.example.kidproject.StartAddNewDevice;
import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;
import com.example.push.LocBean;
import com.example.welcome.SharedConfig;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单人手表的定位跟踪界面
 * */
@SuppressLint("HandlerLeak")
public class ConstantlymonitorActivity extends FragmentActivity implements
		OnMarkerDragListener, OnMapLoadedListener, OnMarkerClickListener,
		OnInfoWindowClickListener, InfoWindowAdapter, OnCameraChangeListener,
		OnMapClickListener, OnClickListener, OnGeocodeSearchListener,
		AMapLocationListener, LocationSource, OnItemClickListener,
		OnDismissListener {
	/**
	 * Markers of the device currently drawn. byDeviceFindResource replaces this reference with the
	 * list stored in markerMap, so adding to it also grows that stored list.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();// 地图上的点集合
	private GeocodeSearch geocoderSearch;
	private LocationManagerProxy mAMapLocationManager;
	private MarkerOptions markerOption;// 地图上的图标参数
	private Polyline addPolyline;// 画的线的参数
	private String addressName;// 点击图标获取地址
	private LatLng latlng;// 当前位置
	private SupportMapFragment aMapFragment;
	private AMapOptions aOptions;// 地图参数
	private GpsCorrect gpsChange;// 坐标纠偏
	private TextView info_address, info_time, info_b, info_s_c, info_s_s;
	private ImageView image_location, image_record, image_fastlocation, s_f,
			img_battery, babyinfo;// 按钮图片
	/**
	 * Track points of the current device, shared by reference with its locMap entry. getAddress
	 * skips a point equal to the last one, and setFirstLoc saves the final entry when the activity
	 * is destroyed.
	 */
	private ArrayList<LatLng> latLngs;
	private ArrayList<Polyline> lineList;// 画线集合
	private List<String> listDevid = new ArrayList<String>();// 设备Id集合
	/**
	 * Cleared once the first avatar message arrives with a non-empty device id, so
	 * initTimerToGetGps is started only once per activity instance.
	 */
	protected boolean getGps = true;// 是否获取gps
	/**
	 * Holds at most one object, the latest gps_loc response. parsLocation writes it at index 0,
	 * and it is handed to every StoreMonitorLog call.
	 */
	private JSONArray jsonArray = new JSONArray();

	private CMD_TYPE cmd_type = CMD_TYPE.IDLE;// 默认的指令状态是待机
	private View nl_progressbar, pB3, play_record;
	/**
	 * Bean for every marker of every device, shown or hidden. Info windows read from it, and
	 * makeMarkerBean swaps the entry after geocoding.
	 */
	private HashMap<Marker, MarkerBean> markersMap;
	/**
	 * Per-device tracks and markers keyed by device id, so switching devices can hide one set and
	 * show another without refetching.
	 */
	private HashMap<String, ArrayList<LatLng>> locMap = new HashMap<String, ArrayList<LatLng>>();
	private HashMap<String, ArrayList<Marker>> markerMap = new HashMap<String, ArrayList<Marker>>();

	private AnimationDrawable ani_record, animationDrawable;// 帧动画
	private CustomProgressDialog progressDialog;
	/**
	 * Set when a command button is tapped and cleared by its reply, timeout or geocode. While it
	 * or isEmergency is set, onClick, onItemClick and playRecord refuse to act.
	 */
	private boolean isstart;// 是否开始了指令
	private boolean isEmergency;// 是否处于紧急定位
	private Circle myCircle;// 图标外的圆圈
	private String fn, range_str = "range", signal_str = "from";// 监听到的语音文件
	protected String audioReceipt;// 语音文件的下载凭证
	protected boolean finishRecord;// 是否结束语音的接收
	private MediaPlayer mediaplayer;// 媒体播放器
	private static final String MAP_FRAGMENT_TAG = "map";
	private boolean shareOfLine;// 是否允许画线
	/**
	 * Id whose track is on the map. It is compared with DemoApplication's deviceId to detect a
	 * switch, and stays empty until the device list or the first point sets it.
	 */
	private String device_id = "";// 设备号
	private long start;// 时间

	/**
	 * Posted together with getLocRunnable. A successful gps_loc reply removes it, so it only fires
	 * when no position came back within 60 s.
	 */
	private Runnable runnable = new Runnable() {// 一定时间取消动画
		@Override
		public void run() {// 当发送命令60秒后没人响应，停止动画并给出提示
			animation_stop_NL();
			isstart = false;
			ToastUtil.show(ConstantlymonitorActivity.this,
					getString(R.string.getinfo_fail));
		}
	};
	protected boolean stopGetGpsAgain = false;// 停止继续获取GPS
	/**
	 * Posted 25 s after a normal locate, or 30 s after a recording starts. On its first run with
	 * stopGetGpsAgain false it sends a GPS request, reposts itself for 20 s later and sets the
	 * flag. The second run therefore sends once more and stops, for example at 25 s and 45 s.
	 */
	private Runnable getLocRunnable = new Runnable() {// 重发命令，以防漏发
		@Override
		public void run() {
			HttpUtils.newInstance(getBaseContext()).getGPSLoc(
					DemoApplication.getInstance().deviceId, false);
			if (!stopGetGpsAgain) {
				handler.postDelayed(getLocRunnable, 20 * 1000);
				stopGetGpsAgain = true;
			}
		}
	};
	private int countEmergentcy = 0;
	/**
	 * First posted 21 s after an emergency command. countEmergentcy keeps counting across runs.
	 * Starting from 0 it sends at 21, 42 and 63 s and stops reposting once it reaches 3. A gps_loc
	 * reply removes it early while PublicMember.isEmergency is set.
	 */
	private Runnable getEmergency = new Runnable() {// 紧急模式下的定时发送GPS命令
		@Override
		public void run() {
			countEmergentcy++;
			HttpUtils.newInstance(getBaseContext()).getGPSLoc(
					DemoApplication.getInstance().deviceId, false);
			if (countEmergentcy < 3) {
				handler.postDelayed(this, 21 * 1000);
			}
		}
	};

	/**
	 * Posted 63 s after an emergency command. It releases both command guards and swaps the
	 * progress bar back to the button icon, whether or not a position arrived.
	 */
	private Runnable stopEmergentcyAnimation = new Runnable() {
		@Override
		public void run() {
			isEmergency = false;
			isstart = false;
			image_fastlocation.setVisibility(View.VISIBLE);
			pB3.setVisibility(View.GONE);
		}
	};

	private int getAudio = 0;
	/**
	 * First posted 40 s after a recording starts. Each run sends one request and increments
	 * getAudio, reposting every 10 s while the count is below 11. That gives 11 requests, from 40
	 * s to 140 s, and then the count resets to 0. The failure paths give up only once getAudio is
	 * at least 10.
	 */
	private Runnable getAudioRunnable = new Runnable() {
		@Override
		public void run() {// 发送获取语音文件码命令一分钟
			HttpUtils.newInstance(getBaseContext()).getAudioResource(
					DemoApplication.getInstance().deviceId, server_token + "", false);
			getAudio++;
			if (getAudio < 11) {
				handler.postDelayed(this, 10 * 1000);
			} else {
				getAudio = 0;
			}
		}
	};

	// 获取上次设备的定位信息
	private String time_str = "timestamp";// 时间的key
	/**
	 * JSON keys that parsLocation reads from a gps_loc reply, together with signal_str and
	 * range_str.
	 */
	private String jingdu_str = "longitude";// 经度的key
	private String weidu_str = "latitude";// 纬度的key
	private String bat = "battery";// 电量
	private String str_record;// 录音状态提示文字
	/**
	 * mShowing tracks whether the device popup is open and is reset by onDismiss. mInitPopup
	 * ensures the popup is rebuilt only once, after the device list arrives.
	 */
	private boolean mShowing;// 是否显示下拉列表
	private boolean mInitPopup;
	private PopupWindow mPopup;
	private ListView mListView;
	private TextView spin_children;
	private AdapterKidsNameSpinner adapterKidsSpinner;
	private DownloadImageRunnable downloadImageRunnable;


	// 退出登陆
	private void logout() {
		// Runs on the UI thread because it is called from the network callback. It drops every
		// pending handler job so that no timer fires after the account is logged out.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				handler.removeCallbacksAndMessages(null);
				LogoutAccount.logoutAccount(ConstantlymonitorActivity.this);
			}
		});
	}

	/**
	 * Registered in onCreate. onGetResult receives every reply by operation name, and UI changes
	 * inside it go through runOnUiThread.
	 */
	private HttpAsyncCallBack asyncInterface = new HttpAsyncCallBack() {
		@Override
		public void onGetSyncToResult(String op, CSSResult<Integer, Boolean> result) {

		}

		@Override
		public void onGetSyncFromResult(String op,
				CSSResult<Integer, byte[]> result) {

		}

		@Override
		public void onGetResult(String op, CSSResult<Integer, String> result) {// 网络请求返回结果
			Log.e("result ", result.getStatus() + "  onGetResult  "
					+ result.getResp());
			// On failure it clears the recording state and drops every pending handler job. On
			// success only a reply whose na is "1" does the same, which also cancels the queued
			// GPS resend and audio polling.
			if ("record".equals(op)) {
				if (toast2user(result, getString(R.string.cmd_rec_fail),
						2)) {
					isRecord = false;
					isstart = false;
					stopRecDrawableAnimation();
					handler.removeCallbacksAndMessages(null);
				} else {
					String na = parseCmdResp(result);
					if ("1".equals(na)) {// 指令被确定下来的时候才移除掉这个指令
						isstart = false;
						stopRecDrawableAnimation();
						handler.removeCallbacksAndMessages(null);
					} 
				}
			} else if ("normal_loc".equals(op)) {
				// Key 1 makes a failure stop the normal-locate spinner. An accepted command (na
				// "1") ends at once. Any other na leaves the spinner and the 60 s timeout running.
				if (toast2user(result, getString(R.string.cmd_loc_fail),
						1)) {
					isstart = false;
				} else {
					String na = parseCmdResp(result);
					if ("1".equals(na)) {
						animation_stop_NL();
						isstart = false;
						handler.removeCallbacksAndMessages(null);
					}
				}
			} else if ("urgent_loc".equals(op)) {
				// The na check runs before the status check, so a body with na "1" ends the
				// emergency even when the status is an error. A non-200 status then also clears
				// the guards.
				String na = parseCmdResp(result);
				if ("1".equals(na)) {
					isstart = false;
					isEmergency = false;
					handler.removeCallbacksAndMessages(null);
					animation_stop_UL();
				} 
				if (toast2user(result, getString(R.string.urgent_loc),
						3)) {
					handler.removeCallbacksAndMessages(null);
					isstart = false;
					isEmergency = false;
				}
			} else if ("record_manifest".equals(op)) {
				// Key 5 suppresses the failure toast. The recording is declared failed only after
				// getAudioRunnable has polled at least 10 times, so earlier failures just wait for
				// the next poll.
				if (toast2user(result, getString(R.string.get_rec_fail),
						5)) {
					if (getAudio >= 10) {
						recFail();
						stopRecDrawableAnimation();
						getAudio = 0;
						handler.removeCallbacks(getAudioRunnable);
						isRecord = false;
						isstart = false;
					}
				} else {
					// The reply carries fn, the audio file id, and r, its download receipt.
					// DownloadAudioRunnable fetches the file on the pool and reports back through
					// handler message 8.
					if (result.getResp() != null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result.getResp());
							fn = jsonObject.getString("fn");
							audioReceipt = jsonObject.getString("r");
							// myMarker's end time is written into the monitor log; with no marker yet
							// the time is 0 and the log stores nothing.
							StoreMonitorLog.getInstance(getBaseContext()).storeLocationDataToRemoteMonitor(null, server_token, markersMap.get(myMarker) == null ? 0 : markersMap.get(myMarker).end, addressName, "record_manifest", fn, audioReceipt, isstart,
									isEmergency, jsonArray, cmd_type);
							DownloadAudioRunnable downloadAudioRunnable = new DownloadAudioRunnable(
									handler, getBaseContext());
							downloadAudioRunnable.setFileid(fn);
							downloadAudioRunnable.setReceipt(audioReceipt);
							downloadAudioRunnable
									.setDeviceid(DemoApplication.getInstance().deviceId);
							EventHandlingPoolUtils.newInstance().execute(
									downloadAudioRunnable);
							isRecord = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if ("gps_loc".equals(op)) {// 获取定位信息
				Log.e("GPS_LOC ", isstart + " " + isEmergency);
				// Set before the status check, so even a failed GPS reply stops onLocationChanged
				// from forwarding the phone's own position to the map.
				locGetSuccess = true;
				// Stops the emergency polling once any GPS reply arrives while
				// PublicMember.isEmergency is set.
				if (PublicMember.isEmergency) {
					handler.removeCallbacks(getEmergency);
					PublicMember.isEmergency = false;
				}
				if (toast2user(result, getString(R.string.get_loc_fail),
						4)) {
					animation_stop_NL();
					isstart = false;
				} else {
					// Cancels the pending resend and timeout before parsing, so neither fires
					// after a position has arrived. The spinner stays during an emergency until
					// stopEmergentcyAnimation runs.
					stopGetGpsAgain = true;
					handler.removeCallbacks(getLocRunnable);
					if (!isEmergency) {
						animation_stop_NL();
					}
					handler.removeCallbacks(runnable);
					parsLocation(result);
					autoGetGps = false;
				}
			} else if ("list".equals(op)) {
				// A 200 reply rebuilds the device lists. A 401 clears the push-binding flag and
				// logs out. updateUIAfterDevListChecked then reacts to every status, including
				// these.
				if (result.getStatus() == HttpURLConnection.HTTP_OK) {
					if (result.getResp() != null) {
						parseDeviceListData(result);
					}
				} else if (result.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
					FilePreferenceStoreUtil.getInstance(getBaseContext())
							.setBindPushBoolean(false);
					logout();
				}
				updateUIAfterDevListChecked(result.getStatus());
			} else if ("update_zone".equals(op)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getBaseContext(), "下发考勤成功", Toast.LENGTH_LONG).show();
					}
				});
			}
		}

	};

	/**
	 * 网络请求返回结果
	 */
	private boolean toast2user(CSSResult<Integer, String> result, String message, int key) {
		// Returns true for any non-200 status, and key selects the side effects. For example,
		// status 500 with key 1 toasts the message, stops the normal-locate spinner and returns
		// true. A 401 returns true silently. A 200 with key 4 or 5 returns false without a success
		// toast.
		boolean failed = false;
		if (result.getStatus() != HttpURLConnection.HTTP_OK) {
			if (result.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				failed = true;
			} else {
				httpRequestFail(message, key);
				failed = true;
			}
		} else {
			if (key != 4 && key != 5) {
				httpReqSuccess(key);
			}
		}
		return failed;
	}

	// 有网络请求成功后提醒
	private void httpReqSuccess(final int key) {
		// Key 2 is the recording command, which gets its own waiting message. Every other key gets
		// the generic success text.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (key == 2) {
					ToastUtil.show(getBaseContext(),"远程监听开始, 等待手表回复");
				} else {
					ToastUtil.show(getBaseContext(),
							getString(R.string.cmd_sent_success));
				}
			}
		});
	}

	private void httpRequestFail(final String message, final int key) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Key 5, audio polling, fails silently because it retries. Keys 4 and 5 match no
				// case below, so no animation is stopped for them.
				if (key != 5) {
					ToastUtil.show(getBaseContext(), message);
				}
				switch (key) {
				case 1:
					animation_stop_NL();
					break;
				case 2:
					animation_stop_NR();
					break;
				case 3:
					animation_stop_UL();
					break;
				}
			}
		});
	}

	// 解析命令反回的内容
	private String parseCmdResp(CSSResult<Integer, String> result) {
		// Returns "" when the body is null, is not JSON or lacks na. getString throws before tk is
		// read, so server_token then keeps its old value. When na is present but tk is missing,
		// optInt sets server_token to 0.
		String na = "";// 是否被手表收到
		if (result.getResp() != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result.getResp());
				na = jsonObject.getString("na");
				server_token = jsonObject.optInt("tk");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return na;
	}

	// 录音失败
	private void recFail() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				info_b.setText(getString(R.string.rec_fail));
				ToastUtil.show(getBaseContext(),
						getString(R.string.get_rec_fail));
			}
		});
	}

	// 结束掉帧动画
	private void stopRecDrawableAnimation() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				animation_stop_NR();
			}
		});
	}

	// 解析deviceid列表
	private void parseDeviceListData(CSSResult<Integer, String> result) {
		// Rebuilds listDevid and clears listDev, which the DOWNLOAD_DEV_INFO messages refill. Each
		// entry's p flag stores the admin status for that device. Every id also starts a
		// device-info download.
		listDevid.clear();
		listDev.clear();
		boolean setDevice = true;
		boolean findDevSuccess = false;
		boolean stillThere = false;
		String username = FilePreferenceStoreUtil.getInstance(getBaseContext())
				.getUsername();
		String deviceid = FilePreferenceStoreUtil.getInstance(getBaseContext())
				.getCurrentDeviceId(username);
		try {
			// This local array hides the jsonArray field, which is left untouched here.
			JSONArray jsonArray = new JSONArray(result.getResp());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int isprimary = jsonObject.getInt("p");
				String device = jsonObject.getString("id");
				if (isprimary == 1) {
					FilePreferenceStoreUtil.getInstance(getBaseContext())
							.setIsAdmin(device, true);
				} else {
					FilePreferenceStoreUtil.getInstance(getBaseContext())
							.setIsAdmin(device, false);
				}
				// Each helper folds one device into an accumulated flag. The flags are read only
				// after the loop, so list order matters only for the empty-id fallback in
				// isNoCurDev.
				findDevSuccess = isDeviceInList(findDevSuccess, deviceid, device);
				stillThere = isLastDevInList(device_id, stillThere, device);
				setDevice = isNoCurDev(setDevice, username, deviceid, device);
				downloadDevInfo(device);
				listDevid.add(device);
			}
			afterDeviceIdChecked(findDevSuccess, stillThere, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//有设备Id先下载设备的信息
	private void downloadDevInfo(String device) {
		DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(this, handler, device);
		EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
	}

	//设备id不存在时后台默认设置一个
	private boolean isNoCurDev(boolean setDevice, String username,String deviceid, String device) {
		// Only when no current id is stored does the first device in the list become current and
		// get persisted. After that setDevice stays false, so later devices do not override it.
		if (deviceid.equals("") && setDevice) {
			DemoApplication.getInstance().deviceId = device;
			FilePreferenceStoreUtil.getInstance(getBaseContext())
					.storeCurrentDeviceId(username, device);
			setDevice = false;
		}
		return setDevice;
	}

	//判断旧的设备Id是否都存在list集合中
	private boolean isLastDevInList(String device_id, boolean stillThere,String device) {
		// An empty device_id counts as still present, so a first load never clears the map.
		if (device_id.equals("") || device_id.equals(device)) {
			stillThere = true;
		}
		return stillThere;
	}

	//判断设备Id是否在设备Id集合里面
	private boolean isDeviceInList(boolean findDevSuccess, String deviceid,String device) {
		// When the stored current id appears in the list it is copied into DemoApplication and
		// found becomes true.
		if (deviceid.equals(device)) {
			DemoApplication.getInstance().deviceId = deviceid;
			findDevSuccess = true;
		}
		return findDevSuccess;
	}

	/**
	 * The order matters. The missing-device check requests GPS with the current id before
	 * device_id is refreshed, and the first-device fallback runs last.
	 */
	private void afterDeviceIdChecked(boolean findDevSuccess,
			boolean stillThere, String username) {
		isLastDevThere(stillThere);
		device_id = DemoApplication.getInstance().deviceId;
		isCurDevFound(findDevSuccess, username);
	}

	//检查上次定位设备是否存在设备列表容器里
	private void isLastDevThere(boolean stillThere) {
		// Clears the map and asks for a fresh position when the device last drawn has left a
		// non-empty list.
		if (!stillThere && listDevid.size() != 0) {
			hideCircleLineMarker();
			HttpUtils.newInstance(getBaseContext()).getGPSLoc(DemoApplication.getInstance().deviceId,false);
		}
	}

	private void isCurDevFound(boolean findDevSuccess, String username) {
		// Falls back to the first listed device when the stored id is not in the list, and
		// persists that choice for this user.
		if (!findDevSuccess && listDevid.size() > 0) {
			DemoApplication.getInstance().deviceId = listDevid.get(0);
			FilePreferenceStoreUtil.getInstance(getBaseContext())
					.storeCurrentDeviceId(username, listDevid.get(0));
		}
	}

	//隐藏圈,线,循环所有的标记点
	private void hideCircleLineMarker() {
		// Removes the circle and polylines and destroys the current markers. The lists themselves
		// keep their references.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (myCircle != null) {
					myCircle.remove();
				}
				if (lineList != null) {
					for (Polyline pline : lineList) {
						pline.remove();
					}
				}
				for (Marker marker : markers) {
					marker.destroy();
				}
			}
		});
	}

	// 设备列表检查后更新UI
	private void updateUIAfterDevListChecked(final int code) {
		// An empty list opens the add-device screen with the nodevice extra. Otherwise the popup
		// adapter is refreshed. Any status other than 200 or 401 offers a retry dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (code == HttpURLConnection.HTTP_OK) {
					if (listDevid.size() == 0) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Intent intent = new Intent();
						intent.putExtra("nodevice", true);
						intent.setClass(getBaseContext(),StartAddNewDevice.class);
						startActivity(intent);
					} else {
						adapterKidsSpinner.setData(listDev);
						adapterKidsSpinner.notifyDataSetChanged();
					}
				} else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
					Toast.makeText(getBaseContext(), "用户名或密码出错！",Toast.LENGTH_LONG).show();
				} else {
					showFailDialog();
				}
			}
		});
	}

	// 如果远程问题弹出提示框
	private AlertDialog_Message msgDia;

	/**
	 * Confirming the dialog repeats the device-list request. Cancelling also dismisses the loading
	 * dialog, which would otherwise stay up.
	 */
	private void showFailDialog() {
		msgDia = new AlertDialog_Message(this);
		msgDia.setTitle(getString(R.string.hint));
		msgDia.setMessage(getString(R.string.server_error));
		msgDia.setPositiveButton(getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				msgDia.dismiss();
				HttpUtils.newInstance(ConstantlymonitorActivity.this)
						.deviceList();
			}
		});
		msgDia.setNegativeButton(getString(R.string.cancel),new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				msgDia.dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views, the map fragment and the popup are set up before the network callback is
		// registered, so replies never find these fields unset.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constantlymonitor);
		gpsChange = new GpsCorrect();
		markersMap = new HashMap<Marker, MarkerBean>();
		DemoApplication.getInstance().activities.add(this);
		shareOfLine = getShareOfLine();// 是否画轨迹
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.constant");//动作筛选
		filter.addAction("action_msm_send");
		// The receiver is registered on the application context, so onDestroy must unregister it
		// on that same context.
		getApplicationContext().registerReceiver(ReflashUI, filter);
		initTitleBar();//标题栏
		initMapFragment();//地图碎片
		initView();//初始化界面
		initPopup();
		// The stored value is in seconds. parsLocation overwrites it with a point's timestamp
		// during timer-driven fetches.
		recordTimestamp = System.currentTimeMillis() / 1000;
		Log.e("recordTimestamp  ", String.valueOf(recordTimestamp));
		HttpUtils.newInstance(this).registerCallBack(asyncInterface);
		// The loading dialog appears only when DemoApplication's flag is false. Because onResume
		// removes progressRunn, it normally closes on the first device-info message or on an error
		// path.
		if (!DemoApplication.getInstance().constantlymonitorAct) {
			progressDialog = new CustomProgressDialog(this,	getString(R.string.data_updating));
			progressDialog.show();
			handler.postDelayed(progressRunn, 1000);
		}
	}

	/**
	 * Posted one second after onCreate shows the dialog, but onResume removes it first thing.
	 */
	private Runnable progressRunn = new Runnable() {
		@Override
		public void run() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};
	// 接收定位推送与短信发送结果的广播
	BroadcastReceiver ReflashUI = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles any action except the SMS-sent one as a pushed-location update: it clears
			// notifications and drains DemoApplication.locBeans into the map.
			String action = intent.getAction();
			if (!action.equals("action_msm_send")) {
				NotificationManager notiManager = (NotificationManager) ConstantlymonitorActivity.this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notiManager.cancelAll();
				int size = DemoApplication.getInstance().locBeans.size();
				LatLng latlng_p;
				for (int i = 0; i < size; i++) {
					LocBean locBean = DemoApplication.getInstance().locBeans.get(i);
					latlng_p = new LatLng(locBean.latitude, locBean.longitude);
					// The bean's battery must be a decimal string, or parseInt throws.
					MarkerBean markerBean = new MarkerBean(0L, locBean.timestamp, "", locBean.from, locBean.range, latlng_p, locBean.address, Integer.parseInt(locBean.battery), 0);
					String child_deviceid = locBean.deviceid;
					// A point for the current device goes through getAddress without reverse
					// geocoding, using the pushed address. Points for other devices become hidden
					// markers added to that device's lists.
					if (DemoApplication.getInstance().deviceId.equals(child_deviceid)) {
						getAddress(child_deviceid, markerBean, false);
					} else {
						Marker dismissMarkersToMap = addDismissMarkersToMap(markerBean);
						ArrayList<LatLng> latlnglist = locMap.get(child_deviceid);
						if (latlnglist != null) {
							latlnglist.add(latlng_p);
						} else {
							ArrayList<LatLng> latlnglist1 = new ArrayList<LatLng>();
							latlnglist1.add(latlng_p);
							locMap.put(child_deviceid, latlnglist1);
						}
						ArrayList<Marker> markerList = markerMap.get(child_deviceid);
						if (markerList != null) {
							markerList.add(dismissMarkersToMap);
						} else {
							ArrayList<Marker> markerList1 = new ArrayList<Marker>();
							markerList1.add(dismissMarkersToMap);
							markerMap.put(child_deviceid, markerList1);
						}
					}
				}
				DemoApplication.getInstance().locBeans.clear();
				// Re-renders the current window so it reflects any bean just added.
				if (myMarker != null) {
					myMarker.showInfoWindow();
				}
				LocBean bean = (LocBean) intent.getSerializableExtra("bean"); 
				String fn = intent.getStringExtra("fn");
				String p_deviced = bean == null ? null : bean.deviceid;
				// Only fn values of four or more characters pass. For example "[]" has length 2
				// and is already excluded by the length test.
				if (fn != null && !"".equals(fn) && !"[]".equals(fn) && fn.length() > 3) {
					if (bean != null) {
						if (p_deviced != null) {
							latlng_p = new LatLng(bean.latitude, bean.longitude);
							MarkerBean markerBean = new MarkerBean(0L, bean.timestamp, "", bean.from, bean.range, latlng_p, bean.address, Integer.parseInt(bean.battery), 0);
							Marker fnMarkersToMap = addDismissMarkersToMap(markerBean);
							ArrayList<LatLng> latlnglist = locMap.get(p_deviced);
							if (latlnglist != null) {
								latlnglist.add(latlng_p);
							} else {
								ArrayList<LatLng> latlnglist1 = new ArrayList<LatLng>();
								latlnglist1.add(latlng_p);
								locMap.put(p_deviced, latlnglist1);
							}
							ArrayList<Marker> markerList = markerMap.get(p_deviced);
							if (markerList != null) {
								markerList.add(fnMarkersToMap);
							} else {
								ArrayList<Marker> markerList1 = new ArrayList<Marker>();
								markerList1.add(fnMarkersToMap);
								markerMap.put(p_deviced, markerList1);
							}
							// When the extra point belongs to the current device, its hidden
							// marker is shown and becomes myMarker, so later geocodes and clicks
							// use it.
							if (DemoApplication.getInstance().deviceId.equals(p_deviced)) {
								if (markerMap.containsKey(p_deviced)) {
									fnMarkersToMap.setVisible(true);
									fnMarkersToMap.showInfoWindow();
									myMarker = fnMarkersToMap;
								}
							}
						}
					}
				}
			} else {
				// SMS result: a successful send tagged SMS_TAG with msg "location" confirms the
				// command to the user.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Bundle bundle = intent.getExtras();
					String tag = bundle.getString("tag");
					if (SMS_TAG.equals(tag)) {
						String msg = bundle.getString("msg");
						if (msg.equals("location")) {
							ToastUtil.show(ConstantlymonitorActivity.this,
									getString(R.string.cmd_sent_success));
						}
					}
				}
			}
		}
	};

	/**
	 * Wires the three command buttons to onClick and caches each animation's views.
	 */
	private void initView() {
		View n_g = findViewById(R.id.n_g);
		View n_r = findViewById(R.id.n_r);
		View f_g = findViewById(R.id.f_g);
		n_g.setOnClickListener(this);
		n_r.setOnClickListener(this);
		f_g.setOnClickListener(this);

		initAnimatin_NL();
		initAnimatin_UL();
		initanimation_NR();
	
		alertDialog_No_device = new AlertDialog_No_device(this);
	}
	
	private View layout_children_info;
	private ImageView i_setting;
	/**
	 * Sets up the title bar. The history button opens HistoryActivity for the current device with
	 * today's date string from ConvertUtil.
	 */
	private void initTitleBar() {

		layout_children_info = findViewById(R.id.layout_children_info);
		layout_children_info.setVisibility(View.VISIBLE);
		i_setting = (ImageView) findViewById(R.id.i_setting);
		i_setting.setImageResource(R.drawable.icon_history);
		i_setting.setVisibility(View.VISIBLE);
		View showSpinner = findViewById(R.id.showSpinner);
		showSpinner.setVisibility(View.VISIBLE);
		i_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long currentTimeMillis = System.currentTimeMillis();
				String today = ConvertUtil.convertToHistory(currentTimeMillis);
				Intent historyIntent = new Intent(ConstantlymonitorActivity.this,HistoryActivity.class);
				historyIntent.putExtra("deviceID", DemoApplication.getInstance().deviceId);
				historyIntent.putExtra("today", today);
				startActivity(historyIntent);
			}
		});
		TextView titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		babyinfo = (ImageView) findViewById(R.id.titlebar_back);
		TextView edit = (TextView) findViewById(R.id.titlebar_edit);
		spin_children = (TextView) findViewById(R.id.spin_children);
		// The first tap that finds devices rebuilds the popup once, so its width comes from the
		// title view after layout. Later taps toggle the popup.
		layout_children_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listDev != null && listDev.size() > 0 && !mInitPopup) {
					mInitPopup = true;
					initPopup();
				}
				if (mPopup != null) {
					if (!mShowing) {
						mPopup.showAsDropDown(layout_children_info, 0, -5);
						mShowing = true;
					} else {
						mPopup.dismiss();
					}

				}
			}
		});
		babyinfo.setImageResource(R.drawable.managementofbaby);
		edit.setVisibility(View.GONE);
		titlebar_title.setText(R.string.real_time_route);
		babyinfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConstantlymonitorActivity.this,
						BabyInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Falls back to the default avatar when the bitmap is null. It runs on the UI thread because
	 * callers come from handler and resume paths.
	 */
	private void setImage(final Bitmap bitmap) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (bitmap != null) {
					babyinfo.setImageBitmap(bitmap);
				} else {
					babyinfo.setImageResource(R.drawable.managementofbaby);
				}
			}
		});
	}

	// 初始化mapfragment view
	private void initMapFragment() {
		// The fragment is added once under MAP_FRAGMENT_TAG. aOptions stays referenced so
		// moveToPoint can update its camera.
		aOptions = new AMapOptions();
		if (aMapFragment == null) {
			aMapFragment = SupportMapFragment.newInstance(aOptions);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(R.id.map_layout_framlayout, aMapFragment,
					MAP_FRAGMENT_TAG);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Fetches the map lazily. setUpMap runs only on the first successful fetch, so listeners are
	 * never registered twice.
	 */
	private void getAmap() {
		if (aMap == null) {
			aMap = aMapFragment.getMap();
			setUpMap();
		}
	}

	// 配置地图的一些参数
	private void setUpMap() {
		// Registers all map listeners on this activity. The geocoder is created once, and
		// initLocation then centres the camera and enables the location layer.
		setMapUI();// 设置地图UI
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);
		if (geocoderSearch == null) {
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
		}
		initLocation();
	}

	private void setMapUI() {
		aMap.getUiSettings().setZoomControlsEnabled(true);// 显示地图放大缩小图标
		aMap.getUiSettings().setCompassEnabled(true);// 显示指南针
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 显示我的位置按钮
	}

	/**
	 * The width is read from layout_children_info at call time. Called from onCreate it comes
	 * before layout, which is why the title click rebuilds the popup.
	 */
	private void initPopup() {
		adapterKidsSpinner = new AdapterKidsNameSpinner(this, listDev);
		mListView = new ListView(this);
		mListView.setAdapter(adapterKidsSpinner);
		mListView.setOnItemClickListener(this);
		int height = LayoutParams.WRAP_CONTENT;
		int width = layout_children_info.getWidth();
		mPopup = new PopupWindow(mListView, width, height, true);
		mPopup.setOutsideTouchable(true);// 设置popup外可触，可以点击其它区域而不关闭
		mPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.edittext_bg));
		mPopup.setOnDismissListener(this);
	}

	/**
	 * Downloads the avatar only for the current device, or for the first listed one when no device
	 * is current. The receipt still comes from dev.
	 */
	private void downloadImage(Device dev) {
		String deviceId = "";
		boolean downloadImage = false;
		if (!DemoApplication.getInstance().deviceId.equals("")) {
			if (dev.getDevice_id().equals(DemoApplication.getInstance().deviceId)) {
				setCurrentKidName(dev);
				downloadImage = true;
				deviceId = DemoApplication.getInstance().deviceId;
			}
		} else {
			downloadImage = true;
			deviceId = listDev.get(0).getDevice_id();
			setCurrentKidName(listDev.get(0));
		}
		if (downloadImage) {
			downloadImageRunnable = new DownloadImageRunnable(getBaseContext(),	handler, deviceId);
			downloadImageRunnable.setReceipt(dev.getReceipt());
			EventHandlingPoolUtils.newInstance().execute(downloadImageRunnable);
		}
	}

	private List<Device> listDev = new ArrayList<Device>();// 孩子的名字和性别和头像

	/**
	 * Shows the kid's name, or a placeholder when the device has none.
	 */
	private void setCurrentKidName(Device dev) {
		spin_children.setText(dev.getNameOfKid());
		if (null == dev.getNameOfKid()) {
			spin_children.setText("宝贝 ");
		}
	}

	private boolean refresh;
	@Override
	protected void onResume() {
		handler.removeCallbacks(progressRunn);
		super.onResume();
		shareOfLine = getShareOfLine();

		getAmap();
		// refresh is false only on the first resume. Later resumes reload the cached avatar and
		// the locally stored device info, then refetch GPS if the current device changed while
		// away.
		if (refresh) {
			DownloadDevRunnable downloadDevRunnable;
			Bitmap downloadBitmap = EventHandlingPoolUtils.newInstance().downloadBitmapFrom();
			setImage(downloadBitmap);
			downloadDevRunnable = new DownloadDevRunnable(this, handler,DemoApplication.getInstance().deviceId);
			downloadDevRunnable.setDataLocal(true);
			EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
			isDevChanged();
		}
		refresh = true;
	}

	private void isDevChanged() {
		// Requests a position only when the globally selected device differs from the one drawn.
		if (!device_id.equals(DemoApplication.getInstance().deviceId)) {
			HttpUtils.newInstance(getBaseContext()).getGPSLoc(DemoApplication.getInstance().deviceId, false);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Per-marker data used by info windows and track drawing. from selects the icon and source
	 * label (1 to 4), range sets the circle radius and camera zoom, and isPlay tracks recording
	 * readiness.
	 */
	class MarkerBean {

		public MarkerBean(long start, long end, String fn, int from, int range,
				LatLng latlng, String adress, int battery, int isPlay) {
			super();
			this.start = start;
			this.end = end;
			this.fn = fn;
			this.latlng = latlng;
			this.adress = adress;
			this.range = range;
			this.from = from;
			this.battery = battery;
			this.isPlay = isPlay;
		}

		private int from;
		private int range;
		private int battery;
		private LatLng latlng;// 纬度经度
		private String adress;// 描述
		/**
		 * start is 0 in every bean built here. end holds the point's timestamp, which
		 * setInfo2Window formats with ConvertUtil.convertToT.
		 */
		private long start;
		private long end;
		private String fn;// 录音文件名, 没有录音时为no
		private int isPlay;// 1: 录音已就绪, 2: 已点击播放

		@Override
		public String toString() {
			return "MarkerBean [from=" + from + ", range=" + range
					+ ", battery=" + battery + ", latlng=" + latlng
					+ ", adress=" + adress + ", start=" + start + ", end="
					+ end + ", fn=" + fn + ", isPlay=" + isPlay + "]";
		}
		
	}

	/**
	 * Visible marker with a large icon per source, falling back to info3. The camera moves before
	 * the marker is added, and the bean is stored under the new marker.
	 */
	private Marker addMarkersToMap(MarkerBean markerbean) {
		LatLng latLng = markerbean.latlng;
		markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.draggable(false);
		markerOption.title(latLng + "");
		markerOption.snippet(latLng + "");
		int icon = 0;
		switch (markerbean.from) {
		case 1:
			icon = R.drawable.info1;
			break;
		case 2:
			icon = R.drawable.info2;
			break;
		case 3:
			icon = R.drawable.info3;
			break;
		case 4:
			icon = R.drawable.info4;
			break;
		default:
			icon = R.drawable.info3;
			break;
		}

		markerOption.icon(BitmapDescriptorFactory.fromResource(icon));
		animateCamera(markerbean);
		Marker newMarker = aMap.addMarker(markerOption);
		Log.wtf("addmarker", "bean   : " + markerbean.toString());
		markersMap.put(newMarker, markerbean);
		return newMarker;
	}
	
	/**
	 * Hidden marker with a small icon per source and no camera move, used for other devices'
	 * points. Unlisted sources keep other_234.
	 */
	private Marker addDismissMarkersToMap(MarkerBean markerbean) {
		LatLng latLng = markerbean.latlng;
		markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.draggable(false);
		markerOption.title(latLng + "");
		markerOption.snippet(latLng + "").visible(false);
		int icon = R.drawable.other_234;
		switch (markerbean.from) {
		case 1:
			icon = R.drawable.other_1;
			break;
		case 2:
			icon = R.drawable.other_234;
			break;
		case 3:
			icon = R.drawable.other_234;
			break;
		case 4:
			icon = R.drawable.history_dot_small_pink_lbs;
			break;
		}
		markerOption.icon(BitmapDescriptorFactory.fromResource(icon));
		Marker newMarker = aMap.addMarker(markerOption);
		markersMap.put(newMarker, markerbean);
		return newMarker;
	}

	/**
	 * Tighter zoom for precise points. For example range 300 gives 17, while range 401 gives 16.
	 */
	private void animateCamera(MarkerBean markerbean) {
		float zoom = 17;
		if (markerbean.range > 400) {
			zoom = 16;
		}
		CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(
				markerbean.latlng, zoom);
		// The camera may be moved by a broadcast before onResume has fetched the map.
		if (aMap == null) {
			getAmap();
		}
		aMap.animateCamera(changeLatLng);
	}

	private SharedPreferences sp;
	@Override
	protected void onPause() {
		// Stops phone location, releases audio through AudioUtils and resets the playback
		// animation to frame 2. The device count is stored as dev_size.
		super.onPause();
		deactivate();
		AudioUtils.newIntance().MediaplayerRelease();
		if (null != animationDrawable) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(2);
			animationDrawable = null;
			mediaplayer = null;
		}
		sp = new SharedConfig(this).GetConfig();
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("dev_size", listDev.size()).commit();
	}

	@Override
	protected void onDestroy() {
		// Saves the last track point with setFirstLoc while latLngs still holds data, then
		// unregisters the receiver and clears every pending job and the download flags.
		super.onDestroy();
		cancelTimer();
		setFirstLoc();
		getApplicationContext().unregisterReceiver(ReflashUI);
		handler.removeCallbacksAndMessages(null);
		DemoApplication.getInstance().headImgDownloadFlag.clear();
		DemoApplication.getInstance().infoDownloadFlag.clear();
	}

	// 自定义InfoWindow
	@Override
	public View getInfoContents(Marker marker) {
		// Inflated anew on every render. initInfoWindow points the info_* and play_record fields
		// at this view, so handler message 8 and onRegeocodeSearched write into whichever window
		// was rendered last.
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		initInfoWindow(infoContent, marker);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	private int iconRes = 0;
	/**
	 * playBean becomes the rendered marker's bean and is the one playRecord uses. It is null when
	 * the marker has no entry.
	 */
	private void setInfoWindow(Marker marker) {
		if (markersMap != null) {
			if (markersMap.size() >= 1) {
				playBean = markersMap.get(marker);
				setInfo2Window(playBean);
			}
		}

	}

	private MarkerBean playBean;
	private void setInfo2Window(MarkerBean bean) {
		// Battery bands are checked in order. 95 gives battery5, 70 gives battery4 because the
		// first band matches, 40 gives battery3 and 19 gives battery1.
		info_address.setText("" + bean.adress);
		int db_battery = 0;
		if (bean.battery > 90) {
			db_battery = R.drawable.ic_marker_battery5;
		} else if (bean.battery <= 90 && bean.battery >= 70) {
			db_battery = R.drawable.ic_marker_battery4;
		} else if (bean.battery <= 70 && bean.battery >= 40) {
			db_battery = R.drawable.ic_marker_battery3;
		} else if (bean.battery <= 39 && bean.battery >= 20) {
			db_battery = R.drawable.ic_marker_battery2;
		} else if (bean.battery <= 19) {
			db_battery = R.drawable.ic_marker_battery1;
		}
		
		// Sources 1 and 4 show a fixed accuracy of 10 m and 500 m. Sources 2 and 3 show the bean's
		// range.
		switch (bean.from) {
			case 1:
				info_s_c.setText(R.string.gps_loc);
				info_s_s.setText(getString(R.string.loc_accuracy) + 10 + getString(R.string.meter));
				iconRes = R.drawable.ic_marker_gps;
				break;
			case 2:
				info_s_c.setText(R.string.wifi_loc);
				info_s_s.setText(getString(R.string.loc_accuracy)+ bean.range + getString(R.string.meter));
				iconRes = R.drawable.info_2;
				break;
			case 3:
				info_s_c.setText(R.string.mix_loc);
				info_s_s.setText(getString(R.string.loc_accuracy)+ bean.range + getString(R.string.meter));
				iconRes = R.drawable.info_3;
				break;
			case 4:
				info_s_c.setText(R.string.cdma_loc);
				info_s_s.setText(getString(R.string.loc_accuracy)+ 500 + getString(R.string.meter));
				iconRes = R.drawable.info_4;
				break;
		}
		// The circle radius is clamped and the camera moves each time a window renders.
		addCircle(bean.range, bean.latlng);
		// During a recording the battery moves to the secondary slot and the main slot shows the
		// recording status and play icon. isPlay 1 shows the ready icon.
		if (!isRecord) {
			play_record.setClickable(false);
			info_b.setText(" " + bean.battery + "%");
			img_battery.setImageResource(db_battery);
			s_f.setImageResource(iconRes);
		} else {
			play_record.setClickable(true);
			info_b.setText("" + str_record);
			if (bean.isPlay == 1) {
				img_battery.setImageResource(R.drawable.img_audio_ready);
			} else {
				img_battery.setImageResource(R.drawable.anim_play_2);
			}
			info_s_c.setText(" " + bean.battery + "%");
			s_f.setImageResource(db_battery);
		}
		// A bean that already holds a recording file gets the same recording layout whatever
		// isRecord is. "no" and "" both mean no file.
		if (bean != null) {
			if (!"no".equals(bean.fn) && !"".equals(bean.fn) && null != bean.fn) {
				play_record.setClickable(true);
				info_b.setText("" + str_record);
				if (bean.isPlay == 1) {
					img_battery.setImageResource(R.drawable.img_audio_ready);
				} else {
					img_battery.setImageResource(R.drawable.anim_play_2);
				}
				info_s_c.setText(" " + bean.battery + "%");
				s_f.setImageResource(db_battery);
			}
		}
		//语音播放
		if (play_record.isClickable()) {
			play_record.setOnClickListener(playRecord);
		}
		info_time.setText("" + ConvertUtil.convertToT(bean.end));
	}

	private void initInfoWindow(final View view, Marker marker) {
		play_record = view.findViewById(R.id.play_record);
		info_address = (TextView) view.findViewById(R.id.info_address);
		info_time = (TextView) view.findViewById(R.id.info_time);
		info_b = (TextView) view.findViewById(R.id.info_b);
		info_s_c = (TextView) view.findViewById(R.id.info_s_c);
		info_s_s = (TextView) view.findViewById(R.id.info_s_s);
		s_f = (ImageView) view.findViewById(R.id.s_f);
		img_battery = (ImageView) view.findViewById(R.id.img_battery);
		setInfoWindow(marker);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		stopMediaPlayer(marker);
		marker.hideInfoWindow();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (aMap != null) {
			jumpPoint(marker);		
			if (myMarker != null) {
				if (myMarker.isInfoWindowShown()) {
					stopMediaPlayer(myMarker);
				}
			}
			
			if (!marker.isInfoWindowShown()) {
				stopMediaPlayer(marker);
				myMarker = marker;
			}
		}
		return true;
	}
	
	/**
	 * Acts only when the marker's window is open and both the animation and the player exist, then
	 * resets to frame 2 and drops both.
	 */
	private void stopMediaPlayer(Marker m) {
		if (m.isInfoWindowShown()) {
			if (animationDrawable != null && mediaplayer != null) {
				animationDrawable.stop();
				animationDrawable.selectDrawable(2);
				animationDrawable = null;
				mediaplayer.stop();
				mediaplayer = null;
			}
		}
	}

	@Override
	public void onMapLoaded() {
		// The device-list request here starts the whole load chain, so nothing is fetched before
		// the map is ready.
		HttpUtils.newInstance(this).deviceList();
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	/**
	 * Animates the marker from 100 px above its spot down to its position. It assumes the marker
	 * has a bean in markersMap.
	 */
	public void jumpPoint(final Marker marker) {
		MarkerBean bean = null;
		if (markersMap.get(marker) != null) {
			bean = markersMap.get(marker);
		}
		final LatLng markerlng = bean.latlng;
		if (markerlng != null) {
			final Handler handler = new Handler();
			final long start = SystemClock.uptimeMillis();
			Projection proj = aMap.getProjection();
			Point startPoint = proj.toScreenLocation(markerlng);
			// Negative y moves up the screen, and the point is converted back to map coordinates
			// as the start position.
			startPoint.offset(0, -100);
			final LatLng startLatLng = proj.fromScreenLocation(startPoint);
			final long duration = 1500;
			final Interpolator interpolator = new BounceInterpolator();
			handler.post(new Runnable() {
				@Override
				public void run() {
					long elapsed = SystemClock.uptimeMillis() - start;
					// t goes from 0 at the start point to 1 at the real position with
					// BounceInterpolator's rebounds. The runnable reposts every 16 ms until t
					// reaches 1, about 1500 ms later.
					float t = interpolator.getInterpolation((float) elapsed/ duration);
					double lng = t * markerlng.longitude+ (1 - t) * startLatLng.longitude;
					double lat = t * markerlng.latitude + (1 - t)* startLatLng.latitude;
					marker.setPosition(new LatLng(lat, lng));
					if (t < 1.0) {
						handler.postDelayed(this, 16);
					}
				}
			});
		}
	}

	private Marker myMarker = null;

	@Override
	public void onMapClick(LatLng latLng) {
		// A tap on the map stops audio in the open window and closes it.
		if (myMarker != null && myMarker.isInfoWindowShown()) {
			if (animationDrawable != null && mediaplayer != null) {
				animationDrawable.stop();
				animationDrawable.selectDrawable(2);
				animationDrawable = null;
				mediaplayer.stop();
				mediaplayer = null;
			}
			myMarker.hideInfoWindow();
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
		LatLngBounds latLngBounds = visibleRegion.latLngBounds;
		if (latlng != null) {
			latLngBounds.contains(latlng);
		}
	}

	protected boolean loop = true;// 循环,第一次开启一直开启,即循环。

	@Override
	public void onClick(View v) {
		// Refuses any new command while one runs. device_id falls back to the global id, so the
		// first command can work before a point has been drawn.
		if (isstart || isEmergency) {
			ToastUtil.show(getBaseContext(), getString(R.string.cmd_excuting));
		} else {
			if (device_id == null || "".equals(device_id)) {
				device_id = DemoApplication.getInstance().deviceId;
			}
			// For devices that PT33Manager.isAnHuiTel matches, listening goes through a phone call
			// instead of the record command.
			boolean isAnHui = PT33Manager.isAnHuiTel(device_id);
			switch (v.getId()) {
			case R.id.n_g:
				// Normal locate: resend at 25 s and timeout at 60 s. stopGetGpsAgain is reset so
				// getLocRunnable can resend twice.
				cmd_type = CMD_TYPE.NORMAL_LOC;
				HttpUtils.newInstance(this).startGPSLocOnce(device_id);
				stopGetGpsAgain = false;
				animation_play_NL();
				handler.postDelayed(getLocRunnable, 25 * 1000);
				handler.postDelayed(runnable, 60 * 1000);
				isstart = true;
				break;
			case R.id.n_r:
				// Recording: the record command gets 10, a position resend follows at 30 s and
				// audio polling starts at 40 s.
				cmd_type = CMD_TYPE.RECORD;
				if (isAnHui) {
					showNotifyDialog(TYPE_CALL_PHONE, "");
				} else {
					HttpUtils.newInstance(this).startRecord(DemoApplication.getInstance().deviceId, 10);
					isRecord = true;
					str_record = getString(R.string.recording);
					animation_play_NR();
					handler.postDelayed(getLocRunnable, 30 * 1000);// 发送录音后30秒补发一次定位请求
					handler.postDelayed(getAudioRunnable, 40 * 1000);
					isstart = true;
				}
				break;
			case R.id.f_g:
				// Emergency locate: the command gets 60, GPS polling starts at 21 s and the
				// animation stops at 63 s.
				cmd_type = CMD_TYPE.EMERGENCY_LOC;
				HttpUtils.newInstance(this).startEmergencyLoc(device_id, 60);
				animation_play_UL();
				isEmergency = true;
				handler.postDelayed(getEmergency, 21 * 1000);
				handler.postDelayed(stopEmergentcyAnimation, 63 * 1000);
				isstart = true;
				break;
			}
		}
	}

	private boolean locGetSuccess;
	/**
	 * Returns false on a non-200 status or bad JSON. Missing keys keep their defaults: source 1,
	 * range 10, battery 100 and a placeholder address.
	 */
	private boolean parsLocation(CSSResult<Integer, String> result) {
		int from = 1;
		String address = "正在查询";
		double longitude = 0;
		double latitude = 0;
		int range = 10;
		int i_battery = 100;
		long timestamp = 0L;
		if (result.getStatus() != HttpURLConnection.HTTP_OK) {
			return false;
		} else {
			// Keeps only the newest response by putting it on an empty array or replacing index 0.
			if (jsonArray.length() == 0) {
				try {
					jsonArray.put(new JSONObject(result.getResp()));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					jsonArray.put(0, new JSONObject(result.getResp()));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			String resp = result.getResp();
			try {
				JSONObject object = new JSONObject(resp);
				if (object.has(signal_str)) {
					from = object.getInt(signal_str);
				}
				if (object.has(time_str)) {
					timestamp = object.getInt(time_str);
				}
				if (object.has(range_str)) {
					range = object.getInt(range_str);
				}
				if (object.has(jingdu_str)) {
					longitude = object.getDouble(jingdu_str);
				}
				if (object.has(weidu_str)) {
					latitude = object.getDouble(weidu_str);
				}
				if (object.has(bat)) {
					i_battery = object.getInt(bat);
				}
				if (object.has("addr")) {
					address = object.getString("addr");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				return false;
			}
			// A zero latitude or longitude is treated as no fix, and no marker is made.
			if (!(latitude == 0 || longitude == 0)) {
				// Only source-1 points pass through gpsChange.transform. Other sources are used as
				// received.
				if (from == 1) {
					double[] transform = gpsChange.transform(latitude,
							longitude);
					latitude = transform[0];
					longitude = transform[1];
				}
				LatLng latLng = new LatLng(latitude, longitude);
				final MarkerBean markerBean = new MarkerBean(0L, timestamp, "",
						from, range, latLng, address, i_battery, 0);
				// During timer-driven fetches the point's timestamp becomes recordTimestamp.
				// autoGetGps is cleared after this parse in the gps_loc branch.
				if (autoGetGps) {
					recordTimestamp = timestamp;
				}
				// Marker and geocoder calls run on the UI thread, since this is called from the
				// network callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getAddress(DemoApplication.getInstance().deviceId, markerBean, true);
					}
				});
			}
		}
		return true;
	}

	/**
	 * Sets latlng first because moveToPoint reads that field. It then selects the device's lists,
	 * appends the point unless it equals the last one, adds a marker, starts the geocode if
	 * requested and redraws the track.
	 */
	public void getAddress(String deviceid, MarkerBean mybean, boolean isRegeoCode) {
		latlng = mybean.latlng;
		byDeviceFindResource();
		if (latLngs.size() < 1) {
			latLngs.add(latlng);
		} else {
			if (!latLngs.get(latLngs.size() - 1).equals(latlng)) {
				latLngs.add(latlng);
			}
		}
		locMap.put(deviceid, latLngs);
		Marker newMarker = addMarkersToMap(mybean);
		// A new marker becomes myMarker, and the one before it shrinks to a small source dot. A
		// bean-less predecessor gets resource 0.
		if (markers.size() >= 1) {
			if (!markers.get(markers.size() - 1).equals(newMarker)) {
				markers.add(newMarker);
				myMarker = newMarker;
				if (markers.size() > 1) {
					MarkerBean bean = markersMap.get(markers.get(markers.size() - 2));
					int db = 0;
					if (bean != null) {
						if (bean.from == 1) {
							db = R.drawable.other_1;
						} else if (bean.from == 4) {
							db = R.drawable.history_dot_small_pink_lbs;
						} else {
							db = R.drawable.other_234;
						}
					}
					markers.get(markers.size() - 2).setIcon(
							BitmapDescriptorFactory.fromResource(db));
				}
			} else {
				// When the new marker equals the last one, start takes that bean's end instead.
				MarkerBean bean = markersMap.get(markers.get(markers.size() - 1));
				if (bean != null) {
					start = bean.end;
				}
			}
		} else if (markers.size() < 1) {
			markers.add(newMarker);
			myMarker = newMarker;
		}
		// Stores the list by reference, so later appends to markers update this entry too.
		markerMap.put(deviceid, markers);
		initAdressInfo(mybean, isRegeoCode);
		drawLine();
	}

	/**
	 * The device currently selected in DemoApplication decides which lists getAddress works on.
	 */
	private void byDeviceFindResource() {
		if (locMap.containsKey(DemoApplication.getInstance().deviceId)) {
			// clearMap runs before the reassignments below, so it hides the previous device's
			// markers.
			if (checkIfDevChanged()) {// 为了在点击图标前没有设备的时候,就不会清空地图了
				device_id = DemoApplication.getInstance().deviceId;
				clearMap();
			}
			latLngs = locMap.get(DemoApplication.getInstance().deviceId);
			markers = markerMap.get(DemoApplication.getInstance().deviceId);
			for (Marker marker : markers) {
				marker.setVisible(true);
			}
		} else {
			// A device with no stored data starts empty lists after the old track is removed and
			// its markers shrink and hide. getAddress then stores the new lists.
			if (checkIfNewDev()) {
				Log.e("byDeviceFindResource", " do not contain that key ...");
				removeLineAndHideMarkers();
				device_id = DemoApplication.getInstance().deviceId;
				latLngs = new ArrayList<LatLng>();
				markers = new ArrayList<Marker>();
			}
		}
	}

	/**
	 * Markers are hidden, not removed, so switching back can show them again. The circle and lines
	 * are removed.
	 */
	private void clearMap() {
		if (myCircle != null) {
			myCircle.remove();
		}
		if (lineList != null) {
			for (Polyline pline : lineList) {
				pline.remove();
			}
		}
		for (Marker marker : markers) {
			marker.setVisible(false);
		}
	}

	// 判断当前设备是否已切换或尚无轨迹数据
	private boolean checkIfNewDev() {
		// True when the selected device differs or no track list exists yet.
		if (!device_id.equals(DemoApplication.getInstance().deviceId)
				|| latLngs == null) {
			return true;
		}
		return false;
	}

	private boolean checkIfDevChanged() {
		// A null device_id counts as unchanged, so nothing is cleared before any device is known.
		if (device_id == null
				|| device_id.equals(DemoApplication.getInstance().deviceId)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Markers shrink to source dots as they hide, so they reappear small. Only the newest point
	 * gets the large icon again in getAddress.
	 */
	private void removeLineAndHideMarkers() {
		if (lineList != null) {
			for (Polyline pline : lineList) {
				pline.remove();
			}
		}
		for (Marker marker : markers) {
			int db = 0;
			MarkerBean bean = markersMap.get(marker);
			if (bean != null) {
				if (bean.from == 1) {
					db = R.drawable.other_1;
				} else if (bean.from == 4) {
					db = R.drawable.history_dot_small_pink_lbs;
				} else {
					db = R.drawable.other_234;
				}
			}
			marker.setIcon(BitmapDescriptorFactory.fromResource(db));
			marker.setVisible(false);
		}
	}

	private void initAdressInfo(MarkerBean myBean, boolean needGEO) {
		// Reverse geocoding is skipped for pushed points that already carry an address.
		LatLonPoint latLonPoint = moveToPoint(myBean);
		if (needGEO) {
			// The reverse geocode searches within 50 m in GeocodeSearch.AMAP coordinates. Its
			// result comes back in onRegeocodeSearched.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 50,
					GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(query);
			Log.e("initAdressInfo   ", "initAdressInfo-----------------------------------");
		}
	}

	// 设置到当前位置
	private LatLonPoint moveToPoint(MarkerBean myBean) {
		// Sets aOptions' camera to latlng at zoom 17. The returned point is built from the bean.
		LatLonPoint latLonPoint = new LatLonPoint(myBean.latlng.latitude,
				myBean.latlng.longitude);
		aOptions.camera(new CameraPosition.Builder().target(latlng).zoom(17)
				.bearing(0).tilt(0).build());
		return latLonPoint;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Works on myMarker's bean, so a geocode returning after another marker was selected
		// updates that marker's window.
		if (myMarker != null) {
			MarkerBean bean = markersMap.get(myMarker);
			myMarker.showInfoWindow();
			if (rCode == 0) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					// On success the formatted address, with a suffix appended, is logged and
					// stored in a fresh bean for myMarker.
					addressName = regeocodeAddress.getFormatAddress() + "附近";
					StoreMonitorLog.getInstance(getBaseContext()).storeLocationDataToRemoteMonitor(null, server_token, bean.end, addressName, "gps_loc", null,
							null, isstart, isEmergency, jsonArray, cmd_type);
					makeMarkerBean(addressName);
				} else {
					// A missing address or codes 27 and 32 fall back to the bean's own address
					// without logging. Only other codes log with a null address.
					info_address.setText("" + bean.adress);
				}
			} else if (rCode == 27) {
				info_address.setText("" + bean.adress);
			} else if (rCode == 32) {
				info_address.setText("" + bean.adress);
			} else {
				info_address.setText("" + bean.adress);
				StoreMonitorLog.getInstance(getBaseContext()).storeLocationDataToRemoteMonitor(null, server_token, bean.end, null, "gps_loc", null, null,
						isstart, isEmergency,jsonArray, cmd_type);
			}
			// A geocode result ends a normal locate. Recording and emergency commands end on their
			// own paths.
			if (!isEmergency) {
				if (cmd_type != CMD_TYPE.RECORD) {//不为语音监控
					isstart = false;
				}
			}
		}
	}

	private void makeMarkerBean(String addr) {
		// Replaces myMarker's bean with one holding the geocoded address and fn "no". This resets
		// isPlay and start, and re-showing the window re-renders it.
		MarkerBean markerBean = markersMap.get(myMarker);
		if (markers.size() > 0) {
			fn = "no";
			if (fn == null || "".equals(fn) || 1 > fn.length()) {// 当在markerBean中没有录音文件时
				fn = "no";
			}
			if (markerBean.from == 4) {
				// Source 4 gets a fixed 500 m range.
				markerBean.range = 500;
			}
			
			if (myMarker != null) {
				if (markersMap.containsKey(myMarker)) {
					markersMap.remove(myMarker);
				}
				MarkerBean bean = new MarkerBean(0L, markerBean.end, fn,markerBean.from, markerBean.range, markerBean.latlng, addr, markerBean.battery, 0);
				markersMap.put(myMarker, bean);
				myMarker.showInfoWindow();
			}
		}
	}

	private long firstTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press toasts and is consumed. A second within 2000 ms finishes every
		// registered activity. For example, presses at 0 and 1500 ms quit, but 0 and 2500 ms toast
		// again.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				ToastUtil.show(this, getString(R.string.press_again_to_quit_app));
				firstTime = secondTime;// 更新firstTime
				return true;
			} else {
				DemoApplication.getInstance().finishActivities();
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Centres on the saved or default position first, then enables the location layer with a
	 * custom icon.
	 */
	private void initLocation() {
		setInitLoc();
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 设置定位的类型
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_safe_zone));
		// The accuracy circle's fill and stroke are fully transparent, so only the icon shows.
		myLocationStyle.radiusFillColor(Color.parseColor("#00ffffff"));
		myLocationStyle.strokeColor(Color.parseColor("#00ffffff"));
		aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map calls this once setMyLocationEnabled is on. A manager is created only when none
		// exists.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Updates from the "lbs" provider every 5000 ms or 10 m.
			mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Also called from onPause and after the first fix, so the manager is destroyed and
		// cleared each time.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	private OnLocationChangedListener mListener;

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// The phone's position reaches the map only before any watch position has arrived.
		// Location then stops after this first fix.
		if (mListener != null) {
			if (!locGetSuccess){
				mListener.onLocationChanged(aLocation);
			}
			deactivate();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Switching is refused during a command. Otherwise the new id and SIM code are made global
		// and persisted, a position is requested, and the avatar and name are updated.
		if (isstart) {
			ToastUtil.show(getBaseContext(), "设备正在执行, 无法切换设备");
		} else {
			Device device = listDev.get(position);
			final String deviceid = device.getDevice_id();
			String simCode = listDev.get(position).getSimCode();
			DemoApplication.getInstance().deviceId = deviceid;
			DemoApplication.getInstance().simCode = simCode;
			HttpUtils.newInstance(getBaseContext()).getGPSLoc(deviceid, false);
			switchIdSimCode(deviceid, simCode);
			switchImage(position, deviceid);
			setCurrentKidName(listDev.get(position));
			mPopup.dismiss();
		}
	}

	private void switchIdSimCode(String deviceid, String simCode) {
		String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
		FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, deviceid);
		FilePreferenceStoreUtil.getInstance(getBaseContext()).StoreDeviceSimCode(deviceid, simCode);
	}

	private void switchImage(int position, String deviceid) {
		// Uses local avatar data when headImgDownloadFlag marks this device as already downloaded.
		final HashMap<String, Boolean> downloadFlag = DemoApplication.getInstance().headImgDownloadFlag;
		downloadImageRunnable = new DownloadImageRunnable(getBaseContext(),
				handler, deviceid);
		if (downloadFlag.containsKey(deviceid)) {
			if (downloadFlag.get(deviceid)) {
				downloadImageRunnable.setLocalData(true);
			}
		}
		downloadImageRunnable.setReceipt(listDev.get(position).getReceipt());
		EventHandlingPoolUtils.newInstance().execute(downloadImageRunnable);
	}

	@Override
	public void onDismiss() {
		mShowing = false;
	}

	private void initanimation_NR() {// 录音进度动画
		// The recording progress is a frame animation. It is stopped at frame 0 so it starts from
		// the beginning.
		image_record = (ImageView) findViewById(R.id.image_record);
		image_record.setImageResource(R.drawable.progressbar_);
		ani_record = (AnimationDrawable) image_record.getDrawable();
		ani_record.stop();
		ani_record.selectDrawable(0);
	}

	private void animation_play_NR() {
		// Restarts from frame 0 if already running, then sets the shielding flag.
		if (null != ani_record && ani_record.isRunning()) {
			ani_record.stop();
			ani_record.selectDrawable(0);
			ani_record.start();
		} else {
			ani_record.start();
		}
		sendShieldingEditCode();
	}

	private void animation_stop_NR() {
		// Always returns to frame 0. The shielding flag is restored only when message 8 set
		// finishRecord, so an early stop keeps it until the file result arrives.
		if (null != ani_record && ani_record.isRunning()) {
			ani_record.stop();
			ani_record.selectDrawable(0);
		} else {
			ani_record.selectDrawable(0);
		}
		if (finishRecord) {
			sendRestoreEditCode();
			finishRecord = false;
		}
	}

	// 普通定位的进度动画控件
	private void initAnimatin_NL() {
		nl_progressbar = findViewById(R.id.progressBar1);
		image_location = (ImageView) findViewById(R.id.image_location);
	}

	/**
	 * Called from onClick on the UI thread, so it needs no runOnUiThread, unlike
	 * animation_stop_NL.
	 */
	private void animation_play_NL() {// 开启帧动画
		image_location.setVisibility(View.GONE);
		nl_progressbar.setVisibility(View.VISIBLE);
		sendShieldingEditCode();
	}

	private void animation_stop_NL() {
		// Runs through runOnUiThread because network callbacks and timers call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				image_location.setVisibility(View.VISIBLE);
				nl_progressbar.setVisibility(View.GONE);
				sendRestoreEditCode();
			}
		});
	}

	private void initAnimatin_UL() {
		pB3 = findViewById(R.id.progressBar3);
		image_fastlocation = (ImageView) findViewById(R.id.image_fastlocation);
	}

	private void animation_play_UL() {
		image_fastlocation.setVisibility(View.GONE);
		pB3.setVisibility(View.VISIBLE);
		sendShieldingEditCode();
	}

	private void animation_stop_UL() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				image_fastlocation.setVisibility(View.VISIBLE);
				pB3.setVisibility(View.GONE);
				sendRestoreEditCode();
			}
		});
	}

	/**
	 * Writes shielding=true to SharedConfig while a command runs. The stop methods write it back
	 * to false.
	 */
	private void sendShieldingEditCode() {// 指令执行中, 保存屏蔽标记
		sp = new SharedConfig(this).GetConfig();
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("shielding", true);
		edit.commit();
	}

	private void sendRestoreEditCode() {// 指令结束, 清除屏蔽标记

		sp = new SharedConfig(this).GetConfig();
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("shielding", false);
		edit.commit();
	}

	private void addCircle(int radius, LatLng lat) {
		// Radius is capped at 500 m. The new circle is added before the old one is removed, and
		// myCircle then points to it.
		if (radius > 500) {
			radius = 500;
		}
		Circle addCircle = aMap
				.addCircle(new CircleOptions()
						.center(lat)
						.radius(radius)
						.strokeColor(0xffd3ecd4)
						.fillColor(0x3366aaee)
						.strokeWidth(1.0F));
		if (myCircle != null) {
			myCircle.remove();
		}
		movecamera(radius, lat);
		myCircle = addCircle;
	}

	private void movecamera(int radius, LatLng lat) {
		// Zoom 18 below 200 m, 17 from 200 to 299 m and 16 from 300 to 500 m. Because addCircle
		// caps at 500, a range of 800 gives 16.
		int zoom = 18;
		if (radius < 50) {
			zoom = 18;
		} else if (radius >= 50 && radius < 100) {
			zoom = 18;
		} else if (radius >= 100 && radius < 200) {
			zoom = 18;
		} else if (radius >= 200 && radius < 300) {
			zoom = 17;
		} else if (radius >= 300 && radius <= 500) {
			zoom = 16;
		}
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lat, zoom));
	}

	private void drawLine() {
		// Needs track drawing enabled and at least three points. Each call adds a polyline over
		// the whole track, and lineList keeps every one so clears can remove them all.
		if (shareOfLine && latLngs.size() > 2) {
			if (lineList == null)
				lineList = new ArrayList<Polyline>();
			CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(
					latLngs.get(latLngs.size() - 1), 18);
			aMap.animateCamera(changeLatLng);
			addPolyline = aMap.addPolyline(new PolylineOptions().visible(true)
					.geodesic(true).addAll(latLngs).color(getWalkColor())
					.width(getBuslineWidth()));
			lineList.add(addPolyline);

		}
	}

	protected int getWalkColor() {
		return Color.parseColor("#6db74d");
	}

	protected float getBuslineWidth() {
		return 10f;
	}

	private boolean getShareOfLine() {
		// A per-user flag in the "drawline" preferences, true when unset.
		String username = new SharedConfig(this).GetConfig().getString("UserI", null);
		SharedPreferences preferences = getSharedPreferences("drawline",Context.MODE_PRIVATE);
		return preferences.getBoolean(username + "line", true);
	}

	private long recordTimestamp;// 定时器发送请求时空指令
	private boolean autoGetGps = false;// 是否自动获取gps
	private boolean startTimer = true;
	private Handler mHandler = new Handler();
	private void initTimerToGetGps() {
		mHandler.removeCallbacksAndMessages(null);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				autoGetGps = true;
				Log.e("initTimerToGetGps  ", "timer get gps ");
				if (!DemoApplication.getInstance().deviceId.equals("")) {
					HttpUtils.newInstance(getBaseContext()).getGPSLoc(DemoApplication.getInstance().deviceId, false);
				}
				if (startTimer) {
					mHandler.postDelayed(this, 11 * 60 * 1000);
				}
			}
		});
	}

	private void cancelTimer() {
		Log.e("", " stop timer ");
		startTimer = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	private LatLng getFirstLoc() {
		// Reads "lat,lng" from this user's preferences, with a fixed default. Double.parseDouble
		// trims the space after the comma.
		String username = new SharedConfig(this).GetConfig().getString("UserI",	null);
		SharedPreferences preferences = getSharedPreferences(username+ "firstLoc", Context.MODE_PRIVATE);
		String savedLoc = preferences.getString("loc","39.90403, 116.407525");// 没有保存的位置时使用默认值
		String[] parts = savedLoc.split(",");
		LatLng latLng = null;
		if (parts != null && parts.length > 1) {
			double lat = Double.parseDouble(parts[0]);
			double lng = Double.parseDouble(parts[1]);
			latLng = new LatLng(lat, lng);
		} else {
			latLng = new LatLng(39.90403, 116.407525);
		}

		return latLng;
	}

	private void setInitLoc() {// 设置初始位置
		// The starting view is zoom 14. The map is fetched here if needed because setUpMap can be
		// reached before aMap is assigned.
		CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(getFirstLoc(), 14);
		if (aMap == null) {
			getAmap();
		}
		aMap.animateCamera(changeLatLng);
	}

	private void setFirstLoc() {
		// Saves the last track point in the same "lat,lng" form that getFirstLoc reads. Nothing is
		// written when there is no track.
		String username = new SharedConfig(this).GetConfig().getString("UserI",	null);
		SharedPreferences preferences = getSharedPreferences(username+ "firstLoc", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		if (latLngs != null && latLngs.size() >= 1) {
			String savedLoc = latLngs.get(latLngs.size() - 1).latitude + ","+ latLngs.get(latLngs.size() - 1).longitude;
			edit.putString("loc", savedLoc);
			edit.commit();
		}
	}

	private static final int TYPE_CALL_PHONE = 1111;
	private static final int TYPE_SEND_SMS = 2222;
	private static final String SMS_TAG = "constantly";
	private AlertDialog_Message adMsg;
	/**
	 * Static token from command replies and the SMS flow. record_manifest polling and the monitor
	 * log both send it.
	 */
	public static int server_token;

	/**
	 * Builds the dialog for either path. The phone path calls the watch's SIM code. The SMS path
	 * starts the same timers as the matching button command.
	 */
	private void showNotifyDialog(final int typePhone,final String locationType) {
		adMsg = new AlertDialog_Message(this);
		adMsg.setTitle("提示");
		switch (typePhone) {
		case TYPE_CALL_PHONE:
			adMsg.setMessage("邦邦熊将通过打电话来进行远程监听，确定打电话吗？");
			adMsg.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					String simCode = DemoApplication.getInstance().simCode;
					PT33Manager.callToWatch(ConstantlymonitorActivity.this,	simCode);
					adMsg.dismiss();
				}
			});
			break;
		case TYPE_SEND_SMS:// 发送短信给手表
			adMsg.setMessage("邦邦熊将发送一条短信来获取定位信息，确定发送短信吗？");
			adMsg.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Timers start as soon as the send begins. SendSmsTask's failure branch
					// adjusts flags but does not cancel them.
					new SendSmsTask(DemoApplication.getInstance().deviceId,locationType).execute();
					if (locationType.equals(SendSmsTask.NORMAL_LOC)) {
						stopGetGpsAgain = false;
						animation_play_NL();
						handler.postDelayed(getLocRunnable, 25 * 1000);
						handler.postDelayed(runnable, 60 * 1000);
					} else {
						animation_play_UL();
						isEmergency = true;
						handler.postDelayed(getEmergency, 21 * 1000);
						handler.postDelayed(stopEmergentcyAnimation, 63 * 1000);
					}
					isstart = true;
					adMsg.dismiss();
				}

			});
			break;
		}
		adMsg.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				adMsg.dismiss();
			}
		});
	}

	protected AlertDialog_No_device alertDialog_No_device;
	private AMap aMap;
	/**
	 * Created with the activity, so worker runnables post their results and this code runs on its
	 * thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DownloadDevRunnable.DOWNLOAD_DEV_INFO:// 下载设备信息
				// A local refresh replaces the matching entry in place and returns without
				// downloading the avatar. A new or unmatched device is appended, and its avatar is
				// fetched.
				boolean dataLocal = msg.getData().getBoolean("dataLocal");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Device dev = (Device) msg.obj;
				Log.e("ConstantlymonitorActivity", "" + dev.toString());
				if (dataLocal) {
					setCurrentKidName(dev);
					for (int i = 0; i < listDev.size(); i++) {
						if (listDev.get(i).getDevice_id().equals(dev.getDevice_id())) {
							listDev.remove(i);
							listDev.add(i,dev);
							adapterKidsSpinner.setData(listDev);
							adapterKidsSpinner.notifyDataSetChanged();
							return;
						}
					}
				} 
				// Fills an empty global SIM code from the one stored for device_id.
				if ("".equals(DemoApplication.getInstance().simCode)) {
					String currentSimCode = FilePreferenceStoreUtil
							.getInstance(getBaseContext())
							.getCurrentDeviceSimCode(device_id);
					DemoApplication.getInstance().simCode = currentSimCode;
				}
				listDev.add(dev);
				adapterKidsSpinner.setData(listDev);
				adapterKidsSpinner.notifyDataSetChanged();
				downloadImage(dev);
				break;
			case 6:// 下载孩子的头像成功
				// Shows and caches a rounded copy. The original is recycled 300 ms later, once it
				// is no longer needed.
				final Bitmap bitmap = msg.getData().getParcelable("image");
				if (null != bitmap) {
					final Bitmap roundedBitmap = BitmapUtil.getRoundedCornerBitmap(bitmap);
					setImage(roundedBitmap);
					EventHandlingPoolUtils.newInstance().saveBitmap(roundedBitmap);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					}, 300);
				} else {
					setImage(bitmap);
				}
				// The first avatar with a current device starts the 11-minute GPS poll.
				if (getGps) {// 每次进入手表跟踪界面只往服务器发一次
					if (!DemoApplication.getInstance().deviceId.equals("")) {
						initTimerToGetGps();
						getGps = false;
					}
				}
				break;
			case 8:// 录音文件下载结果
				// arg1 1 means the file arrived. fn moves into playBean and polling stops.
				// Otherwise polling continues until getAudio reaches 10.
				isRecord = false;
				if (msg.arg1 == 1) {
					if(playBean!=null){
						playBean.fn = fn;
					}
					fn = "no";
					getAudio = 0;
					str_record = getString(R.string.rec_success);
					isstart = false;
					handler.removeCallbacks(getAudioRunnable);
				} else {
					if (getAudio >= 10) {
						isstart = false;
						getAudio = 0;
						handler.removeCallbacks(getAudioRunnable);
					}
					str_record = getString(R.string.rec_fail);
				}
				// Lets animation_stop_NR restore the shielding flag for this recording.
				finishRecord = true;
				animation_stop_NR();
				// playBean is set once an info window has been shown; with none shown yet there is
				// no window to update.
				if (playBean != null) {
					img_battery.setImageResource(R.drawable.img_audio_ready);
					playBean.isPlay = 1;// 录音文件获取成功。但是没播放。
					info_b.setText(""+str_record);
					play_record.setClickable(true);
					if (PublicMember.issos) {
						info_s_c.setText(R.string.sos_loc);
						s_f.setImageResource(R.drawable.sos);
					}
					play_record.setOnClickListener(playRecord);
				}
				// Hiding and re-showing forces getInfoContents to rebuild the window with the new
				// state.
				if(myMarker !=null){
					myMarker.hideInfoWindow();
					myMarker.showInfoWindow();
				}
				break;
			}
		}
	};

	// 播放录音
	View.OnClickListener playRecord = new OnClickListener() {
		// Plays or stops the recording of playBean, which is the marker whose window was rendered
		// last.
		@Override
		public void onClick(View v) {
			if(!isstart&&!isEmergency){
				playBean.isPlay = 2;// 总归要改为2
				img_battery.setImageResource(R.drawable.anim_play);
				// A tap while audio plays stops it and resets to frame 2. Otherwise playback
				// starts.
				if (null != animationDrawable && null != mediaplayer) {
					animationDrawable.stop();
					animationDrawable.selectDrawable(2);
					animationDrawable = null;
					mediaplayer.stop();
					mediaplayer = null;
				} else {
					animationDrawable = (AnimationDrawable) img_battery.getDrawable();
					PublicMember.issos = false;
					String str_fn = null;
					if (playBean != null) {
						str_fn = playBean.fn;
					}
					// The toasts only inform. Playback is attempted with audioPath plus fn in
					// every case.
					if (str_fn != null && !"".equals(str_fn) && !str_fn.equals("no")) {
						if (!"".equals(ConstantParams.audioPath) && ConstantParams.audioPath != null) {
							File file = new File(ConstantParams.audioPath + str_fn);
							if (!file.exists()) {
								String toast_str = getString(R.string.wait_please);
								if (getString(R.string.rec_success).equals(str_record)) {
									toast_str = getString(R.string.downloading);
								} else {
									toast_str = str_record;
								}
								ToastUtil.show(
										ConstantlymonitorActivity.this,toast_str);
							}
						} else {
							ToastUtil.show(
									ConstantlymonitorActivity.this, getString(R.string.download_rec));
						}
					} else {
						if ("".equals(ConstantParams.audioPath)	|| ConstantParams.audioPath == null) {
							ToastUtil.show(ConstantlymonitorActivity.this,
									getString(R.string.rec_cmd_fail));
						}
					}
					animationDrawable.start();
					AudioUtils.newIntance().playAudio(ConstantParams.audioPath + str_fn);
					mediaplayer = AudioUtils.mediaplayer();
					// Returns the icon to frame 2 when the file ends. The player reference is kept
					// until a stop path clears it.
					mediaplayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							animationDrawable.stop();
							animationDrawable.selectDrawable(2);
						}
					});
				}
			}else{
				ToastUtil.show(getBaseContext(), getString(R.string.cmd_excuting));
			}
		}
	};

	private boolean isRecord = false;
	/**
	 * Fetches an SMS token off the UI thread, then sends the command to the watch's SIM by SMS.
	 */
	class SendSmsTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
		public static final String NORMAL_LOC = "normal_loc";
		public static final String URGENT_LOC = "urgent_loc";
		private String dev;
		private String locationType;

		public SendSmsTask(String dev, String locationType) {
			this.dev = dev;
			this.locationType = locationType;
		}

		@Override
		protected CSSResult<Integer, String> doInBackground(String... params) {
			return HttpUtils.newInstance(ConstantlymonitorActivity.this).getSmsTk(dev, true);
		}

		@Override
		protected void onPostExecute(CSSResult<Integer, String> result) {
			// A null result does nothing.
			if (result != null) {
				Log.e("result.getStatus()", "" + result.getStatus());
				switch (result.getStatus()) {
				case HttpURLConnection.HTTP_OK:
					try {
						String tk_sn = new JSONObject(result.getResp()).getString("tk_sn");
						server_token = PT33Manager.transforToken(tk_sn);
						String simCode = DemoApplication.getInstance().simCode;
						// The body repeats the type and appends tk_sn, for example
						// "normal_loc:normal_loc:" followed by the token. The bundle's tag and msg
						// match what ReflashUI checks.
						String token = locationType + ":" + locationType + ":" + tk_sn;
						Log.wtf("SendSmsTask", locationType);
						Bundle bundle = new Bundle();
						bundle.putString("tag", SMS_TAG);
						bundle.putString("msg", "location");
						PT33Manager.sendMsmToWatch(ConstantlymonitorActivity.this, simCode, token, bundle);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				default:
					// On a failed token fetch the flags for the requested type are adjusted and
					// the user is told that sending failed.
					if (locationType.equals(NORMAL_LOC)) {
						stopGetGpsAgain = true;
					} else if (locationType.equals(URGENT_LOC)) {
						isEmergency = false;
					}
					ToastUtil.show(ConstantlymonitorActivity.this, "发送失败");
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

}
