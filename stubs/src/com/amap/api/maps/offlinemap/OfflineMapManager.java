/*
 * Stand-in for the AMap SDK: the offline map manager. It offers its own small list of provinces
 * and cities; a download runs in steps on the main looper, reports its progress to the listener
 * and then leaves one file per city in the app's files folder, which marks the city downloaded
 * until it is removed.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OfflineMapManager {

	/** Status reported to the listener, and state of a city. A city not yet on the phone is in state 0. */
	private static final int ERROR = -1;
	private static final int LOADING = 0;
	private static final int UNZIP = 1;
	private static final int PAUSE = 3;
	private static final int SUCCESS = 4;
	private static final int STOP = 5;

	private static final int STEP_PERCENT = 10;
	private static final long STEP_MILLIS = 100;

	/** Each row: a province and its cities; the municipalities come before the other provinces. */
	private static final String[][] NAMES = {
			{ "北京市", "北京市" },
			{ "天津市", "天津市" },
			{ "上海市", "上海市" },
			{ "重庆市", "重庆市" },
			{ "广东省", "广州市", "深圳市", "珠海市" },
			{ "浙江省", "杭州市", "宁波市", "温州市" },
			{ "江苏省", "南京市", "苏州市", "无锡市" },
			{ "香港特别行政区", "香港特别行政区" },
			{ "澳门特别行政区", "澳门特别行政区" },
			{ "全国概要图", "全国概要图" } };
	/** Size of each city above, in kilobytes. */
	private static final int[][] SIZES = {
			{ 52160 },
			{ 24730 },
			{ 48920 },
			{ 33570 },
			{ 41250, 35870, 9620 },
			{ 30480, 17230, 12940 },
			{ 27310, 22050, 14480 },
			{ 8410 },
			{ 2260 },
			{ 11390 } };

	private final OfflineMapDownloadListener listener;
	private final File dir;
	private final List<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private String loadingName;
	private List<OfflineMapCity> loadingCities;
	private int progress;
	private boolean paused;
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
		this.dir = new File(context.getFilesDir(), "offlinemap");
		for (int i = 0; i < NAMES.length; i++) {
			OfflineMapProvince province = new OfflineMapProvince();
			province.provinceName = NAMES[i][0];
			province.url = new File(dir, province.provinceName).toURI().toString();
			for (int j = 1; j < NAMES[i].length; j++) {
				OfflineMapCity city = new OfflineMapCity();
				city.city = NAMES[i][j];
				city.size = SIZES[i][j - 1] * 1024L;
				if (new File(dir, city.city).exists()) {
					city.state = SUCCESS;
				}
				province.cityList.add(city);
				province.size += city.size;
			}
			updateProvince(province);
			provinces.add(province);
		}
	}

	public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
		return new ArrayList<OfflineMapProvince>(provinces);
	}

	public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
		ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
		for (OfflineMapProvince province : provinces) {
			for (OfflineMapCity city : province.cityList) {
				if (city.state == SUCCESS) {
					list.add(city);
				}
			}
		}
		return list;
	}

	/** Starts downloading one city; false while another download runs. */
	public boolean downloadByCityName(String name) throws AMapException {
		for (OfflineMapProvince province : provinces) {
			for (OfflineMapCity city : province.cityList) {
				if (city.city.equals(name)) {
					List<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
					cities.add(city);
					return start(name, cities);
				}
			}
		}
		throw new AMapException("no offline map for " + name);
	}

	/** Starts downloading all cities of a province; false while another download runs. */
	public boolean downloadByProvinceName(String name) throws AMapException {
		for (OfflineMapProvince province : provinces) {
			if (province.provinceName.equals(name)) {
				return start(name, province.cityList);
			}
		}
		throw new AMapException("no offline map for " + name);
	}

	private boolean start(String name, List<OfflineMapCity> cities) {
		if (loadingName != null) {
			return false;
		}
		loadingName = name;
		loadingCities = cities;
		progress = 0;
		paused = false;
		handler.post(step);
		return true;
	}

	/** One step of the running download: progress, then unpacking, then the files are written. */
	private void step() {
		String name = loadingName;
		if (progress < 100) {
			int done = progress;
			setLoadingState(LOADING);
			progress += STEP_PERCENT;
			handler.postDelayed(step, STEP_MILLIS);
			listener.onDownload(LOADING, done, name);
		} else if (progress == 100) {
			setLoadingState(UNZIP);
			progress++;
			handler.postDelayed(step, STEP_MILLIS);
			listener.onDownload(UNZIP, 100, name);
		} else {
			int status = SUCCESS;
			try {
				dir.mkdirs();
				for (OfflineMapCity city : loadingCities) {
					new File(dir, city.city).createNewFile();
				}
				setLoadingState(SUCCESS);
			} catch (IOException e) {
				status = ERROR;
				setLoadingState(ERROR);
			}
			loadingName = null;
			listener.onDownload(status, status == SUCCESS ? 100 : 0, name);
		}
	}

	public void pause() {
		if (loadingName == null || paused) {
			return;
		}
		paused = true;
		handler.removeCallbacks(step);
		setLoadingState(PAUSE);
		report(PAUSE, Math.min(progress, 100), loadingName);
	}

	public void restart() {
		if (loadingName != null && paused) {
			paused = false;
			handler.post(step);
		}
	}

	public void stop() {
		if (loadingName == null) {
			return;
		}
		handler.removeCallbacks(step);
		setLoadingState(STOP);
		report(STOP, Math.min(progress, 100), loadingName);
		loadingName = null;
	}

	/** Deletes a downloaded city's data; false if it is not on the phone. */
	public boolean remove(String name) {
		for (OfflineMapProvince province : provinces) {
			for (OfflineMapCity city : province.cityList) {
				if (city.city.equals(name) && new File(dir, name).delete()) {
					city.state = LOADING;
					updateProvince(province);
					return true;
				}
			}
		}
		return false;
	}

	private void setLoadingState(int state) {
		for (OfflineMapCity city : loadingCities) {
			city.state = state;
		}
		for (OfflineMapProvince province : provinces) {
			updateProvince(province);
		}
	}

	/** A province is downloaded when all its cities are. */
	private static void updateProvince(OfflineMapProvince province) {
		boolean all = true;
		for (OfflineMapCity city : province.cityList) {
			all &= city.state == SUCCESS;
		}
		province.state = all ? SUCCESS : LOADING;
		province.completeCode = all ? 100 : 0;
	}

	/** Reports on the main looper, after the call that caused it has returned. */
	private void report(final int status, final int completeCode, final String name) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownload(status, completeCode, name);
			}
		});
	}

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String downName);
	}
}
