/*
 * Shows one logged location for a single record on a map, with a custom popup giving its time,
 * address and how it was located. onCreate reads the first GPS record from the intent into fields,
 * adds the map fragment, builds the popup view, sets up the title bar and may start an
 * asynchronous address lookup. onStart and onResume fetch the AMap object once, register this
 * class for every map callback and place the marker. The lookup's callback sets addressName and
 * places the marker again. init must run before getAmap, because getAmap reads the fragment that
 * init creates.
 */
package com.example.secondbracelet.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belratro.serverdata.model.GPS;
import com.custom.util.ConvertUtil;
import com.custom.util.GpsCorrect;
import com.example.kidproject.R;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;

import java.util.ArrayList;

/**
 * 使用地图SDK，设置不同的信息提示窗口、marker点击事件以及地图状态改变事件。
 */
public class LogMapActivity extends FragmentActivity implements
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener,
		AMap.OnMapClickListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

	private static final String MAP_FRAGMENT_TAG = "map";
	private SupportMapFragment aMapFragment;
	private AMap aMap;
	private AMapOptions aOptions;
	private double longitude;// 经度
	private double latitude;// 纬度
	private LatLng latlng;
	private Marker mymarker;
	private MarkerOptions markerOption;
	private long timeStamp;
	private String address;
	private int range;// 范围
	/**
	 * The values read elsewhere in this class are 1 GPS, 2 WiFi, 3 mixed and 4 cell tower, going
	 * by the popup texts; any other value gets the default icon and no accuracy line.
	 */
	private int from;// 归属位置(基站、GPS、WiFi、混合定位)

	private GpsCorrect gpsChange;

	// display info
	private View infoContent;
	private TextView info_address;
	private TextView info_time;
	private TextView info_b;
	private TextView info_s_c;
	private TextView info_s_s;

	// 获取地址信息
	private LatLonPoint latLonPoint;
	private GeocodeSearch geocoderSearch = null;
	/**
	 * Stays empty until onRegeocodeSearched fills it, so the marker title and popup address start
	 * out blank.
	 */
	private String addressName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_map);

		// The swipe interface is locked right away, so a swipe does not close this screen.
		SlidrInterface slidrInterface = Slidr.attach(this, 0, 0);
		slidrInterface.lock();

		gpsChange = new GpsCorrect();
		// Only index 0 is read, so the list must hold at least one record or the next line throws.
		ArrayList<GPS> info = getIntent().getParcelableArrayListExtra(
				"GPS");
		latitude = info.get(0).getLatitude();
		longitude = info.get(0).getLongitude();
		from = info.get(0).getFrom();
		// Only GPS-sourced points (from == 1) pass through GpsCorrect.transform; index 0 of the
		// result becomes latitude and index 1 longitude, and other sources are used as given.
		if (from == 1) {
			double lat = gpsChange.transform(latitude, longitude)[0];
			double lon = gpsChange.transform(latitude, longitude)[1];
			latitude = lat;
			longitude = lon;
		}
		range = info.get(0).getRange();
		timeStamp = info.get(0).getTimeStamp();
		address = info.get(0).getAddr();
		// Order matters: init needs the final coordinates, and initInfoWindow must run before
		// initGeoSearch, because the lookup callback writes to info_address.
		init();
		Log.wtf("LogMapActivity ", address + "");
		initInfoWindow();
		initTitleBar();
		initGeoSearch();
		Log.e("zhangsan地址", addressName + "12");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The map is fetched here rather than in onCreate, once the fragment added by init can
		// supply it.
		if (aMap == null) {
			Log.e("getAmap", "get map");
			getAmap();
		}
	}

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) findViewById(R.id.titlebar_back);
		title.setText("监护日志");
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化地图设置
	 */
	private void init() {
		aOptions = new AMapOptions();
		// 设置默认缩放级别
		aOptions.camera(new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(15).bearing(0).tilt(0).build());
		// This guard keeps a second map fragment from being added under the same tag.
		if (aMapFragment == null) {
			aMapFragment = SupportMapFragment.newInstance(aOptions);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.logmap_layout_framlayout, aMapFragment,
					MAP_FRAGMENT_TAG);
			transaction.commit();

		}
	}

	/**
	 * 获取AMap地图对象
	 */
	private void getAmap() {
		// Listeners and the marker are set up only on the first fetch; later calls from onStart or
		// onResume do nothing.
		if (aMap == null) {
			aMap = aMapFragment.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);
		// Uses the coordinates after any GPS correction made in onCreate.
		latlng = new LatLng(latitude, longitude);
		addMarkersToMap();
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {

		// Runs from setUpMap and again from the lookup callback; each run adds a new marker titled
		// with the current addressName and points mymarker at it.
		markerOption = new MarkerOptions();
		markerOption.position(latlng);
		markerOption.draggable(false);
		markerOption.title(addressName);
		int resource;
		switch (from) 
		{
		case 1:
			resource = R.drawable.info1;
			break;
		case 2:
			resource = R.drawable.info2;
			break;
		case 3:
			resource = R.drawable.info3;
			break;
		case 4:
			resource = R.drawable.info4;
			break;
		default:
			resource = R.drawable.ic_content_baby1;
			break;
		}
		markerOption.icon(BitmapDescriptorFactory.fromResource(resource));
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng,
				18);
		// Covers a lookup result that arrives before onStart has fetched the map.
		if (aMap == null) {
			getAmap();
		}
		aMap.moveCamera(cameraUpdate);
		mymarker = aMap.addMarker(markerOption);
		mymarker.showInfoWindow();
	}


	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The view is rebuilt on each request, so it shows the current addressName and record
		// fields.
		initInfoWindow();
		return infoContent;
	}

	private void initInfoWindow() {
		infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_window,
				null);

		info_address = (TextView) infoContent.findViewById(R.id.info_address);
		info_time = (TextView) infoContent.findViewById(R.id.info_time);
		info_b = (TextView) infoContent.findViewById(R.id.info_b);
		info_s_c = (TextView) infoContent.findViewById(R.id.info_s_c);
		info_s_s = (TextView) infoContent.findViewById(R.id.info_s_s);
		infoContent.findViewById(R.id.play_record).setVisibility(View.GONE);
		infoContent.findViewById(R.id.signal).setVisibility(View.GONE);
		info_time.setText(ConvertUtil.convertToT(timeStamp) + "");
		// addressName is shown unless the record's own address is longer than two characters; for
		// example, an address of "ab" still shows addressName.
		info_address.setText(addressName);
		
		if (address !=null && address.length()>2) {
			info_address.setText(address);
		}

		switch (from) {
		case 1:
			// GPS and cell-tower texts use fixed accuracies of 10 m and 500 m; only WiFi and mixed
			// show the record's range, for example range 80 gives 80 m.
			info_s_s.setText("GPS定位-精度:10米");
			break;
		case 2:
			info_s_s.setText("WIFI定位-精度:" + range + "米");
			break;
		case 3:
			info_s_s.setText("混合定位-精度:" + range + "米");
			break;
		case 4:
			info_s_s.setText("基站定位-精度:500米");
			break;
		default:
			break;
		}
	}

	/**
	 * 点击显示窗口
	 */
	private void showInfoWindow(Marker marker) {
		// Only acts when the popup is hidden: it rebuilds the view, shows it, and plays the upward
		// animation, which stays at its end state because of setFillAfter.
		if (!marker.isInfoWindowShown()) {
			initInfoWindow();
			marker.showInfoWindow();// show出窗口
			if (infoContent != null) {
				Animation animation = AnimationUtils.loadAnimation(getBaseContext(),
                        R.anim.move_up_inforwindow);
                animation.setFillAfter(true);
                infoContent.setAnimation(animation);
			} else {
				if (infoContent != null) {
					Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.move_down_inforwindow);
                    infoContent.setAnimation(animation);
				}
				marker.hideInfoWindow();
			}
		}
	}
	
	/**
	 * 初始化地图搜索
	 */
	private void initGeoSearch() {
		if (geocoderSearch == null) {
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
		}
		latLonPoint = new LatLonPoint(latitude, longitude);

		// The lookup runs only when the record has no address.
		if (address == null || "".equals(address)) {
			getAddress(latLonPoint);
		}
	}
	
	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		Log.e("响应逆地理编码", "响应逆地理编码");
		// Searches within 10 m of the point, taking the coordinates as AMap coordinates.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	/**
	 * 逆地理编码查询回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.e("逆地理编码回调", "逆地理编码回调");
		// Only rCode 0 is handled; any other code, or a result without a formatted address, leaves
		// addressName empty.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress addr = result.getRegeocodeAddress();
				// A fixed suffix is added to the formatted address; the marker is then placed
				// again so its title uses this text.
				addressName = addr.getFormatAddress() + "附近";
				addMarkersToMap();
				info_address.setText(addressName);
				// A non-null record address takes precedence over the looked-up name in the popup.
				if (address != null) {
					info_address.setText(address);
				}
				Log.e("地址", addressName);
			} 
		}
	}
	

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public void onMapClick(LatLng latLng) {

	}

	@Override
	public void onCameraChange(CameraPosition position) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so AMap's default marker-click handling is skipped
		// and showInfoWindow decides what appears.
		if (aMap != null) {
			showInfoWindow(marker);
		}
		return true;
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
	public void onClick(View v) {
		
	}
		
	@Override
    public void onResume() {
        super.onResume();
        // Retries the map fetch, as in onStart.
        if (aMap == null) {
            getAmap();
        }
    }
}
