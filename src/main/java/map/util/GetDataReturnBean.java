/*
 * Pairs the fetched coordinate list with a map from each coordinate to its records in insertion
 * order; the drawing code checks the list for emptiness and filters and draws from the map. Both
 * are stored as given.
 */
package map.util;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GetDataReturnBean {
	private ArrayList<LatLng> latLngs;
	private LinkedHashMap<LatLng,ArrayList<GetDataBean>> map ;
	public GetDataReturnBean(ArrayList<LatLng> latLngs,
			LinkedHashMap<LatLng, ArrayList<GetDataBean>> map) {
		super();
		this.latLngs = latLngs;
		this.map = map;
	}
	public LinkedHashMap<LatLng,ArrayList<GetDataBean>> getMap() {
		return map;
	}
	public void setMap(LinkedHashMap<LatLng,ArrayList<GetDataBean>> map) {
		this.map = map;
	}
	public ArrayList<LatLng> getLatLngs() {
		return latLngs;
	}
	public void setLatLngs(ArrayList<LatLng> latLngs) {
		this.latLngs = latLngs;
	}
}
