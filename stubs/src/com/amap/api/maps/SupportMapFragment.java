/*
 * Stand-in for the AMap SDK: the fragment that shows the map. Its view is a plain FrameLayout;
 * the map it holds is made from the options' camera when the fragment is made, and reports
 * "loaded" once the view is up.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;

public class SupportMapFragment extends Fragment {

	private AMap map;

	public static SupportMapFragment newInstance(AMapOptions options) {
		SupportMapFragment fragment = new SupportMapFragment();
		fragment.map = new AMap(options.camera);
		fragment.map.getUiSettings().setZoomControlsEnabled(options.zoomControlsEnabled);
		return fragment;
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(new CameraPosition.Builder().build());
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		getMap().setView(view);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				getMap().onLoaded();
			}
		});
		return view;
	}
}
