/*
 * Shows the current device's monitor log, which holds location fixes and audio recordings, as a
 * list grouped under pinned date headers, with edit-mode checkboxes for deletion and in-row audio
 * playback. A load starts in refreshData. The load runs runnableHandleData on a pool thread, which
 * reads remote_monitor_msg_table into templogInfoList, resolves missing addresses one at a time
 * through AMap reverse geocoding, and queues downloads of missing audio files. The worker blocks
 * on locker until onRegeocodeSearched answers. It then posts to mHandler, which copies the buffers
 * into logInfoList on the main thread. isRefresh keeps a second load from starting while one is
 * running.
 */
package com.example.kidproject;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belratro.db.SQLiteDBHelper;
import com.belratro.runnable.DownloadAudioRunnable;
import com.belratro.serverdata.model.AudioRec;
import com.belratro.serverdata.model.GPS;
import com.belratro.serverdata.model.MonitorLogInfo;
import com.belratro.service.BraceletService;
import com.belratro.service.BraceletService.CustomBinder;
import com.ralvavia.view.PinnedSectionListView;
import com.ralvavia.view.PinnedSectionListView.PinnedSectionListAdapter;
import com.custom.util.AudioUtils;
import com.custom.util.ConstantParams;
import com.custom.util.ConvertUtil;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.PublicMember;
import com.example.customerAlertDialog.AlertDialog_Message;
import com.example.push.DemoApplication;
import com.example.secondbracelet.activity.LogMapActivity;
import com.zendatro.API.CSSResult;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers isAnim, a HashMap keyed by Integer row positions, which lint would
 * otherwise flag for SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class FragmentRemoteCare extends Fragment implements OnGeocodeSearchListener,OnScrollListener{
	/**
	 * After each load this is the same list object the adapter holds, so deleteInfos, which edits
	 * adapter.monitorInfoList, also changes this list and the item-click lookup stays aligned.
	 */
	ArrayList<MonitorLogInfo> logInfoList = new ArrayList<MonitorLogInfo>();// 列表显示的信息
	ArrayList<MonitorLogInfo> logInfoListServer = new ArrayList<MonitorLogInfo>();
	ArrayList<String> addressInfo = new ArrayList<String>();//存地址相关信息
	/**
	 * Checked state per row object, headers included, filled with false by setEditShow and read by
	 * the checkbox, delete and select-all logic.
	 */
	private HashMap<MonitorLogInfo, Boolean> delInfo = new HashMap<MonitorLogInfo, Boolean>();// 记录被删除项
	/**
	 * Keyed by row position: false means the row's checkbox panel has not yet played its slide-in
	 * animation in this edit session.
	 */
	private HashMap<Integer, Boolean> isAnim = new HashMap<Integer, Boolean>();//用于保存首次展开动画
	private GeocodeSearch geocoderSearch;

	public TextView remotemonitor_title;

	private PinnedSectionListView refreshListView;
	private TextView tvEmptyPrompt;
	/**
	 * True while no load is running: refreshData clears it and the load-finished message sets it
	 * back.
	 */
	private boolean isRefresh = true;

	private LinearLayout progressLayout;
	private SwipeRefreshLayout swipLayout;
	private MyAdapter adapter;

	private boolean hasCheck;
	private boolean isAllCheck;

	protected BraceletService mService;
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only the first connection stores the service; a reconnect keeps the same reference
			// until onServiceDisconnected clears it.
			if (mService == null) {
				mService = ((CustomBinder) service).getService();
			}
		}
	};
	private String loadedDeviceId;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Remembers which device these rows belong to, so onResume can reload after the app
		// switches device.
		loadedDeviceId=DemoApplication.getInstance().deviceId;
		View rootview = inflater.inflate(R.layout.activity_monitorlog, null);
		refreshListView = (PinnedSectionListView) rootview.findViewById(R.id.monitorlog_listView);
		tvEmptyPrompt = (TextView) rootview.findViewById(R.id.tv_empty_prompt);
		
		refreshListView.setTextFilterEnabled(true);
		refreshListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 指定为单选lisview

		swipLayout = (SwipeRefreshLayout) rootview.findViewById(R.id.swipeRefreshLayout);
		progressLayout = (LinearLayout) rootview.findViewById(R.id.progressLayout);
		swipLayout.setColorScheme(R.color.blue_bright, R.color.green_light,R.color.orange_light, R.color.red_light);

		// Starting the service as well as binding it keeps it running after the binding ends; both
		// go through the application context, so the binding is not tied to the activity.
		getActivity().getApplicationContext().startService(new Intent(getActivity(), BraceletService.class));
		getActivity().getApplicationContext().bindService(new Intent(getActivity(), BraceletService.class), conn, Context.BIND_AUTO_CREATE);
		this.initGeocodeSearch();

		progressLayout.setVisibility(View.VISIBLE);

		// The load's finishing message needs adapter, which is assigned a few lines below;
		// mHandler runs on this same main thread, so that message cannot be handled before
		// onCreateView returns.
		this.refreshData(false);// 刷新数据，判断是否从服务器获取
		swipLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipLayout.setRefreshing(false);
			}
		});
		adapter=new MyAdapter();
		refreshListView.setAdapter(adapter);

		// lisview的点击事件，用于查看详情
		refreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Log.e("position ", position + " ");
				// position indexes logInfoList, which is the adapter's own list; header rows are
				// disabled in isEnabled, and the dateOnly check below skips them anyway.
				MonitorLogInfo logInfo = logInfoList.get(position);
				if (logInfo.getDateOnly() != 1) {
					if (logInfo.getGpsList() != null&& logInfo.getGpsList().size() != 0) {
						Intent intent = new Intent(getActivity(),LogMapActivity.class);
						intent.putParcelableArrayListExtra("GPS", logInfo.getGpsList());
						startActivity(intent);
					} else {
						ToastUtil.show(getActivity(), "没有地理位置信息");
					}

				}
			}
		});
		return rootview;
	}
	/**
	 * 获取数据，判断是否从服务器获取
	 * 
	 * @param isfromServer
	 */
	private void refreshData(boolean isfromServer) {
		// Calls made while a load is still running are dropped, so this method never starts a
		// second concurrent runnableHandleData.
		if (isRefresh) {
			swipLayout.setRefreshing(true);
			isRefresh = false;
			// Set before execute so the worker reads the source chosen for this load.
			getDataFromServer = isfromServer;
			EventHandlingPoolUtils.newInstance().execute(runnableHandleData);
		}

	}
	@Override
	public void onStop() {
		super.onStop();
		// Stopping the fragment frees the shared MediaPlayer even if a recording is playing.
		AudioUtils.mediaplayer().release();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		logInfoList.clear();
		Log.e("msg ", " onDestroy ");
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.e("PublicMember.refreshRemoteMonitor  ", ""+PublicMember.refreshRemoteMonitor);
		// Reloads when the active device changed since the last load or when the shared refresh
		// flag is raised; the flag is cleared so one request causes one reload.
		if(!loadedDeviceId.equals(DemoApplication.getInstance().deviceId)||PublicMember.refreshRemoteMonitor){	
			loadedDeviceId=DemoApplication.getInstance().deviceId;
			this.refreshData(false);// 刷新数据，判断是否从服务器获取
			PublicMember.refreshRemoteMonitor = false;
		}


	}
	/**
	 * Guards getDataFromDB against reentry while a cursor is being read.
	 */
	private boolean loadingFromDB;
	/**
	 * 把从数据库获取的数据存入List
	 */
	private void getDataFromDB() {
		int index = 0;
		if (!loadingFromDB) {
			loadingFromDB = true;
			Cursor cur;

			// Rows come newest first, which is what lets a header be emitted on each date change:
			// two rows of one day followed by one row of an earlier day produce header, row, row,
			// header, row.
			cur = SQLiteDBHelper.getInstance(getActivity())
					.rawQuery(
							"select * from remote_monitor_msg_table where did = ? order by dateTime desc",
							new String[] { DemoApplication.getInstance().deviceId });
			Log.e("cur", cur.getCount() + "");
			String dateRecord = "";

			if (cur.getCount() > 0) 
			{
				if (cur.moveToFirst()) 
				{
					do 
					{
						index++;
						MonitorLogInfo monitorLogInfo = new MonitorLogInfo();
						long datetime = cur.getLong(cur.getColumnIndex("dateTime"));
						int id = cur.getInt(cur.getColumnIndex("logid"));
						monitorLogInfo.setId(id);

						String date = ConvertUtil.convertToDate(datetime);
						String time = ConvertUtil.convertToTime(datetime);
						String currentCursorDate = ConvertUtil.convertToDate(datetime);

						// dateRecord holds the date of the last header emitted, so a header is
						// added only when the date differs from the previous row's.
						if (!dateRecord.equals(currentCursorDate)) 
						{
							MonitorLogInfo monitorLogInfoDate = new MonitorLogInfo();
							dateRecord = currentCursorDate;
							monitorLogInfoDate.setDateOnly(1);
							monitorLogInfoDate.setDate(dateRecord);
							templogInfoList.add(monitorLogInfoDate);
						}
						// tk identifies the record in the later UPDATE of its address and DELETE
						// statements.
						int token = cur.getInt(cur.getColumnIndex("tk"));

						monitorLogInfo.setTk(token);
						String addr = cur.getString(cur.getColumnIndex("address"));
						String title = cur.getString(cur.getColumnIndex("title"));

						Log.e("gpsArraystr  ", datetime + " " + addr + " "
								+ title + " " + index + "token " + token);
						ArrayList<GPS> list = new ArrayList<GPS>();
						// gpsArray is a JSON array stored as text; each element becomes a GPS
						// point carrying the row's stored address.
						String gpsArraystr = cur.getString(cur.getColumnIndex("gpsArray"));
						if (gpsArraystr != null) 
						{
							JSONArray gpsArray;// 将解析到的gpsArraystr获取出来，重新解析存入新list中
							try 
							{
								gpsArray = new JSONArray(gpsArraystr);
								for (int i = 0; i < gpsArray.length(); i++) 
								{
									JSONObject jsonObject = gpsArray.getJSONObject(i);
									double latitude = jsonObject.getDouble("latitude");
									double longitude = jsonObject.getDouble("longitude");
									int from = jsonObject.getInt("from");
									int range = jsonObject.getInt("range");
									long timeStamp = jsonObject.getLong("timestamp");
									if (datetime == 0) 
									{
										datetime = timeStamp;
									}
									GPS gps = new GPS();
									gps.setLatitude(latitude);
									gps.setLongitude(longitude);
									gps.setFrom(from);
									gps.setRange(range);
									gps.setTimeStamp(timeStamp);
									gps.setAddr(addr);
									list.add(gps);
								}
								// The list is stored only after every element has parsed; a
								// malformed array leaves the record with no GPS list, so it opens
								// no map and shows no address.
								monitorLogInfo.setGpsList(list);
					
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
						}
						monitorLogInfo.setT(title);
						String audioReceipt = cur.getString(cur.getColumnIndex("receipt"));
						String audioFile = cur.getString(cur.getColumnIndex("audioFile"));
						monitorLogInfo.setDate(date);
						monitorLogInfo.setTime(time);
						// A record counts as an audio record only when both receipt and file are
						// stored, and then holds a one-element audio list.
						if (audioReceipt != null && audioFile != null)
						{
							List<AudioRec> audioList = new ArrayList<AudioRec>();
							AudioRec audioRec = new AudioRec();
							audioRec.setPath(audioFile);
							audioRec.setReceipt(audioReceipt);
							audioList.add(audioRec);
							monitorLogInfo.setAudioList(audioList);
						}
						// The record is appended after any header created for its date, keeping
						// each header directly above its rows.
						templogInfoList.add(monitorLogInfo);
					} 
					while (cur.moveToNext());
				}

			}
			cur.close();
			loadingFromDB=false;	
		}
	
	}

	private boolean getDataFromServer=true;
	/**
	 * Position in templogInfoList of the record being geocoded; onRegeocodeSearched writes its
	 * address to this slot.
	 */
	private int index=0;
	/**
	 * Worker-side buffer, cleared at the start of each load and copied to logInfoList by mHandler.
	 */
	private ArrayList<MonitorLogInfo> templogInfoList=new ArrayList<MonitorLogInfo>();//用作缓存获取的信息
	private Runnable runnableHandleData=new Runnable() {
		@Override
		public void run() {
			// Both buffers are reset so entries from the previous load cannot mix into this one.
			tempAddreList.clear();
			templogInfoList.clear();
			// With resource left null, dealWithListChange acts only when getDataFromServer is
			// false.
			CSSResult<Integer, String> resource = null;
			if(!getDataFromServer){
				getDataFromDB();// 从数据库获取数据
			}
			dealWithListChange(resource);
			// A bare Message has what 0, which mHandler treats as load finished, unlike the
			// download message 8.
			Message msg=new Message();
			mHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A finished audio download (message 8) only redraws the rows: the buffers and the
			// refresh flag belong to the load worker, which may still be running.
			if (msg.what == 8) {
				adapter.notifyDataSetChanged();
				return;
			}
			progressLayout.setVisibility(View.GONE);
			swipLayout.setRefreshing(false);
			isRefresh = true;
			// clone makes a new ArrayList holding the same record objects, so the worker's next
			// clear of templogInfoList does not empty the shown list.
			logInfoList=(ArrayList<MonitorLogInfo>) templogInfoList.clone();
			// An empty result hides the list and shows the empty prompt instead.
			if (logInfoList.size()!=0){
				tvEmptyPrompt.setVisibility(View.GONE);
				swipLayout.setVisibility(View.VISIBLE);
				
			}else {
				tvEmptyPrompt.setVisibility(View.VISIBLE);
				swipLayout.setVisibility(View.GONE);
			}
			addressInfo=(ArrayList<String>) tempAddreList.clone();
			adapter.setData(logInfoList,addressInfo);
			// Rows reloaded while editing are new objects: they start unchecked, as edit mode opens.
			if (adapter.showBox) {
				setEditShow();
			}
		}
	};

	/**
	 * 获取地理位置信息
	 */
	ArrayList<String> tempAddreList = new ArrayList<String>();
	/**
	 * Token of the row being processed, used by onRegeocodeSearched as the tk of the database row
	 * to update.
	 */
	private int recordToken;
	private void dealWithListChange(CSSResult<Integer, String> resource) {
		if(!getDataFromServer||(resource!=null&&resource.getStatus()==HttpURLConnection.HTTP_OK)){
			tempAddreList.clear();
			for (int i=0;i<templogInfoList.size();i++) {
				MonitorLogInfo monitorLogInfo=templogInfoList.get(i);
				// Set for every row, headers included, so it always matches the row that getAddr
				// is about to resolve.
				recordToken=monitorLogInfo.getTk();
				if (monitorLogInfo.getDateOnly() == 1) {
					tempAddreList.add("");
				}else {
					// Set before getAddr blocks, so the callback writes into the record being
					// waited on.
					index=i;				
					getAddr(monitorLogInfo, i);
					List<AudioRec> audioList=templogInfoList.get(i).getAudioList();
					if(audioList!=null){
						// A recording whose file is absent under audioPath is fetched now rather
						// than when the user first taps it.
						File file = new File(ConstantParams.audioPath + audioList.get(0).getPath());
						if (!file.exists()) {
							downloadAudio(audioList.get(0).getPath(), audioList.get(0).getReceipt(),DemoApplication.getInstance().deviceId);
						}
					}
					
				}
			}
	
		}
	}

	/**
	 * Uses only the first GPS point: a stored address is used directly, otherwise a
	 * reverse-geocode request is sent and this thread blocks until the answer arrives.
	 */
	private List<GPS> getAddr(MonitorLogInfo monitorLogInfo,int index) {
		List<GPS> gpsList = monitorLogInfo.getGpsList();
		if (gpsList == null) {
		} else {
			if (gpsList.size()==0) {
				tempAddreList.add("");
			}else {
				String addr = gpsList.get(0).getAddr();
				if (addr == null || addr.equals("")) {
					double latitude = gpsList.get(0).getLatitude();
					double longitude = gpsList.get(0).getLongitude();
					// wait releases locker, which lets onRegeocodeSearched take it and notify; the
					// 12000 ms cap keeps a lost answer from stalling the load indefinitely.
					synchronized (locker) {
						initLocation(geocoderSearch, latitude, longitude);
						try  
						{  

							locker.wait(12000); //释放锁，等待解析完成
						}  
						catch (InterruptedException e) {  
							e.printStackTrace();  
						}  
						// Cleared while still holding the lock, so an answer arriving after the
						// wait ended matches no point and is dropped.
						askedPoint = null;
					}
				} else {
					tempAddreList.add(addr);
				}
			}

		}
		return gpsList;
	}

	/**
	 * Position of the row whose recording is playing, or -1 when none is.
	 */
	int currentPlaying = -1;


	/**
	 * Two row types, records (dateOnly 0) and date headers (dateOnly 1); only headers are pinned
	 * at the top while scrolling.
	 */
	class MyAdapter extends BaseAdapter implements PinnedSectionListAdapter{
		private List<MonitorLogInfo> monitorInfoList=new ArrayList<MonitorLogInfo>();
		private TextView remotemonitor_tv_date;

		private TextView remotemonitor_tv_record;
		/**
		 * Edit mode: record rows show their delete checkbox.
		 */
		private boolean showBox;
		private ImageView remote_image_playrecord;
		private Animation anim=null;
		
		public MyAdapter(){
			anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_translate_left_show);
		}
		
		@Override
		public int getCount() {
			return monitorInfoList.size();
		}
		@Override
		public MonitorLogInfo getItem(int position) {
			return monitorInfoList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public void setData(List<MonitorLogInfo> list,ArrayList<String> addressInfo ){
			this.monitorInfoList=list;
			this.notifyDataSetChanged();
			
		}
		@Override
		public boolean isEnabled(int position) {
			// Header rows cannot be clicked or selected.
			if (monitorInfoList.get(position).getDateOnly() == 1) {
				return false;
			} else {
				return super.isEnabled(position);
			}
		}

	
		@Override
		public View getView(final int position,View rootview, ViewGroup viewGroup) {
			final MonitorLogInfo logInfo = monitorInfoList.get(position);
			switch (logInfo.getDateOnly()) {
			case 0:
				String time = logInfo.getTime();
				String addr="";
				// A fresh view is inflated on every call, ignoring the recycled one, so listeners
				// and animation state from another row never carry over.
				rootview = LayoutInflater.from(getActivity()).inflate(R.layout.remotemonitor_record_item, null);
				RelativeLayout rlDelete=(RelativeLayout) rootview.findViewById(R.id.rl_delete);
				CheckBox cbDel=(CheckBox) rlDelete.findViewById(R.id.cb_delete);
				if( logInfo.getGpsList()!=null&&logInfo.getGpsList().size()>0){
					addr = logInfo.getGpsList().get(0).getAddr();
				}
					
				remotemonitor_title = (TextView) rootview.findViewById(R.id.remotemonitor_title);
				remotemonitor_tv_record = (TextView) rootview.findViewById(R.id.remotemonitor_tv_record);
				remotemonitor_tv_record.setText(addr);
				// In edit mode each position slides its checkbox panel in once; setEditShow resets
				// isAnim so the next edit session animates again.
				if(showBox){
					if(!isAnim.get(position)) {
						if(anim != null) {
							rlDelete.startAnimation(anim);
							isAnim.put(position, true);
						}	
					}	
					rlDelete.setVisibility(View.VISIBLE);
					setDeleteEvents(cbDel,position);
				}else if(!showBox){
					rlDelete.setVisibility(View.GONE);
				}
				// Audio records are titled SOS recording or remote listening from their title;
				// every other record is titled as a watch location, or emergency location when the
				// title says so.
				if (logInfo.getAudioList() != null) {
					if (logInfo.getT() != null) {
						if (logInfo.getT().contains("SOS")) {
							remotemonitor_title.setText(time + "  SOS录音");

						} else {
							remotemonitor_title.setText(time + "  远程监听");
						}
					}
					remote_image_playrecord = (ImageView) rootview.findViewById(R.id.remote_image_playrecord);
					remote_image_playrecord.setVisibility(View.VISIBLE);

					// 播放动画
					AnimationDrawable ad;
					// Only the playing row animates; every other row is stopped on frame index 2,
					// the still image also used when playback ends.
					if (position == currentPlaying) {
						ad = (AnimationDrawable) remote_image_playrecord.getDrawable();
						ad.start();
						currentAnimation = ad;
					} else {
						ad = (AnimationDrawable) remote_image_playrecord.getDrawable();
						ad.stop();
						// 设置到第几张图片
						ad.selectDrawable(2);
					}

					// A tap on the playing row stops it; a tap on another row stops the current
					// one and starts this one.
					remote_image_playrecord.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							File file = new File(ConstantParams.audioPath + logInfo.getAudioList().get(0).getPath());

							if (file.exists()) {
								if (currentPlaying != -1)// 有在播放的位置
								{
									if (currentPlaying == position)// 点击的还是当前播放的，则停止播放
									{
										stopRecord();

										currentAnimation.stop();//停止动画
										currentAnimation.selectDrawable(2);//设置停止时背景音乐图片

										currentPlaying = -1;
										return;
									} 
									else// 点击其他，则停止当前的，开始其他 的
									{
										currentAnimation.stop();

										stopRecord();

										currentAnimation.selectDrawable(2);

									}
								}

								// 播放新的声音
								playRecord(ConstantParams.audioPath+ logInfo.getAudioList().get(0).getPath());
								// ad is this row's drawable, captured when the row was bound, so
								// the animation follows the row that was tapped.
								ad.start();
								currentPlaying = position;

								currentAnimation = ad;
							}else{
								Toast.makeText(getActivity(), "录音下载中...", Toast.LENGTH_SHORT).show();
								downloadAudio(logInfo.getAudioList().get(0).getPath(),logInfo.getAudioList().get(0).getReceipt(),DemoApplication.getInstance().deviceId);
							}
						}
					});
				} else {
					remotemonitor_title.setText(time + "  手表定位");
					if (logInfo.getT() != null) {
						if (logInfo.getT().contains("紧急定位")) {
							remotemonitor_title.setText(time + "  紧急定位");
						}
					}
				}
				break;
			case 1:
				rootview = LayoutInflater.from(getActivity()).inflate(R.layout.remotemonitor_date_item, null);
				remotemonitor_tv_date = (TextView) rootview.findViewById(R.id.remotemonitor_tv_date);
				remotemonitor_tv_date.setText(logInfo.getDate());
				break;
			}
			return rootview;

		}
		public void setBoxVisible(boolean showBox){
			this.showBox=showBox;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// The dateOnly value, 0 or 1, doubles as the view type, matching the count of 2.
			return getItem(position).getDateOnly();
		}
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType==1;
		}
	}

	class RecordInfo {
		int position;
		AnimationDrawable animPlay;
		public RecordInfo(int position,AnimationDrawable ad) {
			super();
			this.position = position;
			this.animPlay = ad;
		}
	}

	/**
	 * Drawable of the row playing now, used to stop its animation from the click, completion and
	 * pause paths.
	 */
	AnimationDrawable currentAnimation;

	/**
	 * Monitor shared by the load worker, which waits on it, and the geocode callback, which
	 * notifies it.
	 */
	private Object locker = new Object();

	/**
	 * 初始化地理信息解析类
	 */
	private void initGeocodeSearch(){
		// Created once and reused; results come back to this fragment's onRegeocodeSearched.
		if (geocoderSearch == null) {
			geocoderSearch = new GeocodeSearch(getActivity());
			geocoderSearch.setOnGeocodeSearchListener(FragmentRemoteCare.this);
		}
	}


	/** 初始化地图定位 */
	public void initLocation(GeocodeSearch geocoderSearch,double latitude,double longitude) {
		this.geocoderSearch = geocoderSearch;
		LatLonPoint latLonPoint = new LatLonPoint(latitude,longitude);
		getAddress(latLonPoint);
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		// Recorded before the asynchronous request so the callback can tell whether its answer is
		// for the point still being waited on.
		askedPoint = latLonPoint;
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);// 第一个参数表示点坐标，第二个参数表示范围多少米，第三个参数表示是高德坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is taken as success; any other code skips to the plain notify below.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				synchronized (locker) {
					// An answer for another point than the one waited on came after its own wait ran
					// out: index and recordToken name another record now, so it is dropped.
					LatLonPoint point = result.getRegeocodeQuery().getPoint();
					if (askedPoint == null || point.getLatitude() != askedPoint.getLatitude()
							|| point.getLongitude() != askedPoint.getLongitude()) {
						return;
					}
					Log.e("onRegeocodeSearched ", index+"  "+recordToken);
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					// The formatted address plus a near suffix is saved by tk, with single quotes
					// doubled to keep the SQL literal intact, then written into the buffered
					// record and appended to tempAddreList before the worker is woken.
					addressName = regeocodeAddress.getFormatAddress() + "附近";
					SQLiteDBHelper.getInstance(getActivity()).
					execSQL("UPDATE remote_monitor_msg_table SET address='"+addressName.replace("'", "''")+"' where tk='"+recordToken+"';"); 
					templogInfoList.get(index).getGpsList().get(0).setAddr(addressName);
					tempAddreList.add(addressName);
					locker.notify();

				}
				return;
			}
		}
		// A failed or empty answer ends the wait at once; the record is shown without an address.
		synchronized (locker) {
			locker.notify();
		}
	}
	
	private String addressName;
	private LatLonPoint askedPoint;
	
	/**
	 * 选中编辑项
	 */
	public void setDeleteEvents(final CheckBox cbCheck, final int position) {
		// Header rows keep the listener but skip restoring state; record rows take their checked
		// state from delInfo.
		if (adapter.getItem(position).getDateOnly()==0) {
			// 设置CheckBox的状态
			boolean checked = delInfo.get(adapter.getItem(position));
			cbCheck.setChecked(checked);
		}
		cbCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Counts record rows and checked record rows on every change: with three records,
				// checking the third gives 3 of 3, so the activity is told and every row, headers
				// too, is marked checked.
				int infoIndex = 0;
				int checkedIndex = 0;
				delInfo.put(adapter.getItem(position), isChecked);// 改变状态保存在map中
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.getItem(i).getDateOnly()==0) {
						infoIndex += 1;
					}
					if (delInfo.get(adapter.getItem(i))&&adapter.getItem(i).getDateOnly()==0) {
						checkedIndex += 1;
					}
				}
				Log.wtf("checkedIndex= " + checkedIndex, "infoIndex=" + infoIndex);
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

	/**
	 * 得到当前的列表中是否有信息
	 */
	public boolean hasInfo() {
		return adapter.getCount()==0 ? false : true;
	}

	/**
	 * 设置是够编辑，有CheckBox 显示
	 */
	public void setEditShow() {
		// Every row, header or record, starts unchecked and with its slide-in animation pending.
		if (adapter.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				delInfo.put(adapter.getItem(i), false);
				isAnim.put(i, false);
			}
		}
		adapter.setBoxVisible(true);	
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置不编辑，没有CheckBox 显示
	 */
	public void setEditHide() {
		isAllCheck = false;
		adapter.setBoxVisible(false);		
		adapter.notifyDataSetChanged();
		// Edit state is discarded, so the next setEditShow rebuilds it.
		cleanList();
	}

	/**
	 * 设置全选CheckBox
	 */
	public void setAllBoxCheck(boolean allBoxCheck) {
		isAllCheck = allBoxCheck;
		// Headers are marked too, so deleteInfos can remove a date header whose rows are all
		// selected.
		for (int i = 0; i < adapter.getCount(); i++) {
			delInfo.put(adapter.getItem(i), allBoxCheck);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除列表数据
	 */
	public void setDelete() {
		// Only checked record rows count; checked headers alone do not open the dialog.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getDateOnly()==0 && delInfo.get(adapter.getItem(i))) {
				hasCheck = true;
				break;
			}
		}
		if (hasCheck) {
			hasCheck = false;
			final AlertDialog_Message delDia = new AlertDialog_Message(getActivity());
			delDia.setCanceledOnTouchOutside(false);
			delDia.setTitle("删除提示");
			delDia.setMessage("您选择的信息删除后将无法恢复，确认删除吗？");
			delDia.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteInfos();
					// When nothing is left, the list is swapped for the empty prompt and the
					// activity resets its select-all control.
					if (adapter.getCount() == 0) {
						tvEmptyPrompt.setVisibility(View.VISIBLE);
						swipLayout.setVisibility(View.GONE);
						((TakeCareDaily) getActivity()).setAllCheckDefault();
					}
					delDia.dismiss();

				}
			});
			delDia.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					delDia.dismiss();
				}
			});

		} else {
			ToastUtil.show(getActivity(), "您未选择任何信息");
		}
	}

	/**
	 * 删除数据
	 */
	private void deleteInfos() {
		// Checked rows go to removeList, unchecked ones to saveList with their position.
		ArrayList<MonitorLogInfo> removeList = new ArrayList<MonitorLogInfo>();
		ArrayList<SaveDate> saveList = new ArrayList<SaveDate>();
		for (int i = 0; i < adapter.getCount(); i++) {
			boolean isChecked = delInfo.get(adapter.getItem(i));
			if (isChecked) {
				removeList.add(adapter.getItem(i));
			}else{
				saveList.add(new SaveDate(adapter.getItem(i), i));
			}
		}
		if (removeList.size() == 0) {
			ToastUtil.show(getActivity(), "没有可删除的数据！");
		}
		if (saveList.size()!=0) {
			for (int i = 0; i < saveList.size(); i++) {
				SaveDate saveDate = saveList.get(i);
				// For each kept row, every header above it is unmarked and taken off removeList,
				// so a date whose rows are partly kept keeps its header.
				for (int j = saveDate.index; j >= 0; j--) {
					if(adapter.getItem(j).getDateOnly()==1){
						delInfo.put(adapter.getItem(j), false);
						removeList.remove(adapter.getItem(j));
					}
				}
			}
		}
		
		Log.e("removeList", saveList.size()+"");
		for (int i = 0; i < removeList.size(); i++) {
			for (int j = 0; j < adapter.getCount(); j++) {
				// Rows are matched by identity; each match is deleted from the database by tk and
				// from the adapter's list.
				if(removeList.get(i)==adapter.getItem(j)){
					MonitorLogInfo monitorLogInfo = adapter.getItem(j);
					SQLiteDBHelper.getInstance(getActivity()) .execSQL("delete from remote_monitor_msg_table where tk='"+monitorLogInfo.getTk() +"';"); // 数据库
					adapter.monitorInfoList.remove(j);
				}
			}
		}
		
		// Headers left with no records are removed here, and delInfo is then rebuilt with false
		// for every remaining row.
		checkToDeleteDateTitle();
		delInfo.clear();
		if (adapter.getCount()==0) {
			;
		} else {
			for (int i = 0; i < adapter.getCount(); i++) {
				delInfo.put(adapter.getItem(i), false);
			}
		}
	
		adapter.notifyDataSetChanged();
		ToastUtil.show(getActivity(), "删除成功");
	}
  
	/**
	 * Records carry their date as headers do, so a date that occurs once among the remaining rows
	 * is a header with no records: rows header d1, header d2, record d2 leave d1 counted once and
	 * its header removed.
	 */
	private void checkToDeleteDateTitle() {
		ArrayList<String> dateOnlyList = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			String date = adapter.getItem(i).getDate();
			dateOnlyList.add(date);
		}
		Log.wtf("dateOnlyList", dateOnlyList.toString());
		for (int i = 0; i < dateOnlyList.size(); i++) {
			int sameDate = 0;
			for (int j = 0; j < dateOnlyList.size(); j++) {
				if (dateOnlyList.get(i).equals(dateOnlyList.get(j))) {
					sameDate++;
				}
			}
			if (sameDate==1) {
				Log.wtf("removeDate", dateOnlyList.get(i));
				for (int j = 0; j < adapter.getCount(); j++) {
					if(adapter.getItem(j).getDate().equals(dateOnlyList.get(i))){
						adapter.monitorInfoList.remove(j);
					}
				}
			}
		}
	}

	/**
	 * 清空编辑状态的数据
	 */
	public void cleanList() {
		// Both maps are emptied; setEditShow fills them again for the current rows.
		delInfo.clear();
		isAnim.clear();
	}

	private void downloadAudio(String path, String receipt,String deviceId) {
		// The download reports to mHandler, whose message redraws the list.
		DownloadAudioRunnable downloadAudioRunnable = new DownloadAudioRunnable(mHandler, getActivity());// handler
		// The runnable gets mHandler, which handles its message 8 by redrawing the list.
		downloadAudioRunnable.setFileid(path);
		downloadAudioRunnable.setReceipt(receipt);
		downloadAudioRunnable.setDeviceid(deviceId);
		EventHandlingPoolUtils.newInstance().newQueue().execute(downloadAudioRunnable);
	}

	/**
	 * 
	 * 说明:监听lisview的滚动事件
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:// 滑动
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:// 停止
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 触摸滚屏
			break;
		}
	}

	/**
	 * Releases the shared player rather than pausing it, so a stopped recording restarts from the
	 * beginning.
	 */
	private void stopRecord() {
		AudioUtils audio = AudioUtils.newIntance();
		audio.MediaplayerRelease();
	}

	/**
	 * A kept row and its position in the adapter, used to find the headers above it.
	 */
	class SaveDate{
		MonitorLogInfo monitorInfo;
		int index;
		public SaveDate(MonitorLogInfo monitorInfo, int index) {
			super();
			this.monitorInfo = monitorInfo;
			this.index = index;
		}
	}

	/**
	 * 开始播放录音
	 * @param path
	 */
	private void playRecord(String path) {
		AudioUtils audio = AudioUtils.newIntance();
		audio.playAudio(path);
		Log.e("当前URL", path);
		// On completion the playing marker is cleared and the row's animation returns to its still
		// frame before the list is redrawn.
		AudioUtils.mediaplayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				currentPlaying = -1;

				currentAnimation.stop();
				currentAnimation.selectDrawable(2);
				adapter.notifyDataSetChanged();

			}
		});
	}
	@Override
	public void onPause() {
		super.onPause();
		// currentAnimation stays set after the first playback, so every later pause releases the
		// player and resets the animation, whether or not a recording is playing.
		if (currentAnimation!=null) {
			stopRecord();

			currentAnimation.stop();
			currentAnimation.selectDrawable(2);
			currentPlaying = -1;
		}
	}
	
}
