/* Stand-in for the AMap SDK's POI search: the app only declares a query and implements the listener, so nothing is searched. */
package com.amap.api.services.poisearch;

public class PoiSearch {

	public static class Query {
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}
}
