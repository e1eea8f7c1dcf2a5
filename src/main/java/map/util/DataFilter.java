package map.util;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Filters a day's fixes for the track line: in time order (sN counts from the newest fix, so from
 * the highest sN down), a fix within SAME_PLACE metres of the last kept point is a duplicate and
 * joins that point, and a fix that could only be reached faster than MAX_SPEED is a bad one and is
 * dropped.
 */
public class DataFilter {
	private static final float SAME_PLACE = 30;// 米
	private static final float MAX_SPEED = 50;// 米/秒

	public LinkedHashMap<LatLng, ArrayList<GetDataBean>> m_Filter(GetDataReturnBean data) {
		// 按序列号排列所有记录，从最大（最早）到最小（最新）
		TreeMap<Integer, GetDataBean> beans = new TreeMap<Integer, GetDataBean>();
		TreeMap<Integer, LatLng> points = new TreeMap<Integer, LatLng>();
		for (Map.Entry<LatLng, ArrayList<GetDataBean>> entry : data.getMap().entrySet()) {
			for (GetDataBean bean : entry.getValue()) {
				// A repeated sN would overwrite the earlier fix. Each fix's point comes from the
				// map key it was listed under.
				beans.put(bean.getsN(), bean);
				points.put(bean.getsN(), entry.getKey());
			}
		}

		LinkedHashMap<LatLng, ArrayList<GetDataBean>> result = new LinkedHashMap<LatLng, ArrayList<GetDataBean>>();
		LatLng last = null;
		long lastTime = 0;
		// From the highest sN down, that is from the oldest fix to the newest.
		for (Integer sN : beans.descendingKeySet()) {
			GetDataBean bean = beans.get(sN);
			LatLng point = points.get(sN);
			// Seconds since the epoch, so the speed is in metres per second. A time that isn't a
			// number throws here.
			long time = Long.parseLong(bean.getTime());
			if (last != null) {
				float distance = AMapUtils.calculateLineDistance(last, point);
				if (distance < SAME_PLACE) {
					// A duplicate takes the kept point as its key, so it joins that list and the
					// next fix is measured from it.
					point = last;
				} else if (time <= lastTime || distance / (time - lastTime) > MAX_SPEED) {
					continue;
				}
			}
			ArrayList<GetDataBean> list = result.get(point);
			if (list == null) {
				list = new ArrayList<GetDataBean>();
				result.put(point, list);
			}
			list.add(bean);
			last = point;
			// A dropped fix leaves these unchanged. A duplicate still moves lastTime forward.
			lastTime = time;
		}
		return result;
	}
}
