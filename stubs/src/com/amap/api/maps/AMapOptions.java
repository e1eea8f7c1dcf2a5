/* Stand-in for the AMap SDK: the settings a map fragment starts with. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class AMapOptions {

	public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;

	CameraPosition camera = new CameraPosition.Builder().build();
	boolean zoomControlsEnabled = true;

	public AMapOptions camera(CameraPosition camera) {
		this.camera = camera;
		return this;
	}

	public AMapOptions zoomControlsEnabled(boolean enabled) {
		this.zoomControlsEnabled = enabled;
		return this;
	}
}
