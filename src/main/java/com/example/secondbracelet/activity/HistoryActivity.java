/*
 * Shows one day of a device's location history on an AMap map, with a calendar for picking the day
 * and a marker that replays the track. onCreate builds the views, the calendar and the map
 * fragment. onResume fetches the map once, registers this activity as its listeners and schedules
 * a load for the intent's day on a single-thread executor. That load receives the shared
 * mDrawPoint map and the handler, which turns message codes into progress-dialog text and, for
 * code 50, into the replay. Clicking a marker starts a reverse-geocode whose result is stored in
 * that marker's HolderMap and shown in its info window.
 */
package com.example.secondbracelet.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belratro.db.LocationHistory;
import com.custom.util.ConvertUtil;
import com.custom.util.GpsCorrect;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;
import com.example.welcome.SharedConfig;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;
import com.wt.calendarcard.BtCalendarView;
import com.wt.calendarcard.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import map.util.DrawPointOrLine_test;
import map.util.HolderMap;
import map.util.LatLngInterpolator;
import map.util.MapUtil;
import map.util.MarkerAnimation;

public class HistoryActivity extends FragmentActivity implements
		AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter,
		AMap.OnMarkerDragListener, AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener {
	private  AMap aMap;
	private  SupportMapFragment aMapFragment;
	private  AMapOptions aOptions;
	private  static final String MAP_FRAGMENT_TAG = "historymap";
	private  ImageView img_battery, s_f;
	private  TextView dateView;
	private  RelativeLayout calView;
	private  TextView titlebar_title, info_address, info_time, info_b, info_s_c, info_s_s;
	private  GeocodeSearch geocoderSearch;
	/**
	 * Each marker drawn for the day, mapped to its HolderMap (times, source, address, geocoded
	 * flag); a fresh map is created on every load, and lookups by marker feed the info window and
	 * the geocode results.
	 */
	private  LinkedHashMap<Marker, HolderMap> mDrawPoint;
	private  LocationHistory.Builder builder;
	/**
	 * infowindowMarker is the marker clicked last; ainmmakerDraw is the replay marker that moves
	 * along animLats.
	 */
	private  Marker infowindowMarker, ainmmakerDraw;
	private  GpsCorrect gpsChange;
	private  String currentDate = "";
	private  View selectedItem;
	private  boolean isshowCal, shareOfLine;
	private  Object object = new Object();
	private  String deviceID, today;
	private  MarkerOptions markerOption;
	private  ArrayList<LatLng> latLngs,animLats;
	private int iconRes,count;

	/**
	 * One worker thread runs the day loads; scheduledFutures keeps the loads started so that a new
	 * day or an error code can cancel them.
	 */
	private  ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);
	private  ArrayList<ScheduledFuture<?>> scheduledFutures = new ArrayList<>();

	/**
	 * Set in onStop and cleared in onStart; while it is set, handleMessage drops every message.
	 */
	private  boolean historyIsstop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		//设置滑动返回上层activity
		SlidrInterface slidrInterface = Slidr.attach(this,0,0);
		// Locking right after attaching keeps the swipe-back gesture off for this screen.
		slidrInterface.lock();
		shareOfLine=getShareOfLine();
		gpsChange=new GpsCorrect();
		Intent intent=getIntent();
		latLngs=new ArrayList<LatLng>();
		deviceID=intent.getStringExtra("deviceID");
		today=intent.getStringExtra("today");
		// The builder takes the application's device id, not the deviceID extra read above.
		builder=new LocationHistory.Builder(this,DemoApplication.getInstance().deviceId);
		initUI();
		initGridCalendar();
		initTitleBar();
		// The fragment is only added here; its map is fetched later, in onResume, through getAmap.
		initMapFragment();
	}
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override
	protected void onStart() {
		historyIsstop=false;
		super.onStart();
	}
	private  void initUI(){
		dateView=(TextView) findViewById(R.id.date_text);
		// String concatenation shows the text "null" when the extra is missing.
		dateView.setText(""+today);
		calView=(RelativeLayout) findViewById(R.id.cal);
		calView.setVisibility(View.GONE);
	}
	private  void initTitleBar(){
		View include_constantlymonitor=findViewById(R.id.include_constantlymonitor);
		ImageView smallbar=(ImageView) include_constantlymonitor.findViewById(R.id.image_smallbar);
		smallbar.setVisibility(View.VISIBLE);
		ImageView titlebar_back=(ImageView) include_constantlymonitor.findViewById(R.id.titlebar_back);
		titlebar_back.setVisibility(View.VISIBLE);
		titlebar_back.setImageResource(R.drawable.icon_back);
		titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titlebar_title=(TextView) findViewById(R.id.titlebar_title);
		View titlelayout=findViewById(R.id.titlelayout);
		titlelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isshowCal){
					hideCal();
				}else{
					showCal();
				}
			}
		});
		titlebar_title.setText(getString(R.string.historyactivity_baby_path_str));
	}
	private  void showCal(){
		calView.setVisibility(View.VISIBLE);
		dateView.setVisibility(View.GONE);
		isshowCal=true;
	}
	private  void hideCal(){
		calView.setVisibility(View.GONE);
		dateView.setVisibility(View.VISIBLE);
		isshowCal=false;
	}

	private void initMapFragment() {
		aOptions = new AMapOptions();
		// Guard so that a second call does not add another fragment under the same tag.
		if(aMapFragment==null){
			aMapFragment = SupportMapFragment.newInstance(aOptions);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(R.id.history_maplayout, aMapFragment,
					MAP_FRAGMENT_TAG);
			fragmentTransaction.commit();
		}

	}

	/**
	 * Binds the freshly inflated window views to the fields that showInfoWindow writes, so it has
	 * to run before showInfoWindow for each window.
	 */
	private void initInfoWindow(View view,Marker marker) {
		info_address = (TextView) view.findViewById(R.id.info_address);
		info_time = (TextView) view
				.findViewById(R.id.info_time);
		info_b=(TextView) view.findViewById(R.id.info_b);
		info_s_c=(TextView) view.findViewById(R.id.info_s_c);
		info_s_s=(TextView) view.findViewById(R.id.info_s_s);
		info_s_s.setVisibility(View.GONE);
		s_f=(ImageView) view.findViewById(R.id.s_f);
		img_battery = (ImageView) view.findViewById(R.id.img_battery);
		view.findViewById(R.id.play_record).setVisibility(View.GONE);
		HolderMap holderMap=mDrawPoint.get(marker);
		showInfoWindow(holderMap);
	}
	/**
	 * Fills the current info-window fields from a marker's data; a null holder leaves them
	 * unchanged. With three times the text is the first and last formatted times separated by two
	 * spaces, one time is shown alone, and a null or empty list gives the fallback text.
	 */
	private  void showInfoWindow(HolderMap holderMap){
		if(holderMap!=null){
			String address=holderMap.getAddress();
			int from=holderMap.getFrom();
			String time = null;
			ArrayList<Long> times = holderMap.getTimes();
			if (times != null&&times.size()>1){
				String sTime = ConvertUtil
						.convertToT(times.get(0));
				String eTime = ConvertUtil
						.convertToT(times.get(times.size() - 1));
				time = sTime+"  "+eTime;
			}else if(times != null&&times.size()==1){
				time = ConvertUtil
						.convertToT(times.get(0));
			}else {
				time = "未查找到时间信息";
			}
			// Source codes 1 to 4 each pick a label and an icon; any other value is shown like
			// code 4. iconRes is a field, so it keeps the icon chosen last.
			switch (from) {
				case 1:
					info_s_c.setText("GPS定位");
					iconRes = R.drawable.ic_marker_gps;
					break;
				case 2:
					info_s_c.setText("WIFI定位");
					iconRes = R.drawable.info_2;
					break;
				case 3:
					info_s_c.setText("混合定位");
					iconRes = R.drawable.info_3;
					break;
				case 4:
					info_s_c.setText("基站定位");
					iconRes = R.drawable.info_4;
					break;
				default:
					info_s_c.setText("基站定位");
					iconRes = R.drawable.info_4;
					break;


			}
			s_f.setImageResource(iconRes);
			info_time.setText(""+time);
			info_address.setText(""+address);
		}
	}

	/**
	 * 获取AMap地图对象
	 */
	private void getAmap() {
		// setUpMap runs only once; if the fragment has no map yet, the next onResume tries again.
		if (aMap == null) {
			aMap = aMapFragment.getMap();
			if (aMap != null) {
				setUpMap();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getAmap();
		MapUtil.initPic_Marker(1);
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		setMapUI();
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnInfoWindowClickListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);
		// Starts the first load, for the day passed in the intent, once the map and all listeners
		// are in place.
		startShowDataPic(today);

	}

	private void setMapUI() {
		// 设置初始化 显示地图的大小
		setInitLoc();
		aMap.getUiSettings().setZoomControlsEnabled(true);
	}

	private void setInitLoc() {
		// Zoom level 14 around the saved first location.
		CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(getFirstLoc(), 14);
		if (aMap == null) {
			getAmap();
		}
		aMap.animateCamera(changeLatLng);
	}
	private LatLng getFirstLoc(){
		LatLng latLng;
		// With no stored user name, concatenation makes the preferences file name begin with
		// "null".
		String username=new SharedConfig(this).GetConfig().getString("UserI", null);
		SharedPreferences preferences = getSharedPreferences(username+"firstLoc", MODE_PRIVATE);
		String locStr = preferences.getString("loc", "39.90403, 116.407525"); // 没有数据时默认为 北京
		// Splitting on the comma leaves a space before the second part, which Double.parseDouble
		// trims. A string without a comma gives one part and falls to the default point; a
		// non-numeric part throws NumberFormatException.
		String [] locParts= locStr.split(",");
		//以防数据出现异常
		if(locParts!=null&&locParts.length>1){
			double  latitude=Double.parseDouble(locParts[0]);
			double longitude=Double.parseDouble(locParts[1]);
			latLng = new LatLng(latitude, longitude);

		}else {
			latLng= new LatLng(39.90403, 116.407525);
		}
		return latLng;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// When the replay marker is tapped, its window shows the data of the drawn marker at the
		// same position; with none there, null is returned and no custom content is built.
		if (ainmmakerDraw!=null&&ainmmakerDraw.equals(marker)){
			Marker pointMarker =  getShowMarker(marker);
			if (pointMarker.equals(marker)){
				return null;
			}
			marker=pointMarker;
		}
		View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		initInfoWindow(view,marker);
		return view;
	}
	 /**
	  * Linear search for the first data marker whose position equals the replay marker's exactly;
	  * it returns the argument when nothing matches, which getInfoContents takes as no match.
	  */
	 private Marker getShowMarker(Marker marker){
		 for (Marker key : mDrawPoint.keySet()) {
			 LatLng touchposition =key.getPosition();
			 LatLng animposition =ainmmakerDraw.getPosition();

			 if(touchposition.equals(animposition)){
				 return key;
			 }
		 }
		 return marker;
	 }

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}


	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Geocodes only markers whose address has not been fetched yet; the answer arrives in
		// onRegeocodeSearched.
		HolderMap holderMap = mDrawPoint.get(marker);
		if (holderMap != null&& !holderMap.isSearch()) {
			initGeoSearch(marker.getPosition().latitude,marker.getPosition().longitude);
		}

			infowindowMarker=marker;


		// Returning false leaves the click to the map's default handling, so the info window opens
		// through getInfoContents.
		return false;
	}

	/**
	 * With where 2, refreshes the fields and reopens the window of infowindowMarker so
	 * getInfoContents rebuilds it with the new address. Otherwise, for a marker not yet geocoded,
	 * queues a geocode on the UI thread, refreshes the fields and zooms to level 18 on the marker.
	 */
	private void ShoworHide(final Marker marker,int where){
		if (where==2){
			marker.hideInfoWindow();
			HolderMap holderMap = mDrawPoint.get(marker);
			showInfoWindow(holderMap);
			infowindowMarker.showInfoWindow();

		}else {
			HolderMap holderMap = mDrawPoint.get(marker);
			if (!holderMap.isSearch()) {
				handler.post(new Runnable(){
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initGeoSearch(marker.getPosition().latitude,marker.getPosition().longitude);
							}
						});
					}
				});
				showInfoWindow(holderMap);
				CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18);
				aMap.animateCamera(changeLatLng);
			}
		}
	}
	private  void initGridCalendar(){
		int[] phoneToday=ConvertUtil.getPhoneToday();
		int max_y = 2100, max_m = 12, max_d = 31;
		// If the phone date array holds fewer than three values, the fallback year, month and day
		// stay, with the month reduced by one below.
		if(phoneToday.length>2){
			max_y=phoneToday[0];
			max_m=phoneToday[1];
			max_d=phoneToday[2];
		}
		// 现阶段忽略了限定的最小日期
		getIntent().getIntExtra("MIN_DAY", 1);
		getIntent().getIntExtra("MIN_MONTH", 0);
		getIntent().getIntExtra("MIN_YEAR", 2014);
		max_d = getIntent().getIntExtra("MAX_DAY", max_d);
		// The calendar counts months from 0, as the month + 1 formatting in the listener shows, so
		// the phone month is reduced by one; a MAX_MONTH extra is taken as given.
		max_m = getIntent().getIntExtra("MAX_MONTH", max_m-1);
		max_y = getIntent().getIntExtra("MAX_YEAR", max_y);

		final BtCalendarView cv = new BtCalendarView(this);
		calView.addView(cv);
		cv.setMaxDate(max_y, max_m,max_d);// 设置最大时间
		cv.initializeAsGrid();
		cv.clear();
		selectedItem = null;
		// 最大日期即当天，之后的日期不可选
		final int today_d = max_d;
		final int today_m = max_m;
		final int today_y = max_y;
		// On each pick: close the open window, clear the map and destroy the old markers, then
		// either reject a date past the limit or format the date and load it.
		cv.setOnDateSelectedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(int year, int month, int day, View item) {
				if(infowindowMarker!=null&&infowindowMarker.isInfoWindowShown()){
					infowindowMarker.hideInfoWindow();
				}

				aMap.clear();
				if (mDrawPoint != null && mDrawPoint.size() > 0) {
					for (Marker key : mDrawPoint.keySet()) {
						key.destroy();
					}
				}
				if ((today_d < day && today_m <= month && today_y <= year)|| (today_d == day && today_m < month&& today_y == year)|| today_y < year) {
					ToastUtil.show(getApplicationContext(), "这一天还未到来");
				} else {
					count=0;
					// 格式化年月日
					String m = "" + (month + 1);
					String d = "" + day;
					if (month + 1 < 10) {
						m = "0" + (month + 1);
					}
					if (day < 10) {
						d = "0" + day;
					}
					// Only the latest selection keeps the highlight background.
					if (selectedItem != null) {
						selectedItem.setBackgroundResource(0);
					}
					item.setBackgroundResource(R.drawable.calitem);
					selectedItem = item;
					currentDate = year + "-" + m + "-" + d;
					titlebar_title.setText(m+"-"+ d);
					dateView.setText(currentDate);
					if(isshowCal){
						hideCal();
					}
					// Creates the geocoder before any marker click; initGeoSearch does the same if
					// it is still null.
					if(geocoderSearch==null){
						geocoderSearch = new GeocodeSearch(HistoryActivity.this);
						geocoderSearch.setOnGeocodeSearchListener(HistoryActivity.this);
					}
					startShowDataPic(currentDate);
				}
			}
			@Override
			public void clear() {

			}
		});
	}

	/**
	 * Cancels each load that has not finished, then schedules a new one 100 ms later. The task
	 * replaces mDrawPoint and animLats before DrawPointOrLine_test starts, so the new load fills a
	 * fresh map. The Thread object is only used as a Runnable; its body runs on the pool's thread.
	 */
	private  void startShowDataPic(final String searchDate){
		if (scheduledFutures.size()> 0) {
			for (int i = 0; i < scheduledFutures.size(); i++) {
				if (!scheduledFutures.get(i).isDone()) {
					// cancel(true) also interrupts a load that is already running.
					scheduledFutures.get(i).cancel(true);
				}
			}
			scheduledFutures.clear();
		}
		ScheduledFuture<?> schedule = scheduledThreadPool.schedule(new Thread(new Runnable() {
			@Override
			public void run() {
				mDrawPoint = new LinkedHashMap<>();
				animLats	=new ArrayList<LatLng>();
				//启动线程执行数据库查询以及划线
				new DrawPointOrLine_test(HistoryActivity.this.getBaseContext(), searchDate, handler,shareOfLine,aMap,mDrawPoint);
			}
		}), 100, TimeUnit.MILLISECONDS);
		scheduledFutures.add(schedule);
	}
	/**
	 * Created during activity construction, so it runs on the UI thread. Codes 51, 52, 54, 55 and
	 * 56 set the dialog text, 53 hides the dialog, negative codes report failures, and 50 carries
	 * the track to replay.
	 */
	private  Handler handler = new Handler() {
		// Index of the next track point; animRun uses this counter, not the activity's field of
		// the same name.
		private int count = 0;
		@Override
		public void handleMessage(Message msg) {
			if (historyIsstop) {
				return;
			} else {
				switch (msg.what) {

					case 50://反转轨迹点集合，绘制起点 marker 并开始播放轨迹动画
						hideDialog();
						count=0;
						// The track's points come with the message.
						animLats = (ArrayList<LatLng>) msg.obj;
						// Stops any replay still running before a new one starts.
						handler.removeCallbacks(animRun);
						if(ainmmakerDraw!=null){
							ainmmakerDraw=null;
						}
						// A track with one point or none gets no replay marker.
						if(animLats.size()>1) {
							Collections.reverse(animLats);
							ainmmakerDraw =MapUtil.ainmmakerDraw(animLats.get(0),aMap);
							handler.postDelayed(animRun,300);
						}
						break;


					case 51:
						showDialog("查询数据中,请稍候").show();
						break;
					case 52:
						showDialog("数据加载完成,准备绘图中").show();
						break;

					case 53:
						hideDialog();
						break;
					case 54:
						showDialog("数据下载中...").show();
						break;

					case 55:
						showDialog("正在读取本地数据库").show();
						break;
					case 56:
						showDialog("服务器数据下载中").show();
						break;
					case -1:
						showDialog("网络不可用,请确认网络状态").show();

						// An error cancels every scheduled load, finished or not.
						for (int i = 0; i < scheduledFutures.size(); i++) {
							scheduledFutures.get(i).cancel(true);
						}
						break;
					case -3:
						showDialog("未知原因,请稍候再试").show();
						for (int i = 0; i < scheduledFutures.size(); i++) {
							scheduledFutures.get(i).cancel(true);
						}
						break;
					case -52:
						showDialog("当日无可用数据").show();
						// The message stays visible for one second before the dialog is dismissed.
						hideDialogLater();
						break;
					case -53://本地与服务器均无当日数据
						hideDialog();
						ToastUtil.show(getBaseContext(), "服务器与本地无当日数据");
						aMap.clear();
						// Opens the calendar so that another day can be picked.
						if(!isshowCal){
							showCal();
						}

						break;
					case -51:
						showDialog("由于相关规定,数据已被清除").show();
						hideDialogLater();
						break;
				}
			}
		}
		// Moves the replay marker one point per run and re-posts itself every 3 seconds. With
		// three points it targets index 0 at about 300 ms (the marker's own start), index 1 at
		// about 3.3 s and index 2 at about 6.3 s, then stops. Each branch first fits the camera to
		// both positions.
		private  Runnable animRun=new Runnable() {

			@Override
			public void run() {
				if(animLats==null||animLats.size()<1){
					handler.removeCallbacks(animRun);
				}else {
					if(count>animLats.size()-1){
						handler.removeCallbacks(animRun);
					}else {
						LatLng toPostion=animLats.get(count);
						int sdknum = Build.VERSION.SDK_INT;
						// API levels 11 to 13 use the HC animation, levels above 13 the ICS one,
						// lower levels the GB one; for example, level 21 takes the ICS branch.
						if (sdknum == 11||sdknum == 12||sdknum == 13) {
							MapUtil.zoomFilterToSpan(ainmmakerDraw.getPosition(), toPostion, aMap);
							MarkerAnimation.animateMarkerToHC(ainmmakerDraw, toPostion,
									new LatLngInterpolator.Linear());
						} else if (sdknum > 13) {
							MapUtil.zoomFilterToSpan(ainmmakerDraw.getPosition(), toPostion, aMap);
							MarkerAnimation.animateMarkerToICS(ainmmakerDraw,toPostion,
									new LatLngInterpolator.Linear());
						} else {
							MapUtil.zoomFilterToSpan(ainmmakerDraw.getPosition(), toPostion, aMap);
							MarkerAnimation.animateMarkerToGB(ainmmakerDraw, toPostion,
									new LatLngInterpolator.Linear());
						}
						// Nothing is re-posted after the last index, so the chain ends by itself.
						if(count<animLats.size()-1){
							count+=1;
							handler.postDelayed(this, 3000);
						}
					}
				}

			}
		};
		// Nulling the field makes the next showDialog build a new dialog.
		private void hideDialog(){
			if (dialog != null) {
				if (dialog.isShowing())
					dialog.dismiss();
				dialog = null;
			}
		}
		// Dismisses the shown dialog a second later without blocking the UI thread; the -53 that
		// follows at once finds no dialog to hide.
		private void hideDialogLater(){
			final ProgressDialog shown = dialog;
			dialog = null;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					shown.dismiss();
				}
			}, 1000);
		}
	};
	private ProgressDialog dialog;
	/**
	 * Reuses one dialog and creates it only when none is kept; callers must call show() on the
	 * result.
	 */
	private  ProgressDialog showDialog(String contextStr){
		if(dialog==null){
			dialog=new ProgressDialog(this);
		}
		dialog.setMessage(""+contextStr);
		return dialog;
	}
	@Override
	public void onCameraChange(CameraPosition position) {

	}
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
	}
	@Override
	public void onMapLoaded() {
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
	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
	}
	/**
	 * Queues an asynchronous reverse-geocode for the point, with a radius of 10 and AMap
	 * coordinates; the answer comes back in onRegeocodeSearched.
	 */
	private  void initGeoSearch(double latitude,double longitude){
		if(geocoderSearch==null){
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
		}
		LatLonPoint latLonPoint=new LatLonPoint(latitude,longitude);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}
	/**
	 * 地理编码查询回调
	 * @param geocodeResult 编码结果
	 * @param rCode 状态码
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// Only code 0 is handled as success; any other code shows a toast.
		if (rCode == 0) {
			if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
				String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
				// The result is stored on a marker at the query's own point (the open one when it
				// is there), not on the marker clicked last, so a faster second click keeps its own
				// address.
				LatLonPoint point = regeocodeResult.getRegeocodeQuery().getPoint();
				Marker queried = null;
				for (Marker key : mDrawPoint.keySet()) {
					// Exact double comparison works because the query point was built from the
					// marker's own position.
					if (key.getPosition().latitude == point.getLatitude()
							&& key.getPosition().longitude == point.getLongitude() && queried != infowindowMarker) {
						queried = key;
					}
				}
				HolderMap holderMap = mDrawPoint.get(queried);
				if (holderMap != null) {
					holderMap.setSearch(true);
					holderMap.setAddress(formatAddress);
					// With no marker clicked yet, the text goes straight into the address view
					// bound last; a result for another marker is stored without a redraw.
					if (infowindowMarker==null){
						info_address.setText(""+holderMap.getAddress());
					}else if (queried == infowindowMarker) {
						ShoworHide(infowindowMarker,2);
					}
				}
			}
		} else {
			ToastUtil.show(getApplicationContext(),"高德地图查询无相应");
		}
	}
	/**
	 * 获取是否划线参数
	 */
	private  boolean getShareOfLine() {
		String username=new SharedConfig(this).GetConfig().getString("UserI", null);
		SharedPreferences preferences = getSharedPreferences(
				"drawline", MODE_PRIVATE);
		// Per-user key in the drawline preferences; it is true when nothing is stored.
		return preferences.getBoolean(username+"line", true);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// From here on, handler messages are ignored until onStart runs again.
		historyIsstop=true;

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		aMap.clear();
		if (mDrawPoint != null && mDrawPoint.size() > 0) {
			for (Marker key : mDrawPoint.keySet()) {
				key.destroy();
			}
		}
		// Removes every pending callback and message, animRun included, so no replay step runs
		// after destruction.
		handler.removeCallbacksAndMessages(null);

	}

	@Override
	public void onMapClick(LatLng latLng) {

	}
}
