/*
 * Lists offline map packages, grouped by province, in an expandable list with a pinned header, and
 * drives their download, pause and restart through an offline map manager that reports back
 * through onDownload. init builds the groups: three heading groups for one-city provinces, then
 * one group per remaining province, with cityMap, isStart and completeCode all keyed by the same
 * group and child positions. A child click starts or pauses the chosen package and records its
 * position in groupPosition and childPosition. Later download callbacks update only that tracked
 * entry and redraw the list. onDestroy saves that entry's progress and group to preferences, and
 * onStart and getChildView read them back on the next visit.
 */
package com.example.secondbracelet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.ralvavia.view.PinnedHeaderExpandableListView;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.r0adkll.slidr.Slidr;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The per-position maps below use HashMap with Integer keys, which is why this lint warning is
 * suppressed.
 */
@SuppressLint("UseSparseArrays")
public class OoutOfLineMapActivity extends Activity implements OfflineMapManager.OfflineMapDownloadListener{

	private PinnedHeaderExpandableListView expandableListView;
	/**
	 * Expanded flag per group position, kept by the expand and collapse listeners and read by
	 * getGroupView for the row's expand or collapse label.
	 */
	private boolean[] isOpen;
	private ExpandableListAdapter adapter;
	private OfflineMapManager amapManager = null;// 离线地图下载控制器
	private List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();
	/**
	 * Children of each group, keyed by group position; every group index in provinceList needs a
	 * key here, because init and the adapter call get(i).size() with no null check.
	 */
	private HashMap<Object, List<OfflineMapCity>> cityMap = new HashMap<Object, List<OfflineMapCity>>();
	private boolean hasAmapDownLoad;// 是否有离线地图正在下载
	private int groupPosition = -1;// 记录下载过程中，哪个组
	private int childPosition = -1;// 记录下载过程中，哪个子
	/**
	 * The outer key is the group position and the inner key the child position, matching cityMap;
	 * an entry becomes true only when the manager accepts a download start.
	 */
	private HashMap<Integer, HashMap<Integer, Boolean>> isStart = new HashMap<Integer, HashMap<Integer, Boolean>>();// 点击开始下载或者暂停下载的
	/**
	 * -1 means no progress has been reported this session; onDownload writes the latest percentage
	 * only for the tracked item.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> completeCode = new HashMap<Integer, HashMap<Integer, Integer>>();// 下载的百分比
	public boolean isSetHistory;
	/**
	 * Stall watchdog that is fed each progress report; see KillDownLoad.
	 */
	KillDownLoad kd = new KillDownLoad();
	private SharedPreferences sp;// 保存下载到的百分比
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oout_of_line_map);
		Slidr.attach(this, 0, 0);
		initTitle();
		// init must run before onStart, which reads sp, adapter, isOpen and expandableListView.
		init();
	}

	
	private void initTitle() {
		TextView title_name = (TextView) findViewById(R.id.titlebar_title);
		title_name.setText("离线地图");
		ImageView title_back = (ImageView) findViewById(R.id.titlebar_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setImageResource(R.drawable.icon_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	private void init() {
		// This one preferences file holds the saved group under "groupPosition" and each saved
		// percentage under its city name.
		sp=getSharedPreferences("offlinemap", Context.MODE_PRIVATE);
		// The activity is both the context and the download listener, so progress arrives through
		// onDownload.
		amapManager = new OfflineMapManager(this, this);
		expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.list);
		expandableListView.setGroupIndicator(null);
		
		int i, j;

		provinceList = amapManager.getOfflineMapProvinceList();

		List<OfflineMapProvince> bigCityList = new ArrayList<OfflineMapProvince>();
		List<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();
		List<OfflineMapCity> gangaoList = new ArrayList<OfflineMapCity>();
		List<OfflineMapCity> gaiyaotuList = new ArrayList<OfflineMapCity>();

		// Example: if province 0 has many cities, province 1 has one and province 2 has many, they
		// get keys 3 and 2 + 3 - 1 = 4. These match their positions once the headings are inserted
		// at 0 to 2 and province 1 is removed.
		for (i = 0; i < provinceList.size(); i++) {

			OfflineMapProvince offlineMapProvince = provinceList.get(i);
			List<OfflineMapCity> city = new ArrayList<OfflineMapCity>();
			OfflineMapCity aMapCity = getCicy(offlineMapProvince);
			if (offlineMapProvince.getCityList().size() != 1) {
				city.addAll(offlineMapProvince.getCityList());
				// Keys 0 to 2 are kept for the three heading groups inserted below, and the
				// single-city provinces are removed from the list below, so province i goes under
				// key i + 3 less the single-city provinces before it.
				cityMap.put(i + 3 - bigCityList.size(), city);
			} else {
				// A province with a single city gets no key; its entry is moved into cityList.
				cityList.add(aMapCity);
				bigCityList.add(offlineMapProvince);
			}
		}
		// Each heading group is a plain province object holding only a name; its children come
		// from cityMap keys 0 to 2, set below.
		OfflineMapProvince overviewTitle = new OfflineMapProvince();
		overviewTitle.setProvinceName("概要图");
		provinceList.add(0, overviewTitle);

		OfflineMapProvince municipalityTitle = new OfflineMapProvince();
		municipalityTitle.setProvinceName("直辖市");
		provinceList.add(1, municipalityTitle);

		OfflineMapProvince hongKongMacaoTitle = new OfflineMapProvince();
		hongKongMacaoTitle.setProvinceName("港澳");
		provinceList.add(2, hongKongMacaoTitle);

		// 移除直辖市以及港澳
		provinceList.removeAll(bigCityList);

		// Only names containing the Hong Kong, Macau or national overview text are sorted out
		// here; every other one-city province stays in cityList under the municipality heading.
		for (OfflineMapProvince aMapProvince : bigCityList) {
			if (aMapProvince.getProvinceName().contains("香港")
					|| aMapProvince.getProvinceName().contains("澳门")) {
				gangaoList.add(getCicy(aMapProvince));
			} else if (aMapProvince.getProvinceName().contains("全国概要图")) {
				gaiyaotuList.add(getCicy(aMapProvince));
			}
		}
		// 从直辖市列表中删除第5项起的三项
		cityList.remove(4);
		cityList.remove(4);
		cityList.remove(4);

		cityMap.put(0, gaiyaotuList);
		cityMap.put(1, cityList);
		cityMap.put(2, gangaoList);

		// Seeds per-child state for every group as not started with progress -1, so getChildView
		// uses saved preferences until a callback arrives.
		for (i = 0; i < provinceList.size(); i++) {
			HashMap<Integer, Boolean> childStarted = new HashMap<Integer, Boolean>();
			HashMap<Integer, Integer> childProgress = new HashMap<Integer, Integer>();
			for (j = 0; j < cityMap.get(i).size(); j++) {
				childStarted.put(j, false);
				childProgress.put(j, -1);
			}
			isStart.put(i, childStarted);

			completeCode.put(i, childProgress);
		}
		// Sized after the headings are added and the one-city provinces removed, so it matches
		// getGroupCount.
		isOpen = new boolean[provinceList.size()];
		// The pinned header reuses the group row layout, and configureHeader fills in its title.
		expandableListView.setHeaderView(getLayoutInflater().inflate(
				R.layout.offlinemap_group, expandableListView, false));
		adapter = new ExpandableListAdapter();
		expandableListView.setAdapter(adapter);
		expandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						isOpen[groupPosition] = false;
					}
				});
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						isOpen[groupPosition] = true;
					}
				});
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Log_wtf("CurrentStatus:"
								+ cityMap.get(groupPosition).get(childPosition)
										.getState(),
								"isStart:" + isStart.get(groupPosition).get(childPosition));
						// State 0 with no start recorded means the package has not been requested
						// yet. A new start is refused while hasAmapDownLoad is true, so only one
						// download is started at a time.
						if (cityMap.get(groupPosition).get(
								childPosition).getState() == 0
								&& !isStart.get(groupPosition).get(
										childPosition)) {
							if (hasAmapDownLoad) {
								ToastUtil.show(
										OoutOfLineMapActivity.this, "当前有任务正在执行，请稍等!");
							} else {
								// 开始下载离线地图
								boolean startDownLoad = false;
								try {
									// Children of the three heading groups are provinces wrapped
									// by getCicy, so they are requested by province name and all
									// others by city name.
									if (groupPosition <= 2) {
										startDownLoad = amapManager
												.downloadByProvinceName(cityMap.get(groupPosition).get(
														childPosition).getCity());
									} else {
										startDownLoad = amapManager
												.downloadByCityName(cityMap.get(groupPosition).get(
														childPosition).getCity());
									}
									ToastUtil.show(
											OoutOfLineMapActivity.this, "开始下载离线地图");
									// Stores whether the manager accepted the request; an
									// exception skips this line and leaves the entry false.
									isStart.get(groupPosition).put(
											childPosition, startDownLoad);
								} catch (AMapException e) {
									e.printStackTrace();
									ToastUtil.show(
											OoutOfLineMapActivity.this, "下载失败，请检查网络是否开启！");
									Log.e("离线地图下载",
											"离线地图下载抛出异常" + e.getErrorMessage());
								}
								// Only an accepted start becomes the tracked item that onDownload,
								// changeOfflineMapTitle and onDestroy act on.
								if (isStart.get(groupPosition).get(
										childPosition)) {
									OoutOfLineMapActivity.this.groupPosition = groupPosition;
									OoutOfLineMapActivity.this.childPosition = childPosition;
									adapter.notifyDataSetChanged();
								}
							}
						} else if (cityMap.get(groupPosition).get(
								childPosition).getState() == 0
								&& isStart.get(groupPosition).get(childPosition)) {
							// 暂停下载离线地图
							amapManager.pause();
						} else if (cityMap.get(groupPosition).get(
								childPosition).getState() == 3
								&& isStart.get(groupPosition).get(childPosition)) {
							// 开始下载离线地图
							amapManager.restart();
							// Marks the item as downloading again, so the next click on it takes
							// the pause branch.
							changeOfflineMapTitle(0);
							ToastUtil.show(OoutOfLineMapActivity.this,
									"开始下载离线地图");
						}
						// Returning false leaves the click unconsumed.
						return false;
					}

				});
	}

	/**
	 * Copies a one-city province's name, size, progress, state and url into a city object, so it
	 * can be shown and downloaded as a child row.
	 */
	public OfflineMapCity getCicy(OfflineMapProvince aMapProvince) {
		OfflineMapCity aMapCity = new OfflineMapCity();
		aMapCity.setCity(aMapProvince.getProvinceName());
		aMapCity.setSize(aMapProvince.getSize());
		aMapCity.setCompleteCode(aMapProvince.getcompleteCode());
		aMapCity.setState(aMapProvince.getState());
		aMapCity.setUrl(aMapProvince.getUrl());
		return aMapCity;
	}

	@Override 
	protected void onStart() {
		// This is the group saved by onDestroy; it is -1 when none was saved, and then the list
		// stays as built.
		int gp=sp.getInt("groupPosition", -1);
		if(gp!=-1){
			isOpen[gp] = true;
			expandableListView.expandGroup(gp);
			expandableListView.pointToPosition(gp, 0);
			adapter.setGroupClickStatus(gp, 1);
			adapter.notifyDataSetChanged();
			expandableListView.setSelectedGroup(gp);
		}
		super.onStart();
	}
	
	/**
	 * Reads cityMap and provinceList directly, so changes to them show after notifyDataSetChanged;
	 * it also answers the pinned header's state queries.
	 */
	class ExpandableListAdapter extends BaseExpandableListAdapter implements
			PinnedHeaderExpandableListView.HeaderAdapter {
		/**
		 * Click status per group, as set through setGroupClickStatus.
		 */
		private SparseIntArray groupStatusMap = new SparseIntArray();

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return cityMap.get(groupPosition).get(childPosition).getCity();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(),
						R.layout.offlinemap_child, null);
			}
			// A new holder is built on every call, so the view lookups run each time a row is
			// bound.
			ViewHolder holder = new ViewHolder(convertView);
			holder.cityName.setText(cityMap.get(groupPosition).get(childPosition).getCity());
			holder.citySize.setText(getOfflineMapSize(cityMap.get(groupPosition).get(childPosition).getSize()));

			// State 4 shows the finished label at 100% and resets live progress to -1, so
			// onDestroy saves -1 for a finished item.
			if (cityMap.get(groupPosition).get(childPosition).getState() == 4) {
				holder.cityDown.setText("已下载");
				holder.downProgress.setProgress(100);
				completeCode.get(groupPosition).put(childPosition, -1);
			} else if (cityMap.get(groupPosition).get(childPosition).getState() == 1) {
				holder.cityDown.setText("正在解压");
			} else if (cityMap.get(groupPosition).get(childPosition).getState() == 0) {
				int completeProgress = completeCode.get(groupPosition).get(
						childPosition);
				if (childPosition == OoutOfLineMapActivity.this.childPosition) {
					Log_wtf("getChildView************",
							"" + completeProgress);
				}
				// -1 means no live progress this session. The value saved in onDestroy, keyed by
				// city name, is used instead: -2 when nothing was saved, -1 for a finished download
				// (since deleted).
				if (completeProgress == -1) {
					int spPro = sp.getInt(cityMap.get(groupPosition).get(childPosition).getCity(), -2);
					if (spPro < 0) {
						holder.cityDown.setText("下载");
						holder.downProgress.setProgress(0);
					} else if (spPro >= 0 && spPro != 100) {
						holder.cityDown.setText("暂停");
						holder.downProgress.setProgress(spPro);
					}
				} else if (completeProgress != -1
						&& groupPosition == OoutOfLineMapActivity.this.groupPosition
						&& childPosition == OoutOfLineMapActivity.this.childPosition) {
					holder.cityDown.setText(completeProgress + "%");
					holder.downProgress.setProgress(completeProgress);

				}
			} else if (cityMap.get(groupPosition).get(childPosition).getState() == 3) {
				holder.cityDown.setText("暂停");
			} else if (cityMap.get(groupPosition).get(childPosition).getState() == 5) {
				holder.cityDown.setText("停止");
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return cityMap.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return provinceList.get(groupPosition).getProvinceName();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.offlinemap_group, null);
			}
			TextView group_text = (TextView) convertView
					.findViewById(R.id.group_text);
			TextView group_image = (TextView) convertView
					.findViewById(R.id.group_image);
			group_text.setText(provinceList.get(groupPosition)
					.getProvinceName());
			if (isOpen[groupPosition]) {
				group_image.setText("收起");
			} else {
				group_image.setText("展开");
			}
			return convertView;
		}

		@Override
		public int getGroupCount() {
			return provinceList.size();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/** 判断悬浮组头的显示状态：2 被推上去，0 隐藏，1 显示 **/
		@Override
		public int getHeaderState(int groupPosition, int childPosition) {
			// Example: with 5 children, child 4 returns 2, so the header is pushed up. A collapsed
			// group row, passed as child -1, returns 0.
			final int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {// 最后一个
				return 2;
			} else if (childPosition == -1
					&& !expandableListView.isGroupExpanded(groupPosition)) {// 没有展开
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public void configureHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			String provinceName = provinceList.get(groupPosition)
					.getProvinceName();
			TextView tvHeader = (TextView) header
					.findViewById(R.id.group_text);
			tvHeader.setText(provinceName);
		}

		@Override
		public void setGroupClickStatus(int groupPosition, int status) {
			groupStatusMap.put(groupPosition, status);
		}

		@Override
		public int getGroupClickStatus(int groupPosition) {
			// SparseIntArray.get returns 0 for a missing key, so a group that was never set
			// reports 0.
			if (groupStatusMap.get(groupPosition) == 0) {
				return 0;
			} else {
				return groupStatusMap.get(groupPosition);
			}
		}
	}

	@Override
	public void onDownload(int status, int completeCode, String downName) {
		// Every status ends in notifyDataSetChanged. The cases that set a state or progress write
		// to the entry at groupPosition and childPosition, so they rely on a start accepted by the
		// click handler.
		switch (status) {
		case -1:// 服务器未响应
			ToastUtil.show(this, "服务器未响应");
			changeOfflineMapTitle(3);
			// 停止下载离线地图
			amapManager.stop();
			break;
		case 0:// 下载中
			// The progress goes into the completeCode field, which the parameter of the same name
			// hides here.
			this.completeCode.get(groupPosition).put(childPosition, completeCode);
			if (!hasAmapDownLoad) {
				hasAmapDownLoad = true;
			}
			Log_wtf("OoutOfLineMapActivity---------",
					""
							+ String.valueOf(this.completeCode.get(groupPosition)
									.get(childPosition)));
			changeOfflineMapTitle(0);
			kd.kill(completeCode);
			break;
		case 1:// 解压中
			changeOfflineMapTitle(1);
			break;
		case 2:
			ToastUtil.show(this, "waiting");
			break;
		case 3:// 暂停
			ToastUtil.show(this, "暂停下载");
			changeOfflineMapTitle(3);
			break;
		case 4:// 下载完成
			// Clears the one-download lock so another item can be started.
			hasAmapDownLoad = false;
			changeOfflineMapTitle(4);
			break;
		case 5:
			ToastUtil.show(this, "stop");
			break;
		default:
			break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the state of the tracked item only; getChildView and the click handler branch on this
	 * value.
	 */
	private void changeOfflineMapTitle(int status) {
		cityMap.get(groupPosition).get(childPosition)
				.setState(status);
	}

	public String getOfflineMapSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// 1048576 is the number of bytes in a megabyte; for example, 1572864 bytes gives "1.50
		// MB".
		return df.format(size / 1048576f) + " MB";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences.Editor edit=sp.edit();
		// Nothing is saved unless a download was accepted during this session.
		if(groupPosition!=-1)
		{
		Log_wtf("progress",""+String.valueOf(completeCode.get(groupPosition).get(childPosition)));
		if (cityMap.get(groupPosition).get(
				childPosition).getState() == 0
				&& isStart.get(groupPosition).get(childPosition)) {
			// 暂停下载离线地图
			amapManager.pause();}
		// The key is the city name that getChildView reads back; commit writes synchronously
		// before the activity goes away.
		edit.putInt(cityMap.get(groupPosition).get(childPosition).getCity(), completeCode.get(groupPosition).get(childPosition));
		edit.putInt("groupPosition", groupPosition);
		edit.commit();
		}
	}
	/**
	 * Counts consecutive progress reports that carry the same value. On the 200th repeat it stops
	 * the download if progress is still 0, or pauses it otherwise.
	 */
	class KillDownLoad{
		int progress=0,repeats;
		public void kill(int progress){
			// Example: after a report of 37, two hundred more reports of 37 bring repeats to 200
			// and pause the download. The stored value then becomes 0, so the next report of 37
			// starts a fresh count.
			if(this.progress==progress){
				repeats++;
				Log_wtf("i===="+repeats, "progress======"+progress);
				if(repeats==200){
					if(progress==0){
						amapManager.stop();
					}else{
					amapManager.pause();
					}
					repeats=0;
					progress=0;
				}
			}else{
					repeats=0;
			}
			this.progress=progress;
		}
	}
	/**
	 * Logs at wtf level only when isShow is true; with it set to false here, calls produce no
	 * output.
	 */
	private void Log_wtf(String tag, String msg) {
		boolean isShow=false;
		if(isShow){
			Log.wtf(tag, msg);
		}
	}
	/**
	 * Holds the four views of a child row, looked up from the view passed in.
	 */
	class ViewHolder {
		TextView cityName, citySize, cityDown;
		ProgressBar downProgress;

		public ViewHolder(View view) {
			cityName = (TextView) view.findViewById(R.id.city_name);
			citySize = (TextView) view.findViewById(R.id.city_size);
			cityDown = (TextView) view.findViewById(R.id.city_down);
			downProgress = (ProgressBar) view.findViewById(R.id.download_progress);
		}
		
	}
}
