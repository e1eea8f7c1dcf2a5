/*
 * Holds a helper that compares two map coordinates by measuring their straight-line distance
 * through the AMap utilities.
 */
package walk.route.overlay;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

/**
 * 高德点信息
 */
public class AmapPointUtil 
{

	/**
	 * 判断两点之间是否能画
	 */
	public boolean canDraw(LatLng markerPre, LatLng markerNext) 
	{
		float distance = AMapUtils.calculateLineDistance(markerPre, markerNext);	
		return false;
	}
}
