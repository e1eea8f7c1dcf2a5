/*
 * Bound service that turns a latitude and longitude into a readable address through AMap reverse
 * geocoding. A client binds, gets the instance from CustomBinder.getService() and calls
 * initLocaion with a GeocodeSearch. The query runs asynchronously, and onRegeocodeSearched stores
 * the formatted address plus the suffix 附近 in addressName. onHandleIntent is empty, so intents
 * sent to this service do no work.
 */
package com.belratro.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class BraceletService extends IntentService implements GeocodeSearch.OnGeocodeSearchListener {

	private GeocodeSearch geocoderSearch;
	private String addressName;
	private CustomBinder binder = new CustomBinder();
	
	public BraceletService() {
		super("BraceletService");
	}

	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	 @Override
		public void onCreate() {
			super.onCreate();

		}
	 
	/**
	 * 传递坐标得到位置
	 * @param latitude 纬度
	 * @param longitude 经度
	 */
	public void initLocaion(GeocodeSearch geocoderSearch,double latitude,double longitude){
		// getAddress uses this field, so initLocaion must run before any direct call to
		// getAddress.
		this.geocoderSearch = geocoderSearch;
		LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
		getAddress(latLonPoint);
	}
	
	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Asks for the address within 200 metres of the point, with coordinates in AMap's own
		// system.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是否是高德经纬度

		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {

	}

	public class CustomBinder extends Binder {

		public BraceletService getService() {
			return BraceletService.this;
		}
		
	}


	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
	}


	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// Only rCode 0 counts as success here; other codes or missing address parts leave
		// addressName unchanged.
		if (rCode == 0) {
			if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
					&& regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress()
						+ "附近";
					Log.e("地址", addressName);
			}
		}
	}

}
