/* Stand-in for the AMap SDK: which controls the map shows. */
package com.amap.api.maps;

public class UiSettings {

	UiSettings() {
	}

	/**
	 * Does nothing, unlike AMap.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setLogoPosition(int position) {
	}
}
