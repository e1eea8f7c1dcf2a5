/*
 * Shows one message-center entry: its time, date and text, a map centered on the location passed
 * in the intent with a marker and a shaded circle of the given radius, and the address found for
 * that point. onCreate's order carries the dependencies. initIntent fills the fields, showMap adds
 * the map fragment, and initAMap takes its AMap, on which the marker, circle and camera are then
 * set. initView starts an asynchronous reverse-geocode whose answer arrives in onRegeocodeSearched
 * and is written into tv_address, the view initView has just looked up.
 */
package com.example.kidproject;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.SupportMapFragment;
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
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.custom.util.ConvertUtil;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;

public class Activity_MessageCenterDetail extends FragmentActivity implements GeocodeSearch.OnGeocodeSearchListener{
	private static final String MAP_FRAGMENT_TAG = "map";
	private GeocodeSearch geocoderSearch;
	private Marker marker;
	private MarkerOptions markerOption;
	private String msg;
	private long time;
	private LatLng latlng = null;
	private TextView tv_address;
	private AMapOptions aOptions;
	private SupportMapFragment aMapFragment;
	private AMap aMap;
	private Circle circle;
	private String title;
	private int radius;
	
	private long time2;

	//设置Camera初始位置的参数设置,目标地址是陆家嘴，
	static final CameraPosition LUJIAZUI = new CameraPosition.Builder()
			.target(Constants.SHANGHAI).zoom(15).bearing(0).tilt(30).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity__message_center_detail);
		SlidrInterface sInterface = Slidr.attach(this, 0, 0);
		// Slide-to-close is locked for this screen.
		sInterface.lock();
		initIntent();
		showMap();
		initAMap();
		initGeoSearch();
		initTitle();
		initView();
		addMarkersToMap();
		addCircle(radius);
		// The fragment was made from aOptions already: these change the map itself.
		moveCarmara();
		aMap.getUiSettings().setZoomControlsEnabled(false);
     }
	
	private void initGeoSearch(){
		geocoderSearch = new GeocodeSearch(getApplicationContext());
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	public void getAddress(final LatLonPoint latLonPoint) {
		Log.e("响应逆地理编码", "响应逆地理编码");
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// The answer comes back later through onRegeocodeSearched on the listener set in
		// initGeoSearch, so initGeoSearch must run before this.
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	private void initView(){
		TextView tv_time = (TextView) findViewById(R.id.textView1);
		TextView tv_date = (TextView) findViewById(R.id.textView6);
		TextView tv_msg = (TextView) findViewById(R.id.textView2);
		tv_address = (TextView) findViewById(R.id.textView3);
		tv_time.setText(ConvertUtil.convertToTime(time));
		tv_date.setText(ConvertUtil.convertToDate(time));
		tv_msg.setText(msg);
		// latlng is only set in initIntent, so that call must come before this one.
		LatLonPoint latLonPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
		getAddress(latLonPoint);
	}
	
	private void initIntent(){
		// Missing extras fall back to -1, so an intent with no location still builds LatLng(-1,
		// -1) and the screen draws there.
		double lat = getIntent().getDoubleExtra("latitude", -1);
		double lng = getIntent().getDoubleExtra("longitude", -1);
		msg = getIntent().getStringExtra("message");
		title = getIntent().getStringExtra("title");
		time=getIntent().getLongExtra("time", -1);
		radius = getIntent().getIntExtra("radius", -1);
		// Caps the circle, e.g. 800 becomes 500; smaller values, including the -1 default, pass
		// unchanged.
		if(radius>500){
			radius = 500;
		}
		latlng = new LatLng(lat,lng);
	}
	
	private void initTitle(){
		TextView tv = (TextView) findViewById(R.id.titlebar_title);
		tv.setText(title);
		ImageView ivBack = (ImageView) findViewById(R.id.titlebar_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setImageResource(R.drawable.icon_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity__message_center_detail, menu);
		return true;
	}
	
	private void initAMap() {
		if (aMap == null) {
			// Only reads the map from the fragment showMap created, so showMap has to run before
			// this.
			aMap = aMapFragment.getMap();
		}
	}
	
	private void showMap(){
		try {
			// A failure here is only printed; setup continues with the fragment either way.
			MapsInitializer.initialize(getApplicationContext());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		aOptions = new AMapOptions();
        // Initial view uses the LUJIAZUI preset; moveCarmara later replaces it with the message
        // location.
        aOptions.camera(LUJIAZUI);
        //完成map的初始化
		if (aMapFragment == null) {
			aMapFragment = SupportMapFragment.newInstance(aOptions);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(R.id.container, aMapFragment, MAP_FRAGMENT_TAG);
			fragmentTransaction.commit();
		}
	}
	//在地图上添加标志Marker
	private void addMarkersToMap() {
		markerOption = new MarkerOptions();
		markerOption.position(latlng);
		// Centers the icon on the point rather than placing it above.
		markerOption.anchor(0.5f, 0.5f);
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.safe_zone_my_pos));
		marker = aMap.addMarker(markerOption);
		marker.showInfoWindow();

	}
	//在地图上添加圆圈
	private void addCircle(int radius){
		Log.e("addCircle11  ", radius+"");
		// Stores the radius that was drawn; moveCarmara reads it to pick the zoom.
		this.radius = radius;
		Circle circle = aMap.addCircle(new CircleOptions()
				.center(latlng)
				.radius(radius).strokeColor(0xffd3ecd4)
				.fillColor(0x3366aaee).strokeWidth(1));
		Log.e("addCircle22  ", circle.getRadius()+"");
	}
	//移动范围内，保证全图显示
	private void moveCarmara(){
		// Example: radius 500 is over 300, so zoom 16 shows the wider circle; radius 200 keeps
		// zoom 18. Tilt goes to 0 here, unlike the 30 of the initial preset.
		int zoom = 18;
		if(radius>300){
			zoom = 16;
		}
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latlng)
				.zoom(zoom).bearing(0).tilt(0).build()));
	}
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 0 updates the text; other codes leave the address view as the layout
		// set it.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String address = result.getRegeocodeAddress().getFormatAddress();
				tv_address.setText(address);
			} else {
				tv_address.setText("无法获取当前位置信息");
			}
		}
	}
}
