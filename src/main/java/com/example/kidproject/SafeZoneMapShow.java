/*
 * Shows a safe zone on an AMap map as a marker plus a circle, in one of two modes chosen by the
 * "STARTFROM" extra. "ADD" locates the device once, lets the user move the center by tapping the
 * map or by POI search and set the radius with a slider, then hands the values to SafeZoneUpdate.
 * "EDIT" first shows an existing zone from intent extras; the edit icon switches it into an
 * editing state. Leaving after changes posts the zone to the server and, on HTTP 200, updates the
 * local database. The fields lat, lng, latlng, radius and address are shared state: location,
 * map-click, search and geocoding callbacks write them, and the buttons and the back handling read
 * them.
 */
package com.example.kidproject;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belratro.db.SafeZone;
import com.custom.util.HttpUtils;
import com.example.push.DemoApplication;
import com.example.welcome.SharedConfig;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class SafeZoneMapShow extends FragmentActivity implements OnClickListener,
		OnGeocodeSearchListener, AMapLocationListener, Runnable, InfoWindowAdapter {

	private String address;
	private ProgressDialog progDialog = null;// 进度条
	/**
	 * Center used for the marker and the circle until a location fix, a map click, a search result
	 * or the edit-mode extras replace it.
	 */
	private LatLng latlng = new LatLng(36.061, 103.834);
	/**
	 * 地图相关
	 */
	private AMapOptions aOptions;
	private static final String MAP_FRAGMENT_TAG = "map";
	/**
	 * Initial camera for the map fragment: zoom 15 and tilt 30 over Constants.SHANGHAI, applied by
	 * showMap before any real position is known.
	 */
	static final CameraPosition LUJIAZUI = new CameraPosition.Builder()
			.target(Constants.SHANGHAI).zoom(15).bearing(0).tilt(30).build();
	private SupportMapFragment aMapFragment;
	private AMap aMap;
	private AMapLocation aMapLocation;
	/**
	 * 界面相关
	 */
	private RelativeLayout rl_set_safe;
	/**
	 * Radius in meters used in ADD mode; as the slider progress it is 400, because radius =
	 * progress + 100.
	 */
	private int DEFAULT_RADIUS = 500; // 激活围栏默认半径
	private Marker marker; // 中心点
	private Circle circle; // 半径圆圈
	private Handler handler = new Handler();
	private GeocodeSearch geocoderSearch;
	/**
	 * Radius in meters, kept in step with the circle by addCircle, setCircleRadius and the slider;
	 * it is -1 when the intent carries no "radius".
	 */
	private int radius;
	private TextView tvSafetyRadius;// 半径
	private SeekBar seekBar;
	private TextView show_address;
	private MarkerOptions markerOption;
	private LocationManagerProxy aMapLocManager = null;
	private double lat;
	private double lng;
	private String addressName;
	private LinearLayout llSearchAndRadius;
	/**
	 * Request code for SafeZoneUpdate; a reply with result code 500 to this request closes this
	 * screen too.
	 */
	private int START_UPDATE = 1000;
	private ArrayList<String> addrList = new ArrayList<String>();
	/**
	 * Position of this zone in addrList, -1 when absent; duplicate checks skip this index, so a
	 * zone may keep its own address.
	 */
	private int itemIndex;
	private ArrayList<String> zoneNameList = new ArrayList<String>();
	private String from;
	
	/**
	 * 如果是更新的话，需要保存的数据 （更改了的数据来调用webservice）
	 * */
	private String alias;
	/**
	 * Values read from the intent and passed on unchanged to SafeZoneUpdate, SafeZoneDetail and
	 * the server; each is -1 when missing.
	 */
	private int in_ts, out_ts, days, safezone_id, id;
	private SafeZone.Builder builder;
	/**
	 * Snapshot of radius taken when the edit icon is tapped; -1 means editing never started, and
	 * the back handling then treats the radius as unchanged.
	 */
	private int lastRaduis = -1;
	protected String lastAddress= "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_safe_ground);
		// The slide gesture is locked at once, so it stays off for this screen.
		SlidrInterface slidrInterface = Slidr.attach(this, 0, 0);
		slidrInterface.lock();
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(getString(R.string.getting_address));
		progDialog.setCancelable(false);
		// Builder kept for updateToService, bound to the current device id.
		builder = new SafeZone.Builder(this, DemoApplication.getInstance().deviceId);

		// Order matters: the extras must be read before showInfo chooses a mode, and the map must
		// exist before addMarkersToMap and showInfo add the marker and the circle.
		initIntentData();
		initView(); // 初始化下面的按钮
		showMap();
		initAMap(); // 获取地图
		aMap.setInfoWindowAdapter(this); // 调用气泡自定义窗口
		addMarkersToMap(); // 在地图上添加标记
		showInfo(); // 根据，添加，编辑时间，显示信息
	}

	@Override
	protected void onStart() {
		super.onStart();
		aMap.getUiSettings().setZoomControlsEnabled(false);
	}

	/**
	 * 初始化显示Fragment地图
	 */
	private void showMap() {
		aOptions = new AMapOptions();
		aOptions.camera(LUJIAZUI);
		// The fragment is created and added only once per activity instance.
		if (aMapFragment == null) {
			aMapFragment = SupportMapFragment.newInstance(aOptions);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(R.id.container, aMapFragment, MAP_FRAGMENT_TAG);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Lets anonymous listeners reach the activity, where `this` would be the listener.
	 */
	private SafeZoneMapShow getActivity() {
		return SafeZoneMapShow.this;
	}

	/**
	 * 获取从安全区设置界面传递过来的参数
	 */
	private void initIntentData() {
		from = getIntent().getStringExtra("STARTFROM");
		itemIndex = getIntent().getIntExtra("ITEMINDEX", -1);
		addrList = getIntent().getStringArrayListExtra("SAFEADDRESS"); // 从安全区界面传递过来的，安全区地址。
		zoneNameList = getIntent().getStringArrayListExtra("zonename");
		/** 如果是更新的话，需要保存地址,半径数据，id */
		alias = getIntent().getStringExtra("alias");
		address = getIntent().getStringExtra("addr");
		// -1 marks a missing coordinate; only EDIT mode uses these values directly.
		lat = getIntent().getDoubleExtra("latitude", -1);
		lng = getIntent().getDoubleExtra("longitude", -1);
		in_ts = getIntent().getIntExtra("in_ts", -1);
		out_ts = getIntent().getIntExtra("out_ts", -1);
		days = getIntent().getIntExtra("days", -1);
		radius = getIntent().getIntExtra("radius", -1);
		safezone_id = getIntent().getIntExtra("safezone_id", -1);
		id = getIntent().getIntExtra("id", -1);
		
	}

	/**
	 * 启动定位
	 */
	private void initLocationManager() {
		aMapLocManager = LocationManagerProxy.getInstance(getActivity());
		// Asks for "lbs" updates at most every 2000 ms or 10 m; run() fires 12 s later and stops
		// locating if no fix came.
		aMapLocManager.requestLocationUpdates("lbs", 2000,
				10, this);
		handler.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位
	}

	/**
	 * 设置监听，开始搜索地理坐标
	 */
	private void initGeoSearch() {
		geocoderSearch = new GeocodeSearch(getActivity());
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * Sets the title text and the back arrow. The arrow closes at once when neither the radius nor
	 * the address changed. Otherwise it checks for an address already used by another item, then
	 * uploads.
	 */
	private void initTitle(String title) {
		ImageView back = (ImageView) findViewById(R.id.titlebar_back);
		TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(title);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 半径和地址都没有改动时直接退出
				if ((lastRaduis ==radius|| lastRaduis ==-1) && (address==null ||address.equals(lastAddress) || lastAddress =="")) {
					getActivity().finish();
					return;
				}

				for (int i = 0; i < addrList.size(); i++) {
					
					// Example: itemIndex 2 and the shown address equal to addrList[0] give the
					// toast and close without uploading; a match at index 2 itself passes.
					if (show_address.getText().toString().equals(addrList.get(i))) {
						if (i != itemIndex) {
							ToastUtil.show(SafeZoneMapShow.this, "修改失败,该地址已存在！");
							getActivity().finish();
							return;
						}
					}
				}
				updateToService();

			}
		});
	}

	/**
	 * 根据，添加，编辑时间，显示信息
	 */
	public void showInfo() {
		// ADD mode: the circle starts at 500 m, the search and slider panel is shown, and a device
		// fix centers the map.
		if ("ADD".equals(from)) {
			initTitle(getString(R.string.add_Safezon)); // 设置标题
			addCircle(DEFAULT_RADIUS); // 添加圆圈
			setTitleBarRightButton(false); // 设置标题栏右侧按钮
			setSeekBarInVisable(false); // 设置滑动条是否可见
			initLocationManager(); // 初始化定位监听
			initGeoSearch(); // 地图坐标搜索监听
			setMapClickLisntener(); // 地图点击监听
			setSafeClickButton(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// address stays null until a reverse-geocode reply succeeds, so the button
					// waits for one.
					if (address == null) {
						ToastUtil.show(getActivity(),
								R.string.wait_location);
					} else {
						if(addrList.size()!=0){
							for (int i = 0; i < addrList.size(); i++) {
								// Exact string match of the shown address against every existing
								// zone address; any match blocks adding.
								if (show_address.getText().toString().equals(addrList.get(i))) {
									ToastUtil.show(SafeZoneMapShow.this,
											R.string.safezone_has_exist);
									return;
								}
							}
						}
						Intent intent = new Intent();
						intent.setClass(getActivity(), SafeZoneUpdate.class);
						intent.putExtra("edit_from", "add_info");
						intent.putExtra("longitude", lng);
						intent.putExtra("latitude", lat);
						intent.putExtra("radius", radius);
						intent.putExtra("addr", address);
						intent.putExtra("ITEMINDEX", itemIndex);
						intent.putStringArrayListExtra("zonename", zoneNameList);
						Log.e(getString(R.string.set_safe_zone),"lng="+lng+"lat="+lat+"radius"+radius+"address"+address);
						// Replies are handled in onActivityResult; result code 500 closes this
						// screen as well.
						startActivityForResult(intent, START_UPDATE);
					}
				}
			},getString(R.string.set_safe_zone));
		} else if ("EDIT".equals(from)) {
			initTitle("查看安全区域");

			// The circle must exist before setPostion, which moves both the marker and the circle.
			addCircle(radius); // 添加圆圈
			setPostion(lat, lng, false);
			latlng = new LatLng(lat, lng); // 用上个页面传递过来的坐标设置latlng
			// The slider works in radius minus 100; for example, radius 300 gives progress 200,
			// and onProgressChanged maps it back to 300.
			seekBar.setProgress(radius - 100); // 用上个页面传递过来的半径设置seekBar
			aOptions.camera(new CameraPosition.Builder().target(latlng).zoom(15)
					.bearing(0).tilt(0).build()); // 设置地图相机位置
			setCircleRadius(radius); // 调整半径
			show_address.setText(address);
			setTitleBarRightButton(true);
			setSeekBarInVisable(true);
			setSafeClickButton(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SafeZoneDetail.class);
					intent.putExtra("alias", alias);
					intent.putExtra("in_ts", in_ts);
					intent.putExtra("out_ts", out_ts);
					intent.putExtra("days", days);
					startActivity(intent);
				}
			},getString(R.string.safezone_detail));


		} 
	}
	/**
	 * 如果是编辑就把滑动条之下的部分隐藏
	 * @param hide
	 */
	private void setSeekBarInVisable(boolean hide) {
		if(hide){
			llSearchAndRadius.setVisibility(View.GONE);
		}else{
			llSearchAndRadius.setVisibility(	View.VISIBLE);
			setSerachButton();
		}
	}
	/**
	 * 放大镜按钮，进行搜索
	 */
	private void setSerachButton() {
		LinearLayout search = (LinearLayout) findViewById(R.id.ll_search);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1; the search screen's reply is read in onActivityResult as
				// "lat"/"lng" extras with result code 0.
				startActivityForResult(new Intent(getActivity(),SafeZonePoiSerach.class), 1);
			}
		});
	}
	/**
	 * 设置标题栏的右侧按钮
	 * 
	 * @param isEdit
	 *            是否显示编辑按钮
	 */
	private void setTitleBarRightButton(Boolean isEdit) {
		// true shows the edit icon. Tapping it turns view mode into edit mode: it snapshots radius
		// and address, enables geocoding and map clicks, and replaces the main button's action.
		ImageView ivEdit = (ImageView) findViewById(R.id.iv_edit);
		if (isEdit) { // 编辑
			ivEdit.setVisibility(View.VISIBLE);
			ivEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					initTitle(getString(R.string.edit_safezone));
					setTitleBarRightButton(false); // 右侧隐藏编辑按钮
					setSeekBarInVisable(false);// 设置滑动条是否可见
					// These snapshots let the back handling tell whether anything changed since
					// editing began.
					lastRaduis = radius;
					lastAddress = address;
					showPrompt();
					initGeoSearch(); // 地图坐标搜索监听
					setMapClickLisntener(); // 地图点击监听
					setSafeClickButton(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same duplicate rule as the back arrow, but it only warns and stays
							// on the screen.
							for (int i = 0; i < addrList.size(); i++) {
								if (show_address.getText().toString().equals(addrList.get(i))) {
									if (i != itemIndex) {
										ToastUtil.show(SafeZoneMapShow.this, "该地址已存在！请重新选择地址！");
										return;
									}
								}
							}
							Intent intent = new Intent();
							addressName = show_address.getText().toString();
							intent.setClass(getActivity(), SafeZoneUpdate.class);
							intent.putExtra("edit_from", "update_info");
							intent.putExtra("longitude", lng);
							intent.putExtra("latitude", lat);
							intent.putExtra("radius", radius);
							intent.putExtra("addr", address);
							intent.putExtra("alias", alias);
							intent.putExtra("in_ts", in_ts);
							intent.putExtra("out_ts", out_ts);
							intent.putExtra("days", days);
							intent.putExtra("id", id);
							intent.putExtra("safezone_id", safezone_id);
							intent.putExtra("ITEMINDEX", itemIndex);
							intent.putStringArrayListExtra("zonename", zoneNameList);
							startActivityForResult(intent, START_UPDATE);
						}
					},getString(R.string.edit_detail));
				}
			});
		} else { // 查看详情
			ivEdit.setVisibility(View.GONE);
		}
	}
	/**
	 * 第一次提示
	 */
	protected void showPrompt() {
		
		// 根据用户是否第一次编辑，给出提示
		final LinearLayout llPro = (LinearLayout) findViewById(R.id.ll_prompt);
		// The prompt shows until the user taps tv_noPro, which stores showSafeZonePrompt = true so
		// it never shows again.
		final SharedPreferences sp = new SharedConfig(this).GetConfig();
		boolean showPrompt = sp.getBoolean("showSafeZonePrompt", false);
		if(!showPrompt){
		llPro.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_noPro).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Editor edit = sp.edit();
						edit.putBoolean("showSafeZonePrompt", true);
						edit.commit();
						llPro.setVisibility(View.GONE);
					}
				});
		}
	}

	/**
	 * 初始化地图上的view
	 */
	private void initView() {
		llSearchAndRadius = (LinearLayout) findViewById(R.id.linearLayout1);
		rl_set_safe = (RelativeLayout) findViewById(R.id.rl_set_safe_ground);
		tvSafetyRadius = (TextView) findViewById(R.id.tv_safety_radius);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		// A max of 900 with the +100 offset limits the radius to 100..1000 m.
		seekBar.setMax(900);
		seekBar.setProgress(DEFAULT_RADIUS - 100);
		tvSafetyRadius.setText(DEFAULT_RADIUS + "米");
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() { // 进度条监听
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								// Each slider change updates the shared radius, the circle and the
								// label together.
								radius = progress + 100;
								setCircleRadius(radius);
								tvSafetyRadius.setText(radius + "米");
							}
						});

		show_address = (TextView) findViewById(R.id.add_safe_guard_address);

	}
	/**
	 * 设置按钮
	 * @param onClickListener
	 * @param text 
	 */
	private void setSafeClickButton(OnClickListener onClickListener, String text) {
		// Replaces any earlier listener, so only the most recently set action runs.
		rl_set_safe.setOnClickListener(onClickListener);
		TextView tv_set_safe = (TextView) findViewById(R.id.tv_set_safe);
		tv_set_safe.setText(text);
	}

	/**
	 * 初始化AMap对象
	 */
	private void initAMap() {
		if (aMap == null) {
			// The map object is fetched only once.
			aMap = aMapFragment.getMap();
		}
		UiSettings aMapUiSet = aMap.getUiSettings();
		aMapUiSet.setZoomControlsEnabled(false); // 隐藏左下角的放大缩小按钮
		aMapUiSet.setMyLocationButtonEnabled(false); // 隐藏右下角的定位按钮
		aMapUiSet.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT); // logo移到右下角
	}

	/**
	 * 给地图设置点击监听，点击后显示点击的地点
	 */
	public void setMapClickLisntener() {
		aMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// A tap updates the shared coordinates, moves the marker and circle, keeps the
				// current zoom, and starts reverse geocoding to refresh the address.
				latlng = point; // 点击后设置latlng的新参数用于传输到下个界面
				lat = point.latitude;
				lng = point.longitude;
				Log.e("当前地理位置", point.toString() + " ");
				marker.setPosition(point);
				circle.setCenter(point);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point,
						aMap.getCameraPosition().zoom));
				getAddress(new LatLonPoint(point.latitude, point.longitude));
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Sends the center, the radius derived from the slider as "fanwei", and addressName as
		// "postion".
		case R.id.rl_set_safe_ground: // 设置安全区
			intent = new Intent();
			intent.setClass(getActivity(), SafeZoneUpdate.class);
			intent.putExtra("longitude", latlng.longitude);
			intent.putExtra("latitude", latlng.latitude);

			intent.putExtra("fanwei", seekBar.getProgress() + 100);
			intent.putExtra("postion", addressName);
			startActivityForResult(intent, START_UPDATE);
			break;
		default:
			break;
		}
	}

	/**
	 * 在地图中添加标记
	 */
	private void addMarkersToMap() {
		// 高德地图的图标用Marker表示，设置其位置、锚点、是否可拖拽等，
		// 再调用AMap的addMarker函数添加该标记
		markerOption = new MarkerOptions();
		markerOption.position(latlng);
		// An anchor of (0.5, 0.5) centers the icon on the point.
		markerOption.anchor(0.5f, 0.5f);
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.safe_zone_my_pos));
		marker = aMap.addMarker(markerOption);
		// The info window comes from getInfoWindow, which inflates layout_popwindow.
		marker.showInfoWindow();
	}

	/**
	 * 添加圆圈
	 */
	private void addCircle(int radius) {
		this.radius = radius;
		circle = aMap.addCircle(new CircleOptions().center(latlng)
				.radius(radius).strokeColor(0xFFD3ECD4).fillColor(0x3366AAEE)
				.strokeWidth(1));
	}

	private void setCircleRadius(int radius) {
		this.radius = radius;
		circle.setRadius(radius);
	}

	/**
	 * 显示进度条对话框
	 */
	private void showDialog() {
		// Cancelable here, which overrides the false set in onCreate.
		progDialog.setCancelable(true);
		progDialog.show();
	}

	/**
	 * 根据经纬度获取详细的地址信息
	 * 
	 * @param latLonPoint
	 *            经纬度对象
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		Log.e("响应逆地理编码", "响应逆地理编码");
		showDialog();
		// Looks for an address within 100 m of the point, with coordinates in AMap's own system;
		// the reply arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// Needs geocoderSearch, which initGeoSearch creates only in ADD mode or after the edit
		// icon is tapped.
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		dismissDialog();
		Log.e("逆地理编码回调", "逆地理编码回调");
		// 0 is success; 27 and 32 get the specific messages shown, and any other code is appended
		// to a generic message.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Only here does address get a geocoded value; the buttons and the back handling
				// read it.
				address = result.getRegeocodeAddress().getFormatAddress();
				show_address.setText(address);

			} else {
				Toast.makeText(getActivity(), R.string.no_result, Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(getActivity(), "错误的key", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "其他错误" + rCode, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * LatLonPoint 转换为 LatLng
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Only the first fix is used: it sets the center, asks for its address, and stops updates.
		if (aLocation != null) {
			aMapLocation = aLocation;
			Double geoLat = aLocation.getLatitude();
			Double geoLng = aLocation.getLongitude();
			lat = geoLat;
			lng = geoLng;
			setPostion(geoLat, geoLng, true); // 移动地图到当前位置
			stopLocation();
		}
	}
	
	/**
	 * 把地图移动到指定的位置
	 * 
	 * @param geoLat
	 *            纬度
	 * @param geoLng
	 *            经度
	 * @param flag
	 *            是否获取该位置的地址
	 */
	public void setPostion(Double geoLat, Double geoLng,boolean flag) {
		latlng = new LatLng(geoLat, geoLng); // 设置latlng的新参数用于传输到下个界面
		Log.e("当前地理位置", latlng.toString() + " ");
		marker.setPosition(latlng);
		circle.setCenter(latlng);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
		if(flag)
		getAddress(new LatLonPoint(geoLat, geoLng));
	}

	@Override
	public void run() {
		// Runs 12 s after locating starts; with no fix it shows a toast, and the finally block
		// stops locating even when the toast throws.
		if (aMapLocation == null) {
			try {
				ToastUtil.show(getActivity(), getString(R.string.location_failed_dialog));
			} catch (NullPointerException e) {
				return;
			} finally {
				stopLocation();
			}
		}

	}

	/**
	 * 关闭定位
	 */
	private void stopLocation() {
		// A second call does nothing, because the manager is nulled after it is destroyed.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Location and its 12 s timeout start in onCreate (add mode): both end here.
		handler.removeCallbacks(this);
		stopLocation();
	}

	/**
	 * 这里用于监听返回的结果，用于在地图移动，从而更改地址
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 with data is the search reply: it moves the center, asks for the new
		// address, and recenters at zoom 15.
		if (resultCode == 0 && data != null) {
			lat = data.getDoubleExtra("lat", 0D);
			lng = data.getDoubleExtra("lng", 0D);
			latlng = new LatLng(lat, lng);
			Log.e("当前地理位置", latlng.toString() + " ");
			marker.setPosition(latlng);
			circle.setCenter(latlng);
			getAddress(new LatLonPoint(lat, lng));
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
		}
		// 如果是修改，当添加成功之后就finish界面
		if(requestCode == START_UPDATE && resultCode == 500)
		{
			setResult(RESULT_OK);
			getActivity().finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			// 如果没有选过地址，就直接退出
			if (address == null) {
				finish();
				return false;
			}
			    
			// 地址和半径都没有改动时按默认方式处理返回键
			if ((lastRaduis ==radius || lastRaduis ==-1) && (address.equals(lastAddress) || lastAddress == "")) {
				return super.onKeyDown(keyCode, event);
			}

			int size = addrList.size();
			for (int i = 0; i < size; i++) {
				if (show_address.getText().toString().equals(addrList.get(i))) {
					if (i != itemIndex) {
						// Another item already has this address: the toast shows and the default
						// back handling closes the screen without uploading.
						ToastUtil.show(SafeZoneMapShow.this, "修改失败，该地址已存在！");
						return super.onKeyDown(keyCode, event);
					}
				}
			}
			// The key is consumed here; the screen closes in onPostExecute once the upload ends.
			updateToService();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateToService() {
		// Packs the current shared state into a SafeZone keyed by safezone_id, with level 2, and
		// hands its map to a background upload.
		builder.addr(address).alias(alias).latitude(lat).longitude(lng)
				.in_ts(in_ts).out_ts(out_ts).days(days).radius(radius)
				.safe_level(2).id(safezone_id);
		SafeZone safeZone = builder.build();
		HashMap<String, String> dict = safeZone.packHashMapData(2);
		new MyAsyncTask(dict).execute();
	}

	class MyAsyncTask extends AsyncTask<String, Void, String> {

		HashMap<String, String> dict;

		public MyAsyncTask(HashMap<String, String> dict) {
			this.dict = dict;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; on HTTP_OK the local database is updated on the same thread
			// before "ok" is returned.
			CSSResult<Integer, String> result = HttpUtils.newInstance(SafeZoneMapShow.this)
					.setSafeZone(DemoApplication.getInstance().deviceId, dict);
			Log.e("返回代码", String.valueOf(result.getStatus()) + " "
					+ result.getResp());
			if (result.getStatus() == HttpURLConnection.HTTP_OK) {
				updateToDatabase();
				return "ok";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 请求结束后提示结果并关闭界面
			if ("ok".equals(result)) {
				ToastUtil.show(SafeZoneMapShow.this, "信息修改成功");
				setResult(RESULT_OK);
			} else {
				ToastUtil.show(SafeZoneMapShow.this, "信息修改失败");
			}
			// The screen closes whether the request succeeded or failed. setResult(RESULT_OK) is set only
			// on success.
			finish();
		}
	}

	/**
	 * 向本地数据库写入安全区域信息
	 */
	private void updateToDatabase() {
		// Matches the row by safezone id and current device id.
		String sql = "safezoneId=? and id_device=?";
		String[] sqlArgs = { String.valueOf(safezone_id),
				DemoApplication.getInstance().deviceId };
		SafeZone safeZone = new SafeZone.Builder(this, DemoApplication.getInstance()
				.deviceId).addr(address).alias(alias).days(days).in_ts(in_ts)
				.latitude(lat).longitude(lng).out_ts(out_ts).radius(radius)
				.build();
		safeZone.update(sql, sqlArgs);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Supplies the whole bubble view for every marker.
		return getLayoutInflater().inflate(
				R.layout.layout_popwindow, null);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

}
