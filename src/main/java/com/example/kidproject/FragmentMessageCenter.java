/*
 * Shows one device's push messages in a list grouped under pinned date headers, with
 * pull-to-refresh, a checkbox edit mode and batch deletion. Every load goes through getData, which
 * starts a MyAsyncTask; that task may first pull events from the server into the local SQLite
 * table, then always rebuilds the list from that table, adding a "date" header item each time the
 * calendar day changes. pushMsgData is the one list that the adapter, the edit-mode methods and
 * the delete path all read and change. delInfo holds each item's checked state and isAnim holds
 * which positions have already animated their checkbox. setEditShow has to fill both maps before
 * checkbox rows are bound, because those rows unbox values taken from them.
 */
package com.example.kidproject;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belratro.db.PushMessage;
import com.belratro.db.SQLiteDBHelper;
import com.ralvavia.view.PinnedSectionListView;
import com.custom.util.ConvertUtil;
import com.custom.util.GpsCorrect;
import com.custom.util.HttpUtils;
import com.example.customerAlertDialog.AlertDialog_Message;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class FragmentMessageCenter extends Fragment {
	/**
	 * Created in onCreateView; onPostExecute checks it for null before it applies a result.
	 */
	MyAdapter adapter;
	/**
	 * Device whose messages are loaded; onResume compares it with the application's current
	 * deviceId and reloads when the two differ.
	 */
	private String currentDeviceId;
	/**
	 * Set by setDelete's scan when it finds a checked content item, and reset before the
	 * confirmation dialog is built.
	 */
	private boolean hasCheck;
	private LayoutInflater mInflater;
	String inputNum;
	/**
	 * Tracks the select-all state, so the checkbox listener notifies the activity only when that
	 * state flips.
	 */
	protected boolean isAllCheck;
	private PinnedSectionListView mListView;
	private SwipeRefreshLayout refresh;
	private TextView tvEmptyPrompt;

	/**
	 * Flat list in display order that mixes "date" header items and "content" items; adapter
	 * positions index straight into it.
	 */
	ArrayList<PushMessage> pushMsgData = new ArrayList<>();
	/**
	 * Checked state per item, filled by setEditShow and rebuilt after each deletion; header items
	 * get entries too.
	 */
	private HashMap<PushMessage, Boolean> delInfo = new HashMap<>();
	int blueColor = R.color.system_message_blue;
	int redColor = R.color.system_message_red;
	int orangeColor = R.color.system_message_orange;
	int blueLine = R.drawable.system_message_blue_line;
	int redLine = R.drawable.system_message_red_line;
	int orangeLine = R.drawable.system_message_orange_line;
	int blueArrow = R.drawable.system_message_blue_arrow;
	int redArrow = R.drawable.system_message_red_arrow;
	int orangeArrow = R.drawable.system_message_orange_arrow;
	/**
	 * Keyed by adapter position, not by item, so setEditShow resets it whenever edit mode opens.
	 */
	private HashMap<Integer, Boolean> isAnim = new HashMap<>();// 为了控制动画只执行一次
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "refresh" extra picks the source; any other value is ignored, so no load starts.
			String msg = intent.getStringExtra("refresh");
			Log.e("MsgCenter ", "  " + msg);
			if ("getFromDatabase".equals(msg)) {
				getData(false);
			} else if ("getFromService".equals(msg)) {
				getData(true);
			}
		}
	};
	boolean isUpload = false;
	/**
	 * While true, a pull-to-refresh only stops the spinner and starts no reload.
	 */
	boolean isEditShow = false;// 编辑模式 的开启
	private boolean idle = true;

	/**
	 * Builds the list and the refresh layout, starts the first load and registers the broadcast
	 * receiver that onDestroyView removes again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mInflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_message_center, null);
		mListView = (PinnedSectionListView) rootView.findViewById(R.id.listView1);
		tvEmptyPrompt = (TextView) rootView.findViewById(R.id.tv_empty_prompt);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		// 为listView设置Item点击事件
		listViewSetOnItemClick();
		refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshlayout);
		// 设置刷新进度条的颜色变化
		refresh.setColorScheme(R.color.blue_bright, R.color.green_light,
				R.color.orange_light, R.color.red_light);
		// In edit mode the gesture only ends the spinner, so the list and its checked states stay
		// as they are.
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (isEditShow) {
					refresh.setRefreshing(false);
				} else {
					getData(true);
				}
			}
		});
		// The first load goes to the network. Later "refreshNewMessage" broadcasts reload from
		// local storage ("getFromDatabase") or from the network ("getFromService").
		currentDeviceId = DemoApplication.getInstance().deviceId;
		// The spinner shows until onPostExecute turns it off.
		refresh.setRefreshing(true);
		getData(true);
		IntentFilter filter = new IntentFilter();
		filter.addAction("refreshNewMessage");
		// Paired with unregisterReceiver in onDestroyView, so each view lifetime holds exactly one
		// registration.
		getActivity().registerReceiver(receiver, filter);
		return rootView;
	}

	private void listViewSetOnItemClick() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				doShowPushMsg(position);
			}

		});
	}

	/**
	 * 根据推送回调设置推送消息的保存
	 * 
	 * @param cb
	 */
	private void storePushMsgCB(String cb) {
		// Stores the event's callback string as a key set to true in the PUSH_TOKEN preferences;
		// getDataFromInternet checks it there before it fetches the event again.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
				"PUSH_TOKEN", Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(cb, true).commit();
	}

	/**
	 * 判断推送信息是否已经存在
	 * 
	 * @param cb
	 * @return
	 */
	private boolean isPushMsgExist(String cb) {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
				"PUSH_TOKEN", Context.MODE_PRIVATE);
		// A callback string that was never stored reads as false, so it counts as a new event.
		return sharedPreferences.getBoolean(cb, false);
	}

	/**
	 * Header rows do nothing when tapped; a content row opens the detail screen with its location,
	 * radius, time, title and message.
	 */
	private void doShowPushMsg(int pos) {
		final PushMessage pushMessage = pushMsgData.get(pos);
		if (!pushMessage.getType().equals("date")) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), Activity_MessageCenterDetail.class);
			intent.putExtra("latitude", pushMessage.getLatitude());
			intent.putExtra("longitude", pushMessage.getLongitude());
			intent.putExtra("radius", pushMessage.getRange());
			intent.putExtra("time", pushMessage.getDateTime());
			intent.putExtra("title", pushMessage.getTitle());
			intent.putExtra("message", pushMessage.getMessage());
			startActivity(intent);
		}
	}

	/**
	 * Two view types: type 1 for "date" headers, which the list pins at the top while scrolling,
	 * and type 0 for content rows.
	 */
	class MyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		private boolean showBox;
		/**
		 * Loaded once, then handed to every row that plays the checkbox slide-in.
		 */
		private Animation anim = null;

		public MyAdapter() {
			anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.anim_translate_left_show);
		}

		@Override
		public int getCount() {
			return pushMsgData.size();
		}

		@Override
		public PushMessage getItem(int position) {
			return pushMsgData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused: each call inflates a new row through setPushMsgView,
			// which also reads the current edit state.
			return setPushMsgView(position, showBox, anim);
		}

		public void setBoxVisible(boolean show) {
			showBox = show;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// A "date" item gives 1 and is pinned; every other type gives 0.
			return getItem(position).getType().equals("date") ? 1 : 0;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 1;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("onDestroyView", "onDestroyView");
		// Registered again by onCreateView.
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * 判断列表是否有信息
	 * 
	 * @return
	 */
	public boolean hasInfo() {
		// Headers count too, so any non-empty list gives true.
		return (pushMsgData.size() == 0) ? false : true;
	}

	/** 设置编辑可见 */
	public void setEditShow() {
		// Opens edit mode: every item starts unchecked, and every position is marked as not yet
		// animated, so each checkbox slides in once.
		isEditShow = true;
		adapter.setBoxVisible(true);
		adapter.notifyDataSetChanged();
		if (pushMsgData.size() > 0) {
			for (int i = 0; i < pushMsgData.size(); i++) {
				delInfo.put(pushMsgData.get(i), false);
				isAnim.put(i, false);
			}
		}
	}

	/** 设置编辑隐藏 */
	public void setEditHide() {
		isEditShow = false;
		isAllCheck = false;
		adapter.setBoxVisible(false);
		adapter.notifyDataSetChanged();
		// Once the boxes are hidden, rows no longer read either map, so both are emptied.
		cleanList();
	}

	/** 点击全选，复选框勾选状态改为全选 */
	public void setAllBoxCheck(boolean isChecked) {
		// Marks every item, headers included, with the given state.
		isAllCheck = isChecked;
		for (int i = 0; i < pushMsgData.size(); i++) {
			delInfo.put(pushMsgData.get(i), isChecked);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 批量删除的触发事件
	 */
	public void setDelete() {
		// Only content items decide whether anything is selected; the scan stops at the first
		// checked one.
		for (int i = 0; i < pushMsgData.size(); i++) {
			if (pushMsgData.get(i).getType().equals("content")) {
				boolean isChecked = delInfo.get(pushMsgData.get(i));

				if (isChecked) {
					hasCheck = true;
					break;
				}
			}
		}
		if (hasCheck) {
			hasCheck = false;
			final AlertDialog_Message delDia = new AlertDialog_Message(
					getActivity());
			delDia.setTitle("删除提示");
			delDia.setMessage("您选择的信息删除后将无法恢复，确认删除吗？");
			delDia.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteInfos();
					// If nothing is left, the list is swapped for the empty prompt and the
					// activity's select-all control is reset.
					if (pushMsgData.size() == 0) {
						// 操作完成后，如果数据全都删除了，则将"编辑"按钮隐藏，全选和复选框隐藏
						tvEmptyPrompt.setVisibility(View.VISIBLE);
						refresh.setVisibility(View.GONE);
						TakeCareDaily activity = (TakeCareDaily) getActivity();
						activity.setAllCheckDefault();
					}
					delDia.dismiss();
				}
			});

			delDia.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delDia.dismiss();
				}
			});
		} else {
			ToastUtil.show(getActivity(), "您未选择任何信息");
		}
	}

	/** 批量删除 */
	private void deleteInfos() {
		// Splits items into checked (to remove) and unchecked (kept with their index), keeps
		// headers above kept items, deletes the rest from the list and the database, then prunes
		// empty headers and resets every item to unchecked.
		int i;
		ArrayList<SaveDate> saveList = new ArrayList<>();
		ArrayList<PushMessage> removeList = new ArrayList<>();
		// 勾选的对象放入删除列表，未勾选的对象连同其下标一起备份
		for (i = 0; i < pushMsgData.size(); i++) {
			boolean isChecked = delInfo.get(pushMsgData.get(i));
			if (isChecked) {
				removeList.add(pushMsgData.get(i));
			} else {
				saveList.add(new SaveDate(pushMsgData.get(i), i));
			}
		}

		// Only a notice; the steps below still run.
		if (removeList.size() == 0) {
			ToastUtil.show(getActivity(), "没有可删除的数据！");
		}

		// 保留的项之前的日期标题不删除
		if (saveList.size() != 0) {
			for (i = 0; i < saveList.size(); i++) {
				SaveDate saveDate = saveList.get(i);
				// Scans from the kept item up to the top, so every header at or above it survives.
				// Example: select-all on [D1, a, D2, b], then uncheck b: b is kept at index 3, so
				// D2 and D1 leave removeList, only a goes, and [D1, D2, b] remains for the header
				// pruning.
				for (int j = saveDate.index; j >= 0; j--) {
					if (pushMsgData.get(j).getType().equals("date")) {
						delInfo.put(pushMsgData.get(j), false);
						removeList.remove(pushMsgData.get(j));
					}
				}
			}
		}

		// Matches by reference, then deletes the matching row from pushmsg_table by the item's
		// dateTime value and drops the item from the list.
		for (i = 0; i < removeList.size(); i++) {
			for (int j = 0; j < pushMsgData.size(); j++) {
				if (removeList.get(i) == pushMsgData.get(j)) {
					SQLiteDBHelper
							.getInstance(getActivity())
							.execSQL(
									"delete from pushmsg_table where dateTime = '"
											+ pushMsgData.get(j).getDateTime()
											+ "';");
					pushMsgData.remove(j);
				}
			}
		}
		// Removes headers that no longer have content under them, then rebuilds delInfo so every
		// remaining item is unchecked.
		checkToDeleteDateTitle();
		delInfo.clear();
		if (pushMsgData.size() != 0) {
			for (i = 0; i < pushMsgData.size(); i++) {
				delInfo.put(pushMsgData.get(i), false);
			}
		}
		adapter.notifyDataSetChanged();
		ToastUtil.show(getActivity(), "删除成功");
	}

	/** 如果 date标题下没有子项了，则删除该 date类型的项 */
	private void checkToDeleteDateTitle() {
		// Works from a snapshot of the item types taken before any removal, so indices in
		// dateOnlyList refer to the list as it was on entry.
		int i;
		ArrayList<String> dateOnlyList = new ArrayList<>();
		for (i = 0; i < pushMsgData.size(); i++) {
			String dateOnly = pushMsgData.get(i).getType();
			dateOnlyList.add(dateOnly);
		}
		Log.e("dateOnlyList", dateOnlyList.toString());
		// With two or more items, a header at the very end of the list has no content and goes
		// first; the pair test then removes each header followed by another. With exactly one
		// item, that item is taken to be a lone header and is removed.
		if (dateOnlyList.size() > 1) {
			// Example: [D1, D2, b] gives types [date, date, content]; the last item is not a
			// header, and at i = 1 two headers sit side by side, so index 0 goes, leaving [D2, b].
			// [D1, a, D2] loses its trailing D2 and keeps [D1, a].
			if (dateOnlyList.get(dateOnlyList.size() - 1).equals("date")) {
				pushMsgData.remove(pushMsgData.size() - 1);
			}
			// 从后往前遍历，删除后前面的下标仍与 dateOnlyList 对应
			for (i = dateOnlyList.size() - 1; i >= 1; i--) {
				if (dateOnlyList.get(i).equals("date")) {
					if (dateOnlyList.get(i).equals(dateOnlyList.get(i - 1))) {
						pushMsgData.remove(i - 1);
					}
				}
			}
		} else if (pushMsgData.size() == 1) {
			pushMsgData.remove(0);
		}

	}

	/**
	 * Drops all checked states and animation flags; setEditShow fills them again.
	 */
	public void cleanList() {
		delInfo.clear();
		isAnim.clear();
	}

	/**
	 * 获取 单个消息的 View对象
	 * 
	 * @param index
	 * @param showBox
	 *            当前页面是否处于"编辑"模式
	 * @param anim
	 * @return
	 */
	private View setPushMsgView(final int index, boolean showBox,
								Animation anim) {
		// Returns null for an empty list. Header rows show the day through
		// ConvertUtil.convertToDate; content rows show title, message and time of day.
		View view = null;
		if (pushMsgData.size() < 1) {
			return view;
		}
		final int position = index;
		PushMessage pushMessage = pushMsgData.get(position);
		if (pushMessage.getType().equals("date")) {
			view = mInflater.inflate(R.layout.remotemonitor_date_item, null);
			TextView date = (TextView) view
					.findViewById(R.id.remotemonitor_tv_date);
			date.setText(ConvertUtil.convertToDate(pushMessage.getDateTime()));
		} else {
			view = mInflater.inflate(R.layout.item_system_message, null);
			TextView title = (TextView) view.findViewById(R.id.textView1);
			TextView message = (TextView) view.findViewById(R.id.textView2);
			TextView tv_clock = (TextView) view.findViewById(R.id.tv_clock);
			View rlDel = view.findViewById(R.id.rl_delete);
			final CheckBox cbDel = (CheckBox) view.findViewById(R.id.cb_delete);

			title.setText(pushMessage.getTitle());
			message.setText(pushMessage.getMessage());
			tv_clock.setText(ConvertUtil.convertToTime(pushMessage
					.getDateTime()));
			if (showBox) {
				rlDel.setVisibility(View.VISIBLE);
				// The animation runs once per position per edit session; the flag stops it from
				// running again when the row is rebuilt on scroll.
				if (!isAnim.get(position) && anim != null) {
					cbDel.startAnimation(anim);
					isAnim.put(position, true);
				}
				cbDel.setVisibility(View.VISIBLE);
				// Restores the box's checked state and attaches the listener that keeps delInfo
				// and the select-all state in step.
				setDeleteEvents(cbDel, position);
			} else if (!showBox) {
				rlDel.setVisibility(View.GONE);

			}
		}
		return view;
	}

	/**
	 * 动态绑定checkBox，保存选中的对象
	 * 
	 * @param cbCheck
	 * @param position
	 */
	public void setDeleteEvents(final CheckBox cbCheck, final int position) {
		// The state is restored before the listener is attached, so restoring it does not run the
		// counting below.
		if (pushMsgData.get(position).getType().equals("content")) {
			boolean checked = delInfo.get(pushMsgData.get(position));
			cbCheck.setChecked(checked);
		}
		cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// 保存当前checkbox的状态，再遍历所有信息项，如果有一个未勾选，则取消全选
				int checkedIndex = 0;
				int infoIndex = 0;
				delInfo.put(pushMsgData.get(position), isChecked);
				delInfo.put(pushMsgData.get(position), isChecked);
				// Counts content items and checked content items. Example with 3 items: checking
				// the third gives 3 == 3, so the activity hears "all checked" and
				// setAllBoxCheck(true) also marks the headers; unchecking one then gives 2 < 3,
				// and the activity hears "not all checked".
				for (int i = 0; i < pushMsgData.size(); i++) {
					if (pushMsgData.get(i).getType().equals("content")) {
						infoIndex++;
					}
					if (delInfo.get(pushMsgData.get(i))
							&& pushMsgData.get(i).getType().equals("content")) {
						checkedIndex++;
					}
				}
				Log.wtf("checkedIndex= " + checkedIndex, "infoIndex="
						+ infoIndex);
				if (!isAllCheck && checkedIndex == infoIndex) {
					((TakeCareDaily) getActivity()).allCheckedEvent();
					setAllBoxCheck(true);
				} else if (isAllCheck && checkedIndex < infoIndex) {
					isAllCheck = false;
					((TakeCareDaily) getActivity()).notAllCheckedEvent();
				}
				Log.wtf("isAllCheck= " + isAllCheck, "pasjkndf");
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// A device switch reloads from the local table only; if a load is already running, getData
		// drops this call.
		if (!currentDeviceId.equals(DemoApplication.getInstance().deviceId)) {
			currentDeviceId = DemoApplication.getInstance().deviceId;
			refresh.setRefreshing(true);
			getData(false);
		}
	}

	/**
	 * 加载历史数据
	 * 
	 * @param updateFromNetwork 是否从网络中获取信息
	 */
	private void getData(boolean updateFromNetwork) {
		// Acts as a single-flight guard, so only one load runs at a time. Calls made while a load
		// is running are dropped, not queued. onPostExecute sets idle again.
		if (idle) {
			idle = false;
			// The task gets the source flag; onPostExecute lifts the guard.
			new MyAsyncTask(updateFromNetwork).execute();
		}
	}

	/**
	 * JSON keys read from the location response in getDataFromInternet.
	 */
	private String time_str = "timestamp";

	private String jingdu_str = "longitude";
	private String weidu_str = "latitude";
	private String signal_str = "from";
	private String range_str = "range";
	private String bat = "battery";

	/** 联网获取历史数据 */
	private ArrayList<PushMessage> getDataFromInternet() {
		// Runs on the task's background thread. New events reach the screen through the database,
		// not through the returned list: doInBackground reads the table back afterwards.
		ArrayList<PushMessage> dataContainer = new ArrayList<>();
		GpsCorrect gpsCorrect = new GpsCorrect();
		CSSResult<Integer, String> szEvents = HttpUtils
				.newInstance(getActivity()).getSZEvents(currentDeviceId, true);
		if (szEvents.getStatus() == HttpURLConnection.HTTP_OK) {
			Log.e("szEvents", szEvents.getResp() + " ");
			try {
				JSONArray jarray = new JSONArray(szEvents.getResp());
				Log.e("szEvents", jarray.length() + "" + " ");
				for (int i = jarray.length() - 1; i >= 0; i--) {
					JSONObject jsonObject = jarray.getJSONObject(i);
					String cb = jsonObject.optString("cb");
					String desc = jsonObject.optString("desc");
					// The callback string is split on ':'; part 1 names the event and part 2 is
					// the token for the location request, so "x:arrive:t1" gives "arrive" and
					// "t1".
					String operation = cb.split(":")[1];
					String tk = cb.split(":")[2];
					// Events whose callback string is already stored are skipped, so repeated
					// loads add no duplicates.
					if (!(isPushMsgExist(cb))) {
						CSSResult<Integer, String> gpsLoc = HttpUtils
								.newInstance(getActivity()).getGPSLoc(
										currentDeviceId, tk, true);
						if (gpsLoc.getStatus() == HttpURLConnection.HTTP_OK) {
							JSONObject jsonObjectLoc = new JSONObject(
									gpsLoc.getResp());
							int from = jsonObjectLoc.getInt(signal_str);
							int timestamp = jsonObjectLoc.getInt(time_str);
							int range = jsonObjectLoc.getInt(range_str);
							double longitude = jsonObjectLoc
									.getDouble(jingdu_str);
							double latitude = jsonObjectLoc.getDouble(weidu_str);
							int battery = jsonObjectLoc.getInt(bat);
							String address = jsonObjectLoc.getString("addr");
							PushMessage.Builder pushMsgBuilder = new PushMessage.Builder(
									getActivity(), currentDeviceId);
							pushMsgBuilder.type("content");
							// The event name picks the title; an unknown name leaves the title
							// unset.
							if (operation.equals("arrive")) {
								pushMsgBuilder.title("到达提醒");
							} else if (operation.equals("low_bat")) {
								pushMsgBuilder.title("低电量提醒");
							} else if (operation.equals("unk_zone_stay")) {
								pushMsgBuilder.title("陌生区域停留");
							} else if (operation.equals("unk_zone_move")) {
								pushMsgBuilder.title("陌生区域移动");
							} else if (operation.equals("leave")) {
								pushMsgBuilder.title("离开提醒");
							}
							pushMsgBuilder.message(desc);
							pushMsgBuilder.address(address);
							// A battery value of -1 is stored as null.
							if (battery == -1) {
								pushMsgBuilder.battery(null);
							} else {
								pushMsgBuilder.battery(battery + "");
							}
							pushMsgBuilder.dateTime(timestamp);
							// When the location source is 1, the coordinates go through
							// GpsCorrect.transform, which returns latitude at index 0 and
							// longitude at index 1.
							if (from == 1) {
								double[] transferedCoor = gpsCorrect.transform(
										latitude, longitude);
								latitude = transferedCoor[0];
								longitude = transferedCoor[1];
							}
							pushMsgBuilder.latitude(latitude);
							pushMsgBuilder.longitude(longitude);
							pushMsgBuilder.from(from);
							pushMsgBuilder.range(range);
							PushMessage pushMessage = pushMsgBuilder.build();
							long insert = pushMessage.insert();
							// The callback string is stored only after a successful insert, so a
							// failed insert is fetched again on the next network load.
							if (insert != -1) {
								storePushMsgCB(cb);
							}
							Log.e("dataContainer  ",
									pushMessage.toString() + "    "
											+ gpsLoc.getResp());
						}
					}
				}
			} catch (JSONException e1) {
				// A parse error ends the loop; events already inserted stay in the table.
				e1.printStackTrace();
			}
		}
		return dataContainer;
	}

	/** 从本地获取所搜信息 */
	private ArrayList<PushMessage> getFromDatabase() {
		// Reads the current device's rows newest first and adds a header whenever the day differs
		// from the previous row's. Example: rows from day A at 10:00 and 09:00, then day B at
		// 20:00, give [header A, A 10:00, A 09:00, header B, B 20:00].
		ArrayList<PushMessage> list = new ArrayList<>();
		String currentRecord = "";// 记录当前时间段的 日期(天/月/年)
		Cursor cursor = SQLiteDBHelper
				.getInstance(getActivity())
				.rawQuery(
						"select * from pushmsg_table where did = ? order by dateTime desc",
						new String[] { DemoApplication.getInstance().deviceId });
		// No rows gives an empty list, which onPostExecute shows as the empty prompt.
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			Log.e("消息中心长度", cursor.getCount() + " ");
			cursor.moveToFirst();
			do {
				// 获取所有数据
				int index_title = cursor.getColumnIndex("title");
				int index_msg = cursor.getColumnIndex("message");
				int index_time = cursor.getColumnIndex("dateTime");
				int index_lat = cursor.getColumnIndex("latitude");
				int index_lng = cursor.getColumnIndex("longitude");
				int index_range = cursor.getColumnIndex("range");
				int index_from = cursor.getColumnIndex("signal");
				String title = cursor.getString(index_title);
				String msg = cursor.getString(index_msg);
				long time = cursor.getLong(index_time);
				double lat = cursor.getDouble(index_lat);
				double lng = cursor.getDouble(index_lng);
				int range = cursor.getInt(index_range);
				int from = cursor.getInt(index_from);
				// The header takes the time of the newest row of its day, since rows arrive in
				// descending order.
				if (!ConvertUtil.convertToDate(time).equals(currentRecord)) {
					PushMessage.Builder pushMsgBuilder = new PushMessage.Builder(getActivity(),
							currentDeviceId);
					pushMsgBuilder.type("date");
					pushMsgBuilder.dateTime(time);
					PushMessage pushMessage = pushMsgBuilder.build();
					list.add(pushMessage);
				}
				PushMessage.Builder pushMsgBuilder = new PushMessage.Builder(
						getActivity(), currentDeviceId);
				pushMsgBuilder.type("content");
				pushMsgBuilder.title(title);
				pushMsgBuilder.message(msg);
				pushMsgBuilder.latitude(lat);
				pushMsgBuilder.longitude(lng);
				pushMsgBuilder.range(range);
				pushMsgBuilder.from(from);
				pushMsgBuilder.dateTime(time);

				PushMessage pushMessage = pushMsgBuilder.build();
				list.add(pushMessage);
				currentRecord = ConvertUtil.convertToDate(time);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return list;
	}

	class MyAsyncTask extends AsyncTask<String, Void, ArrayList<PushMessage>> {

		boolean updateFromNetwork;

		public MyAsyncTask(boolean updateFromNetwork) {
			this.updateFromNetwork = updateFromNetwork;
		}

		/**
		 * The network branch first stores new events, then always returns the list read from the
		 * table.
		 */
		@Override
		protected ArrayList<PushMessage> doInBackground(String... params) {
			ArrayList<PushMessage> listMsg = new ArrayList<>();
			ArrayList<PushMessage> dataContainer = null;
			if (updateFromNetwork) {// 需要先联网获取数据
				dataContainer = getDataFromInternet();
				dataContainer = getFromDatabase();
			} else {// 只从本地数据库加载
				dataContainer = getFromDatabase();
			}
			return dataContainer;
		}

		@Override
		protected void onPostExecute(final ArrayList<PushMessage> result) {
			// Runs on the main thread, so it can change the views and pushMsgData directly.
			super.onPostExecute(result);
			refresh.setRefreshing(false);
			// Lifts the guard before the result is applied, so a new load may start from this
			// point on.
			idle = true;
			if (result.size() != 0) {
				if (adapter != null) {
					pushMsgData.clear();
					// The field is replaced by a clone of the result; the adapter reads the field,
					// so it sees the new list.
					pushMsgData = (ArrayList<PushMessage>) result.clone();
					// Items reloaded while editing are new objects: they start unchecked, as edit
					// mode opens.
					if (isEditShow) {
						setEditShow();
					}
					adapter.notifyDataSetChanged();
					tvEmptyPrompt.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);

				}
			} else {
				if (adapter != null) {
					pushMsgData.clear();
					adapter.notifyDataSetChanged();
					tvEmptyPrompt.setVisibility(View.VISIBLE);
					refresh.setVisibility(View.GONE);

				}
			}
		}
	}

	/** 记录未勾选的项及其在 pushMsgData 中的下标 */
	class SaveDate {
		PushMessage pushMessage;
		int index;

		public SaveDate(PushMessage pushMessage, int index) {
			this.pushMessage = pushMessage;
			this.index = index;
		}
	}

	ArrayList<Bean_Allowed> allowedList = new ArrayList<>();

	/**
	 * Pairs a name with a randomNum string; toString prints both fields.
	 */
	class Bean_Allowed {

		public Bean_Allowed(String name, String randomNum) {
			this.name = name;
			this.randomNum = randomNum;
		}

		@Override
		public String toString() {
			return "Bean_Allowed [name=" + name + ", randomNum=" + randomNum
					+ "]";
		}

		String name;
		String randomNum;
	}
}
