/*
 * Fetches one day's location records, filters them, and draws them on an AMap map as markers and,
 * when sharing is requested, as a connecting line, reporting progress through Handler messages.
 * All of this runs inside the constructor: GetData fetches, DataFilter filters, the map is
 * cleared, then mDrawPoint is called for the raw points and, in the line case, again for the
 * filtered points. mDrawPoint picks a single-marker path, a many-marker path that fits the camera
 * to all points, or a line path ordered by sequence number through findStartAndEndPoint. Each
 * drawn marker goes into the caller's marker-to-HolderMap map, filled in place.
 */
package map.util;

import android.content.Context;
import android.os.Handler;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.example.kidproject.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DrawPointOrLine_test {

	private Context context;

	private long startTime;
	private long endTime;

	public ArrayList<LatLng> getAnimLats() {
		return animLats;
	}

	/**
	 * Reverses the given list in place before storing it, so the caller's list and animLats become
	 * the same object in the new order; markerLineBig1 relies on this when it loops over that list
	 * after the call.
	 */
	public void setAnimLats(ArrayList<LatLng> animLats) {
		Collections.reverse(animLats);// 翻转集合坐标，让动画从头画到尾
		this.animLats = animLats;
	}

	private ArrayList<LatLng> animLats;
	private Handler handler;

	/**
	 * Fetches and draws synchronously, blocking until GetData returns; the handler gets 51, then
	 * either -53, or 52 followed by 50 or 53.
	 */
	public DrawPointOrLine_test(Context context, String date, Handler handler,
			boolean shareOfLine, AMap aMap,
			HashMap<Marker, HolderMap> mDrawPoint) {
		/**
		 * 	handler 消息
		 * 	51: 开始请求数据
		 * 	52: 开始画点画线
		 * 	50: 画了点和线
		 * 	53: 只画了点
		 * 	-53: 当天没有数据或获取失败
		 */
		this.context = context;
		this.handler = handler;

		handler.sendEmptyMessage(51);

		// 从服务器获取数据
		GetData data = new GetData(date, context);
		GetDataReturnBean rawData = data.getDataFrom(handler);

		// A null result or an empty coordinate list both end in -53 without touching the map.
		if(	rawData != null ){

            if(rawData.getLatLngs().size() > 0 ){

                DataFilter dataFilter = new DataFilter();

                // 过滤数据
                LinkedHashMap<LatLng, ArrayList<GetDataBean>> result = dataFilter
                        .m_Filter(rawData);

                // 画点画线
                handler.sendEmptyMessage(52);

                // 清除地图上已有的覆盖物
                aMap.clear();

                // With sharing and at least two filtered points, raw points are drawn as plain
                // markers and the filtered points are then drawn with the line; otherwise only raw
                // points are drawn and animLats is never set, which is why message 50 uses the
                // same condition.
                if(result.size() > 1 && shareOfLine){
                    mDrawPoint = mDrawPoint(false, aMap,rawData.getMap(), mDrawPoint);// 画原始点
                    mDrawPoint = mDrawPoint(shareOfLine, aMap, result , mDrawPoint);// 画过滤后的点和线

                }else{
                    mDrawPoint = mDrawPoint(false, aMap,rawData.getMap(), mDrawPoint);// 画原始点
                }

                if( shareOfLine && (result.size() > 1) ){ // 共享并且绘制了线段
                    handler.obtainMessage(50, animLats).sendToTarget();
                }else{
                    handler.sendEmptyMessage(53);
                }
            }else{
                handler.sendEmptyMessage(-53);
            }
		}else{
			handler.sendEmptyMessage(-53);
		}
	}

	/**
	 * Copies the keys in insertion order, then picks a path by count: more than one goes to
	 * markerLineBig1 when isDrawLine is set and to markerPointBig1 otherwise, exactly one goes to
	 * markerPointMean1 in both modes, and zero only shows a toast.
	 */
	public HashMap<Marker, HolderMap> mDrawPoint(boolean isDrawLine, AMap aMap,LinkedHashMap<LatLng,ArrayList<GetDataBean>> map_Filted,final HashMap<Marker, HolderMap> mDrawPoint ) {

		// 将散列表的键放入集合中
		ArrayList<LatLng> mdplLatLng = new ArrayList<LatLng>();
		Iterator<LatLng> it = map_Filted.keySet().iterator();
		while (it.hasNext()) {
			mdplLatLng.add(it.next());
		}

		if(isDrawLine){
			if (mdplLatLng.size() > 1) {// 两个或以上集合值的情况
				markerLineBig1(aMap, map_Filted, mdplLatLng, mDrawPoint);
			} else if (mdplLatLng.size() == 1) {
				markerPointMean1(aMap, map_Filted, mdplLatLng, mDrawPoint);

			} else {
				toast("服务器或本地当天数据不存在");
			}
		}else{ // 只画点

			if (mdplLatLng.size() > 1) {
				markerPointBig1(aMap, mdplLatLng, map_Filted, mDrawPoint);

			} else if (mdplLatLng.size() == 1) {
				markerPointMean1(aMap, map_Filted, mdplLatLng, mDrawPoint);

			} else {
				toast("服务器或本地当天数据不存在");
			}
		}

		return mDrawPoint;
	}

	/** Shows a toast on the handler's thread: the drawing runs on a worker thread. */
	private void toast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(context, text);
			}
		});
	}

	/**
	 * 单点成点
	 * @param aMap
	 * @param map_Filted
	 * @param lLatLng
	 * @param mDrawPoint
	 * @return
	 */
	private HashMap<Marker, HolderMap> markerPointMean1(AMap aMap,LinkedHashMap<LatLng,ArrayList<GetDataBean>> map_Filted,ArrayList<LatLng> lLatLng,final HashMap<Marker, HolderMap> mDrawPoint) {
		// Only the first key is drawn; all its records feed sNs and times, while from and address
		// come from the first record, so the list must be non-empty and each time must parse as a
		// long.
		LatLng key = lLatLng.get(0);
		ArrayList<GetDataBean> datalist = map_Filted.get(key);
		// 分割数据
		ArrayList<Integer> sNs = new ArrayList<Integer>();
		ArrayList<Long> times = new ArrayList<Long>();
		for (int i = 0; i < datalist.size(); i++) {
			GetDataBean getDataBean = datalist.get(i);
			sNs.add(getDataBean.getsN());
			times.add(Long.parseLong(getDataBean.getTime()));
		}

		GetDataBean getDataBean =datalist.get(0) ;
		String address = getDataBean.getAddress();
		int from = getDataBean.getFrom();
		HolderMap holderMap = new HolderMap(sNs, times,from,address,false);

		Marker marker = MapUtil.addMarkersToMap(key, from, aMap,context,address);
		mDrawPoint.put(marker, holderMap);// 将创建好已绘制的点放入hashmap中管理。

		// Centres on the single point at zoom 17 instead of fitting bounds.
		MapUtil.animateCameraNO(key, 17.0f, aMap);// 缩放的视角转换
		return mDrawPoint;
	}




	/**
	 * 多点之点成点
	 * @param aMap
	 * @param lLatLng
	 * @param map_Filted
	 *
	 * @return
	 */
	private HashMap<Marker, HolderMap> markerPointBig1(final AMap aMap, ArrayList<LatLng> lLatLng,LinkedHashMap<LatLng,ArrayList<GetDataBean>> map_Filted,final HashMap<Marker, HolderMap> mDrawPoint) {

		// 用于计算包含所有点的范围
		LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
		// One marker per key in key order, each widening the bounds; after the loop the camera
		// fits those bounds with 200 pixels of padding.
		for (int i = 0; i < lLatLng.size(); i++) {
			LatLng latLng1 = lLatLng.get(i);// 对应的经纬度
			ArrayList<GetDataBean> datalist =  map_Filted.get(latLng1);

			// 保存当前的坐标点对象属性（包含了时间和设备序号）
			ArrayList<Integer> sNs = new ArrayList<Integer>();
			ArrayList<Long> times = new ArrayList<Long>();

			for (int j = 0; j < datalist.size(); j++) {
				GetDataBean getDataBean = datalist.get(j);
				sNs.add(getDataBean.getsN());
				times.add(Long.parseLong(getDataBean.getTime()));
			}

			GetDataBean getDataBean2 =datalist.get(0) ;
			int from = getDataBean2.getFrom();
			String address = getDataBean2.getAddress();
			HolderMap holderMap = new HolderMap(sNs, times,from,address,false);

			Marker marker = MapUtil.addMarkersToMap(latLng1, from, aMap,context,address);
			mDrawPoint.put(marker, holderMap);// 将创建好已绘制的点放入hashmap中管理。

			boundsBuilder.include(latLng1);
		}

		// 移动镜头，让所有点都在视野内
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 200));
		return mDrawPoint;
	};


	/**
	 * 多点之点成线
	 * @param aMap
	 * @param map_Filted
	 * @param mdplLatLng
	 * @param mDrawPoint
	 * @return
	 */
	private HashMap<Marker, HolderMap> markerLineBig1(AMap aMap,LinkedHashMap<LatLng, ArrayList<GetDataBean>> map_Filted, ArrayList<LatLng> mdplLatLng,HashMap<Marker, HolderMap> mDrawPoint) {
		// mdplLatLng is local to mDrawPoint, so reversing it leaves the map untouched; this order
		// decides which point wins a shared sequence number in findStartAndEndPoint.
		Collections.reverse(mdplLatLng);
		LatLng flaglat = null;
		// Returned in descending sequence-number order; setAnimLats reverses this same list in
		// place, so the loop walks it from the smallest number up.
		ArrayList<LatLng> drawLineAndAnimationPointList = findStartAndEndPoint(map_Filted, mdplLatLng);


		// 保存算好的点集合给动画绘制用（动画效果从头画到尾）
		setAnimLats(drawLineAndAnimationPointList);

		// 辅助 判断线的标记
		boolean islast = false;

		for (int i = 0; i <= drawLineAndAnimationPointList.size() - 1; i++) {
			LatLng lat = drawLineAndAnimationPointList.get(i);
			ArrayList<GetDataBean> datalist = map_Filted.get(lat);
			ArrayList<Integer> sNs = new ArrayList<Integer>();

			ArrayList<Long> times = new ArrayList<Long>();

			for (int j = 0; j < datalist.size(); j++) {
				GetDataBean getDataBean = datalist.get(j);
				String time = getDataBean.getTime();
				sNs.add(getDataBean.getsN());

				long ltime = Long.parseLong(time);

				// Times are de-duplicated but sequence numbers are not; both are sorted ascending
				// before going into the HolderMap.
				if (!times.contains(ltime)) {
					if (times != null) {
						times.add(ltime);
					}
				}
			}

			// 将 时间 排序
			Collections.sort(times);
			// 序列号 排序
			Collections.sort(sNs);

			GetDataBean getDataBean =datalist.get(0) ;
			int from = getDataBean.getFrom();
			String address = getDataBean.getAddress();
			HolderMap holderMap = new HolderMap(sNs, times,from,address,false);
			if (flaglat == null) {
				Marker marker = MapUtil.addMarkerAndLineToMap(lat, from, aMap,
						islast,context, i);
				mDrawPoint.put(marker, holderMap);

			} else {
				// Compares references: findStartAndEndPoint adds the same LatLng object for a
				// point's min and max, so when they are adjacent only one marker is added, while a
				// point recurring later gets another.
				if (flaglat != lat) {
					Marker marker = MapUtil.addMarkerAndLineToMap(lat, from,
							aMap, islast,context, i);
					mDrawPoint.put(marker, holderMap);
				}
			}
			flaglat = lat;

			// Only the final call receives islast true; with two points, index 0 gets false and
			// index 1 gets true.
			if (i == drawLineAndAnimationPointList.size() - 2) {
				islast = true;
			}
		}
		return mDrawPoint;
	}

	/**
	 * 查找集合的起始点和终止点
	 * @param map_Filted
	 * @param lLatLng
	 * @return
	 */
	private ArrayList<LatLng> findStartAndEndPoint(LinkedHashMap<LatLng, ArrayList<GetDataBean>> map_Filted, ArrayList<LatLng> lLatLng) {

		// Maps each point to its smallest and largest sequence numbers, sorts all of them
		// descending, and turns each number back into the first point in lLatLng whose min or max
		// equals it. Example: A has 3 and 5, B has 4, C has 1 and 2; numbers 5,4,3,2,1 give A, B,
		// A, C, C.
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();

		// 所有坐标点两头的序列号，用于排序
		ArrayList<Integer> numSorted = new ArrayList<Integer>();

		// 每个坐标点的sn的max和min
		HashMap<LatLng, Cminmax> minMaxByPoint = new HashMap<LatLng,Cminmax>();

		// 拿集合
		for (int i = 0; i < lLatLng.size(); i++) {
			LatLng latlng = lLatLng.get(i);
			ArrayList<GetDataBean> datalist = map_Filted.get(latlng);
			ArrayList<Integer> sorNum = new ArrayList<Integer>();

			for (int j = 0; j < datalist.size(); j++) {
				GetDataBean getDataBean = datalist.get(j);
				sorNum.add(getDataBean.getsN());
			}
				// 集合中找到最小和最大的sn
				Collections.sort(sorNum);

				// max sn
				Integer max = sorNum.get(sorNum.size() -1);

				// A single-record point stores -1 as min and contributes only its max, so it
				// appears once; an empty record list fails at the get above.
				if(sorNum.size() == 1){
					// min 为 no value
					Cminmax cminmax = new Cminmax(-1, max);
					minMaxByPoint.put(latlng, cminmax);
					numSorted.add(max);

				}else if(sorNum.size() > 1){
					Integer min = sorNum.get(0);
					Cminmax cminmax = new Cminmax(min, max);
					minMaxByPoint.put(latlng, cminmax);
					numSorted.add(min);
					numSorted.add(max);
				}
		}
		Collections.sort(numSorted);

		// numSorted 从大到小排序；
		Collections.reverse(numSorted);

		// 按序列号从大到小，找出对应的坐标点
		for (int i = 0; i < numSorted.size(); i++) {
			Integer sorted = numSorted.get(i);

			for (int j = 0; j < lLatLng.size(); j++) {
				LatLng flagLatlng = lLatLng.get(j);

				int max = minMaxByPoint.get(flagLatlng).getMax();
				int min = minMaxByPoint.get(flagLatlng).getMin();

				// 序列号等于该点的最大或最小序列号时，取该点
				if ((sorted == max) || (sorted == min)) {
					// The break keeps only the first match, so a number shared by two points
					// always picks the one earlier in lLatLng.
					latLngs.add(flagLatlng);
					break;
				}
			}
		}
		return latLngs;
	}

	class Cminmax {
		private int min;
		private int max;

		public Cminmax(int min, int max) {
			this.min = min;
			this.max = max;
		}

		public int getMin() {
			return min;
		}

		public int getMax() {
			return max;
		}
	}
}
