/*
 * Lets the user type a place name, shows live AMap input suggestions as the text changes, and
 * returns the latitude and longitude of a chosen suggestion to the calling activity. Each text
 * change sends a suggestion request. Its callback fills the list and wires item clicks to
 * getLatlon, which starts an asynchronous geocode handled by onGeocodeSearched. One geocoder is
 * created and registered in onCreate, so it exists before any item can be clicked. Leaving through
 * the back area or the system back key returns RESULT_OK with no coordinates.
 */
package com.example.kidproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全区域地点搜索
 */
public class SafeZonePoiSerach extends Activity implements View.OnClickListener,
		TextWatcher, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener {

	private AutoCompleteTextView searchText;// 输入搜索关键字
	private PoiSearch.Query query;// Poi查询条件类
	private ListView mListView;
	private ImageView mImageView;

	private TextView tv_show_info;
	// 定于接口对象
	private GeocodeSearch geocoderSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_poi_search);
		Slidr.attach(this, 0, 0);
		// 对接口进行初始化
		geocoderSearch = new GeocodeSearch(SafeZonePoiSerach.this);
		// 回调监听 设置监听
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		setUpSearch();
	

	}

	

	/**
	 * 设置搜索数据
	 */
	private void setUpSearch() {

		mImageView = (ImageView) findViewById(R.id.imageView2);
		mListView = (ListView) findViewById(R.id.listView1);
		// 初始化搜索框
		searchText = (AutoCompleteTextView) findViewById(R.id.poiserach_keyWord);

		RelativeLayout rl_back=(RelativeLayout)findViewById(R.id.poiserach_back);

		tv_show_info = (TextView) findViewById(R.id.poiSearch_show_info);

		// 点击监听
		rl_back.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		searchText.addTextChangedListener(this);

	}

	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.poiserach_back:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.imageView2:
			// Clearing the field fires onTextChanged with empty text, which hides this clear icon
			// and the list and restores the input prompt.
			searchText.setText("");

			break;
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 实时获得搜索框中的文本内容
		String newText = s.toString().trim();
		// Because of the trim, input made only of spaces counts as empty.
		if (newText.length() > 0) {
			mImageView.setVisibility(View.VISIBLE);
			tv_show_info.setText(R.string.seraching);
		} else {
			mImageView.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.GONE);
			tv_show_info.setText(R.string.input_serach_address);
		}
		// A fresh Inputtips object and listener are built for every change, including the one that
		// empties the field.
		Inputtips inputTips = new Inputtips(SafeZonePoiSerach.this,
				new Inputtips.InputtipsListener() {

					@Override
					public void onGetInputtips(final List<Tip> tipList, int rCode) {
						// A result code of 0 means the request succeeded; any other code, or an
						// answer for a text no longer in the field, leaves the list and message
						// unchanged.
						if (rCode == 0 && newText.equals(searchText.getText().toString().trim())) {// 正确返回

							if (tipList.size() > 0) {
								mListView.setVisibility(View.VISIBLE);
								tv_show_info.setVisibility(View.GONE);
							} else {
								tv_show_info.setVisibility(View.VISIBLE);
								tv_show_info.setText("未搜索到信息");
								mListView.setVisibility(View.GONE);
							}

							// Names and districts are copied into PosInfo entries in tipList
							// order, so a list position indexes the same tip.
							List<String> listString = new ArrayList<String>();
							final ArrayList<PosInfo> listPos = new ArrayList<PosInfo>();
							for (int i = 0; i < tipList.size(); i++) {
							
								listString.add(tipList.get(i).getName());

								PosInfo posinfo = new PosInfo(tipList.get(i).getName(), tipList.get(i).getDistrict());
								
								listPos.add(posinfo);

							}
							
							Adapter_SafeZonePoiSearch adapter = new Adapter_SafeZonePoiSearch(SafeZonePoiSerach.this, listPos);
							
							mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							
							// The click listener is replaced on each accepted answer, so it always
							// reads the tipList the current adapter was built from.
							mListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											
											//通过地名和AD code来获取经纬度
											getLatlon(tipList.get(position).getName(), tipList.get(position).getAdcode());

										}
									});

						}
					}
				});
		try {
			inputTips.requestInputtips(newText, "");// 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
		} catch (AMapException e) {
			// If the request throws, only the stack trace is printed, and the screen keeps
			// whatever onTextChanged just set.
			e.printStackTrace();
		}
		
	
		
	}

	/**
	 * 通过地名和Ad code得到经纬度
	 */
	
	public void getLatlon(final String name, final String adCode) {

		// name表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		GeocodeQuery query = new GeocodeQuery(name, adCode);
		// The answer arrives later in onGeocodeSearched; this method neither blocks nor returns
		// coordinates.
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求

	}

	

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		//通过地名转换为经纬度
		if (rCode == 0) {
			// Only rCode 0 with at least one address finishes the activity; otherwise the user
			// stays on the list and can pick again.
			if (result != null
					&& result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				// When several addresses match, the first is used.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				//获取经纬度当你创建geofence zone时需要的参数
				LatLonPoint latLonPoint = address.getLatLonPoint();
				
				//返回经纬度
				Intent i = new Intent();
                i.putExtra("lat", latLonPoint.getLatitude());
                i.putExtra("lng", latLonPoint.getLongitude());
                // Coordinates come back with result code 0, the value of RESULT_CANCELED, while
                // the back paths use RESULT_OK. The caller tells them apart by code and by the lat
                // and lng double extras.
                setResult(0, i);
                SafeZonePoiSerach.this.finish();

			}
			
		}
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		
	}

	//处理系统自带的返回键
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed so it is recorded before the activity
		// finishes.
		setResult(RESULT_OK);
		super.onBackPressed();
	
	}

}
