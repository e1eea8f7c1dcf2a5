/*
 * Shows a child's step count, national ranking and a line chart of daily steps, and lets the user
 * share a screenshot of the page. QueryCacheTask loads cached days from BabyRunDBManager and
 * decides which of the last seven dates still need fetching. GetRunStepsTask requests those dates
 * from the server, merges them into the database and into the shared totDatesList/totRunInfoMap
 * pair, then posts to mHandler. The handler redraws the text and chart on the main looper. Both
 * tasks talk to the UI only through Message codes, never through onPostExecute.
 */
package com.example.secondbracelet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belratro.db.BabyRunDBManager;
import com.ralvavia.view.DeviceSize;
import com.ralvavia.view.LineChart;
import com.ralvavia.view.ReboundHorizontalScrollView;
import com.custom.util.BabySteps;
import com.custom.util.ConvertUtil;
import com.custom.util.HttpUtils;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back arrow, the share toggle and the four share targets,
 * and as the PlatformActionListener that receives share results.
 */
public class BabyRunnerActivity extends Activity implements View.OnClickListener,PlatformActionListener{
	
	private TextView tvRunSteps,tvShowResult,tvEmptyData;
	private Button ibRunShare;
	private View shareGroup;
	/**
	 * Filled in onStart and used by getScreenImg to crop; they stay zero until onStart has run.
	 */
	private int mScreenHeight;
	private int mScreenWidth;
	private int mStatusBarHeight;
	/**
	 * Set while the share bar's one-second scale animation runs, so repeated taps are ignored
	 * until it finishes.
	 */
	private boolean isAnim;
	private IWXAPI mWxApi;
	private ProgressDialog mProgressDialog;
	private ReboundHorizontalScrollView hScroll;
	private LineChart mLineChart;
	// 从服务器获取数据返回的网络状态
	private static final int NET_STATE_OK = 200;
	/**
	 * Matched in getSteps against CSSResult.getStatus(); any other status takes the generic
	 * failure branch.
	 */
	private static final int NET_STATE_OFFLINE = -1;

	// 微信
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	//截图
	private String SavePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/bangbangbear/ScreenImage"; 
	/**
	 * One fixed file that each screenshot overwrites; showShare always attaches whatever is
	 * currently stored here.
	 */
	private String filepath=SavePath+"/screen"+".jpg";
	
	// 更新UI的标志
	private static final int MSG_TOAST_MSG = 0x00;
	/**
	 * Values for Message.what; MSG_UPDATE_UI carries steps in arg1, rank in arg2 and a source tag
	 * in obj.
	 */
	private static final int MSG_UPDATE_UI = 0x01;
	/** mainLooper */
	@SuppressLint("HandlerLeak") 
	Handler mHandler = new Handler() {

		// Runs on the main looper, so UI work requested by the background tasks and share
		// callbacks lands here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TOAST_MSG:
				// Any toast ends a load, so the progress dialog opened by QueryCacheTask is closed
				// first.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				String message = (String) msg.obj;
				ToastUtil.show(BabyRunnerActivity.this, message);
				break;
			case MSG_UPDATE_UI:
				// The first successful update swaps the empty-data label for the chart.
				if(tvEmptyData.getVisibility() != View.GONE){
					tvEmptyData.setVisibility(View.GONE);
				}
				if(hScroll.getVisibility() != View.VISIBLE ){
					hScroll.setVisibility(View.VISIBLE);
				}
				int steps = msg.arg1;
				int rank = msg.arg2;
				// "Local_Data" comes from the cache and "Net_Data" from the server; only the
				// server result closes the dialog and trims old days.
				String type = (String)msg.obj;
				if(type.equals("Net_Data")){
					ToastUtil.show(BabyRunnerActivity.this,"数据更新成功");
					mProgressDialog.dismiss();
					// Only the oldest entry is dropped per message, e.g. 91 stored days become 90,
					// but 93 stay at 92 until the next update.
					if(totDatesList.size() > 90){//如果数据库里保存的数据大于90天开始删除最久远的那天的数据
						String date1st = totDatesList.get(0);
						BabyRunDBManager db = BabyRunDBManager.getInstance(BabyRunnerActivity.this);
						db.delete(DemoApplication.getInstance().deviceId, totRunInfoMap.get(date1st));
						totDatesList.remove(0);
						totRunInfoMap.remove(date1st);
					}
					for(int i = 0;i<totDatesList.size();i++){
						BabySteps daySteps = totRunInfoMap.get(totDatesList.get(i));
					}
					
				}
				tvRunSteps.setText(String.valueOf(steps));
				// The rank becomes highlighted text, e.g. rank 85 gives "85%" in 18dp bold between
				// the two plain phrases.
				tvShowResult.setText(getSpanString("您家宝贝已打败全国",rank+"%","的小伙伴", 18));
				updateChart();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_runner);
		//滑动关闭页面
		SlidrInterface slidrInterface = Slidr.attach(this, 0, 0);
		slidrInterface.lock();
		//初始化一键分享平台
		//新浪，微信初始化
		ShareSDK.initSDK(this);
		// Passed as developer info for the WechatMoments platform before any share is started.
		HashMap<String, Object> map=new HashMap<String, Object>();  
		map.put("BypassApproval", true);  
		//跳过朋友圈的频率限制  
		ShareSDK.setPlatformDevInfo("WechatMoments", map);  
		// 初始化标题栏
		initTitleBar();
		// 初始化微信分享API
		initShare();
		// 初始化进度Dialog
		mProgressDialog = new ProgressDialog(this);
		// 初始化主体内容View
		tvRunSteps = (TextView)findViewById(R.id.tv_run_steps);
		tvShowResult = (TextView) findViewById(R.id.tv_show_run_result);
		ibRunShare = (Button) findViewById(R.id.btn_run_share);
		shareGroup = findViewById(R.id.ll_share_group);
		//宝宝运动图表组件初始化
		hScroll = (ReboundHorizontalScrollView)findViewById(R.id.hScrollView);
		mLineChart = (LineChart)findViewById(R.id.lineChart);
		tvEmptyData = (TextView)findViewById(R.id.tv_empty_data);
		//添加监听器
		ibRunShare.setOnClickListener(this);
		findViewById(R.id.share_wechat_moments).setOnClickListener(this);
		findViewById(R.id.share_sina_weibo).setOnClickListener(this);
		findViewById(R.id.share_renren).setOnClickListener(this);
		findViewById(R.id.share_douban).setOnClickListener(this);
		
		mLineChart.setDrawDotLine(true); // 设置为false，则不画圆点之间的连线
		mLineChart.setShowPopup(1);// 显示每个点的值
		// The share bar starts as GONE, so the first tap on the share button takes the show branch
		// of showShareGroup.
		shareGroup.setVisibility(View.GONE);
		// mProgressDialog must already exist here because the task's constructor configures and
		// shows it.
		queryCacheTask = new QueryCacheTask();
		queryCacheTask.execute();
	}

	private void initShare() {
		// mWxApi is used only to check that WeChat is installed and supports the API before
		// sharing to Moments.
		mWxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
		mWxApi.registerApp(WECHAT_APP_ID);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Captured here rather than in onCreate; getScreenImg depends on these values for its crop
		// rectangle.
		DeviceSize deviceSize = new DeviceSize(this);
		mScreenHeight = deviceSize.getDeviceHeight();
		mScreenWidth = deviceSize.getDeviceWidth();
		mStatusBarHeight = deviceSize.getStatusBarHeight();
		// The pivot sits near the horizontal middle and on the top edge, so the bar grows downward
		// from its top when scaled.
		ViewHelper.setPivotX(shareGroup, (float)mScreenWidth/2.1f);
		ViewHelper.setPivotY(shareGroup, 0);
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		View viewTitle = findViewById(R.id.title_babyrunner);
		TextView tvTitle = (TextView) viewTitle
				.findViewById(R.id.titlebar_title);
		ImageView ivBack = (ImageView) viewTitle
				.findViewById(R.id.titlebar_back);
		tvTitle.setText("运动计步");
		ivBack.setImageResource(R.drawable.icon_back);
		ivBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_run_share:
			showShareGroup();//点击分享工具条出现和隐藏动画
			break;
		case R.id.share_wechat_moments:
			shareToWechatMoments();
			break;
		case R.id.share_sina_weibo:
			shareToSinaWeibo();
			break;
		case R.id.share_renren:
			shareToRenren();
			break;
		case R.id.share_douban:
			shareToDouban();
			break;
		case R.id.titlebar_back:
			finish();
			break;
		}
	}
	/**
	 * scaleY:0-1 -> 1 -> 0
	 */
	private void showShareGroup() {
		// Only the VISIBLE and GONE states are handled, and each branch clears isAnim after the
		// 1000 ms animation time.
		if (!isAnim) {
			int visible = shareGroup.getVisibility();
			isAnim = true;
			// Scales both axes to 0. The view becomes GONE only after the delay, so the shrink
			// stays visible.
			if (visible == View.VISIBLE) {// will hid share tools
				ObjectAnimator animatorX = ObjectAnimator.ofFloat(shareGroup,
						"scaleX", 1f, 0F, 0f).setDuration(1000);
				animatorX.start();
				ObjectAnimator animatorY = ObjectAnimator.ofFloat(shareGroup,
						"scaleY", 1f, 0F, 0f).setDuration(1000);
				animatorY.start();
				shareGroup.postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								shareGroup.setVisibility(View.GONE);
								isAnim = false;
							}
						});

					}
				}, 1000);
			} else if (visible == View.GONE) {// will show share tools
				// The screenshot is taken before the bar becomes visible, so the saved image does
				// not include the share buttons.
				getScreenImg();
				shareGroup.setVisibility(View.VISIBLE);
				ObjectAnimator animatorX = ObjectAnimator.ofFloat(shareGroup,
						"scaleX", 0f, 1F, 1f).setDuration(1000);
				animatorX.start();
				ObjectAnimator animatorY = ObjectAnimator.ofFloat(shareGroup,
						"scaleY", 0f, 1f, 1f).setDuration(1000);
				animatorY.start();
				shareGroup.postDelayed(new Runnable() {
					public void run() {
						isAnim = false;
					}
				}, 1000);
			}
		}
	}
	/**
	 * 朋友圈
	 */
	private void shareToWechatMoments() {
		// Both checks must pass; otherwise a toast asks the user to install WeChat and nothing is
		// shared.
		boolean isSupport = mWxApi.isWXAppInstalled()
				&& mWxApi.isWXAppSupportAPI();
		if (isSupport) {
			showShare(true, WechatMoments.NAME);
		}else{
			ToastUtil.show(this, "请确认您的手机中已安装了微信");
		}
	}
	
	/**
	 * 新浪微博
	 */
	private void shareToSinaWeibo(){
		showShare(false, SinaWeibo.NAME);
	}
	
	/**
	 * 人人
	 */
	private void shareToRenren(){
		showShare(false, Renren.NAME);
	}
	
	/**
	 * 豆瓣网
	 */
	private void shareToDouban(){
		showShare(false, Douban.NAME);
	}
	
	/**
	 * 分享功能执行
	 * @param silent
	 * @param platform
	 */
	private void showShare(boolean silent, String platform) {
		 // Builds a one-key share with the last screenshot, fixed text and site name, and reports
		 // results back to this activity's PlatformActionListener methods.
		 OnekeyShare oks = new OnekeyShare();
	        // 分享时Notification的图标和文字
	        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
	         //标题的网络链接，仅在Wechat、Wechat朋友圈等网页分享中使用  
	        oks.setTitleUrl("http://www.vendor.example/");
	        oks.setImagePath(filepath);
	        oks.setComment(getResources().getString(R.string.share));
	        // site是分享此内容的网站名称，仅在 Renren网页使用
	        oks.setSite(getResources().getString(R.string.app_name));
	        oks.setText("宝贝带上示例儿童手表，再也不用担心孩子走丢了。了解示例儿童手表请访问 http://www.vendor.example");
	        // Only the Moments path passes true; the three other targets pass false.
	        oks.setSilent(silent);
	        oks.setCallback(this);
	 
	        // The target platform is set only when a name is given.
	        if(platform != null) {
	                oks.setPlatform(platform);
	        }
	        // 令编辑页面显示为Dialog模式
	        oks.setDialogMode();

	        // 启动分享
	        oks.show(getBaseContext());
	}
	/**
	 * 实现微信分享截图
	 */
	private void getScreenImg(){
		try {  
		       
            // Reads the window's drawing cache, drops the status-bar strip, writes the result to
            // filepath, and then recycles both bitmaps.
            View decorview = this.getWindow().getDecorView();  
   
            decorview.setDrawingCacheEnabled(true);  
                        
            Bitmap screenBmp = decorview.getDrawingCache();  
                    
            // The crop starts below the status bar, e.g. a 1920-pixel screen with a 75-pixel bar
            // keeps rows 75 through 1919, 1845 rows in all.
            Bitmap croppedBmp = Bitmap.createBitmap(screenBmp, 0, mStatusBarHeight, mScreenWidth,  
                    mScreenHeight-mStatusBarHeight, null, true); 
            ToastUtil.show(BabyRunnerActivity.this, "截图成功");
            	try {
            		File path = new File(SavePath);
            		File file = new File(filepath);    
            		// Creates the folder and the file when they are missing; an I/O failure is
            		// only printed and does not stop the recycling below.
            		if (!path.exists()) {
                        path.mkdirs();
                    }  
            		if (!file.exists()) { 
            			file.createNewFile();
            		}    
            		FileOutputStream fos = new FileOutputStream(file);
            		if (null != fos) {  
            			croppedBmp.compress(Bitmap.CompressFormat.PNG, 90, fos);  
            			fos.flush();  
            			fos.close();  
            		}  
            	} catch (Exception e) {  
            		e.printStackTrace();  
            	} 
              
            
            // Both bitmaps are recycled only if both are still live, after the file write has
            // finished with croppedBmp.
            if(screenBmp != null && croppedBmp != null && !screenBmp.isRecycled() && !croppedBmp.isRecycled()){  
                screenBmp.recycle();  
                croppedBmp.recycle();  
            }  
  
            System.gc();  
  
		} catch (OutOfMemoryError e) {  
		            // Out-of-memory while copying the bitmap is logged, and no file is written for
		            // that attempt.
		            Log.e("HistoryShare", "decode bitmap failed: " + e.getMessage());  
		} 

	}
	
	@Override
	public void onCancel(Platform plat, int action) {
		Log.e("onCancel", "plat:"+plat.getName()+"---action:"+action);
		// Moments results produce no toast. The other platforms route their toast through
		// mHandler, so it is shown on the main looper.
		if(!plat.getName().equals(WechatMoments.NAME)){
			Message msg = Message.obtain(mHandler, MSG_TOAST_MSG);
			msg.obj = getString(R.string.share_canceled);
			msg.sendToTarget();
		}
	}
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Log.e("onComplete", "plat:"+plat.getName()+"---action:"+action+"----res:"+res.toString());
		if(!plat.getName().equals(WechatMoments.NAME)){
			Message msg = Message.obtain(mHandler, MSG_TOAST_MSG);
			msg.obj = getString(R.string.share_completed);
			msg.sendToTarget();
		}
	}
	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Log.e("onError", "plat:"+plat.getName()+"---action:"+action+"---Throwable:"+t);
		if(!plat.getName().equals(WechatMoments.NAME)){
			Message msg = Message.obtain(mHandler, MSG_TOAST_MSG);
			msg.obj = getString(R.string.share_failed);
			msg.sendToTarget();
		}
	}
	/**
	 * Plain lexicographic ordering reduced to -1, 0 or 1. Dates sort chronologically only if their
	 * text format sorts that way.
	 */
	class MyComparator implements Comparator<String>{

		@Override
		public int compare(String first,String second) {
			int ret = first.compareTo(second);
			if (ret > 0) {
				return 1;
			} else if (ret < 0) {
				return -1;
			} else {
				return 0;
			}
		}
		
	}
	
	/**
	 * Date keys in display order; each one must have a matching entry in totRunInfoMap. Both tasks
	 * and the handler read and change this pair.
	 */
	public ArrayList<String> totDatesList = new ArrayList<String>();
	public HashMap<String,BabySteps> totRunInfoMap = new HashMap<String,BabySteps>();
	
	/**
	 * Turns the stored days into x-axis labels and one series of step counts, in totDatesList
	 * order. With no dates, the chart is left unchanged.
	 */
	private void updateChart() {
		if(totDatesList.size() == 0){
			return;
		}
		ArrayList<String> bottomTextList = new ArrayList<String>();
		ArrayList<Integer> infoList = new ArrayList<Integer>(); 
		int listSize = totDatesList.size();
		int i = 0;
		boolean needCheak = false;
		for(i = 0;i<listSize;i++){
			String dateKey = totDatesList.get(i);
			BabySteps babySteps = totRunInfoMap.get(dateKey);
			String date = babySteps.getDate();
			int steps = babySteps.getSteps();
			String subDate = null;
			// Labels drop the first five characters, e.g. a ten-character date keeps its last
			// five. Dates of five characters or fewer are kept whole and switch on the duplicate
			// check below.
			if(date.length() > 5){
				subDate = date.substring(5,date.length());
			}else{
				subDate = date;
				needCheak = true;
			}
			bottomTextList.add(subDate);
			infoList.add(steps);
		}
		//开始检查是否有重复的数据
		
		if(needCheak){
			boolean isRemove = false;
			int i_remove = -1;
			// When label i equals a later label, entry i is removed from both lists and its record
			// is deleted from the database. Scanning then resumes at the same index, because the
			// next label has moved into it; i advances only when nothing was removed.
			for(i = 0;i<bottomTextList.size();){
				for(int j = i+1;j<bottomTextList.size();j++){
					String date_i = bottomTextList.get(i);
					String date_j = bottomTextList.get(j);
					if(date_i.equals(date_j)){
						bottomTextList.remove(i);
						infoList.remove(i);
						isRemove = true;
						i_remove = i;
						BabyRunDBManager db = BabyRunDBManager.getInstance(BabyRunnerActivity.this);
						db.delete(DemoApplication.getInstance().deviceId, totRunInfoMap.get(date_i));
					}
				}
				if(isRemove){
					i = i_remove;
					isRemove = false;
				}else{
					i++;
				}
			}
		}
		// The chart takes a list of series; this page draws exactly one.
		ArrayList<ArrayList<Integer>> infoLists = new ArrayList<ArrayList<Integer>>();
		infoLists.add(infoList);
		mLineChart.setBottomTextList(bottomTextList);// 底部底部文字说明
		mLineChart.setDataList(infoLists,hScroll); // 数据
	}
	/**
	 * Kept so onDestroy can cancel the local query.
	 */
	private QueryCacheTask queryCacheTask;
	/**
	 * 查询本地数据的异步任务
	 *
	 */
	class QueryCacheTask extends AsyncTask<Void, Void, ArrayList<BabySteps>> {

		private String currDeviceId;

		/**
		 * The constructor runs on the thread that creates the task, here in onCreate, so showing
		 * the dialog from it is allowed.
		 */
		public QueryCacheTask() {
			currDeviceId = DemoApplication.getInstance().deviceId;
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("数据加载中....");
			mProgressDialog.show();
		}

		@Override
		protected ArrayList<BabySteps> doInBackground(Void... params) {
			BabyRunDBManager db = BabyRunDBManager.getInstance(BabyRunnerActivity.this);
			ArrayList<BabySteps> query = db.query(currDeviceId);
			checkQueryCache(query);
			return query;
		}

		@Override
		protected void onPostExecute(ArrayList<BabySteps> result) {

		}

		private void checkQueryCache(ArrayList<BabySteps> result) {
			// Index 0 is today and each later index is one day earlier; these are the dates that
			// may still need a server request.
			ArrayList<String> get7DatesList = get7DatesList();
			if (result.size() != 0) {
				int size = result.size();
				BabySteps babySteps = null;// 这个是最后一个对象
				// Cached records are appended in the order the query returns them, and the last
				// one supplies the headline steps and rank.
				for (int i = 0; i < size; i++) {
					BabySteps bs = result.get(i);
					if (i == size - 1) {// 如果是最后一个数据
						babySteps = bs;
					}
					String date = bs.getDate();
					totDatesList.add(date);
					totRunInfoMap.put(date, bs);
				}
				// The dialog stays open after the local data is shown; the server result or an
				// error toast closes it.
				Message msg = Message.obtain(mHandler, MSG_UPDATE_UI);
				msg.arg1 = babySteps.getSteps();
				msg.arg2 = babySteps.getRank();
				msg.obj = "Local_Data";
				msg.sendToTarget();
				//是否有必要从网络获取数据
				for (int i = 1; i < get7DatesList.size();) {
					String checkDate = get7DatesList.get(i);
					BabyRunDBManager db = BabyRunDBManager.getInstance(BabyRunnerActivity.this);
					int checkResult = db.checkSqlDate(currDeviceId, checkDate);
					if (checkResult == 1) {// 如果有
						get7DatesList.remove(checkDate);// 移除改时间查询
						i = 1;
					} else {// 如果获取数据失败，说明数据还没更新，或者本地数据库不存在这个数据
						i++;
					}
				}
				new GetRunStepsTask(get7DatesList).execute();
			} else {
				// An empty cache requests all seven dates.
				new GetRunStepsTask(get7DatesList).execute();
			}
		}
	}
	/**
	 * 从服务器获取宝宝运动数据的异步任务
	 *
	 */
	class GetRunStepsTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
		private String deviceId;
		/**
		 * Private copy of the requested dates; its order sets the meaning of index 0 in getSteps.
		 */
		private ArrayList<String> onlineDatesList = new ArrayList<String>();
		private String currentDates;
		private HashMap<String,Integer> currentGetSteps;
		public GetRunStepsTask(ArrayList<String> datesList){
			deviceId = DemoApplication.getInstance().deviceId;
			onlineDatesList.addAll(datesList);
			// Dates are sent as one comma-joined string.
			currentDates = getStringDates(datesList);
			Log.e("GetRunStepsTask"+onlineDatesList.size(), currentDates);
		}
		@Override
		protected CSSResult<Integer, String> doInBackground(String... params) {
			CSSResult<Integer, String> result = null;
			// Without a device id, no request is made and getSteps is not called.
			if (deviceId != null && !"".equals(deviceId)) {
				HttpUtils util = HttpUtils.newInstance(getBaseContext());
				result = util.getStepStateNew(deviceId, currentDates);
			} else {
				return null;
			}
			getSteps(result);
			return result;
		}

		/**
		 * Reads the server result and merges it into the database and the shared lists, then
		 * reports through mHandler. A null result only closes the progress dialog.
		 */
		private void getSteps(CSSResult<Integer, String> result) {
			if (result == null) {
				mProgressDialog.dismiss();
				return;
			}
			Log.e("onPostExecute >>" + "getStatus:" + String.valueOf(result.getStatus()), "onPostExecute >>" + "getResp:" + result.getResp());
			int status = result.getStatus();
			Message msg = new Message();
			switch (status) {
			case NET_STATE_OFFLINE:// 网络异常
				msg.what = MSG_TOAST_MSG;
				msg.obj = "请检查网络连接";
				mHandler.sendMessage(msg);
				break;
			case NET_STATE_OK:// 数据正常
				try {
					String resp = result.getResp();
					JSONObject jsonObj = new JSONObject(resp);
					// A response with a "state" key is an error report: 1, 2 and 3 each map to a
					// toast, and no steps are read.
					if (jsonObj.has("state")) {// 包含有state
						int state = jsonObj.optInt("state");
						msg.what = MSG_TOAST_MSG;
						if (state == 1) {// The Date of Query Is Abnormal
							msg.obj = "查询的日期异常";
						} else if (state == 2) {// The Device Is Not Binded
							msg.obj = "设备未绑定";
						} else if (state == 3) {// The Current Step Is Zero
							msg.obj = "当前步数为0";
						}
						mHandler.sendMessage(msg);
						break;
					}
					 currentGetSteps = new HashMap<String,Integer>();
					// "ratio" is the national rank percentage and "saved_steps" maps each
					// requested date to its count.
					int rank = jsonObj.optInt("ratio");
					long ts = jsonObj.optLong("ts");
					JSONObject savedSteps = jsonObj.getJSONObject("saved_steps");
					int size = onlineDatesList.size();
					int steps = 0;
					 // The server timestamp is in seconds; multiplying by 1000 gives the
					 // milliseconds convertToHistory expects, and the result is the date the
					 // headline record is stored under.
					 String date = ConvertUtil.convertToHistory(ts * 1000);
					// Every requested date must be present in saved_steps, or getInt throws and
					// the whole update is abandoned with the failure message. Index 0 is today, so
					// its value becomes the headline step count.
					for(int i = 0;i<size;i++){
						int step = savedSteps.getInt(onlineDatesList.get(i));
						currentGetSteps.put(onlineDatesList.get(i),step);
						if(i == 0){
							steps = step;
						}
					}
					// A rank of -1 makes both the headline steps and the rank 0.
					if(rank == -1){
						steps = 0;
						rank = 0;
					}
					BabySteps bs = new BabySteps(date, steps, rank,0);
					// If the server day matches the newest cached day, an identical count and rank
					// only produce a toast with no write. Otherwise that record is updated in
					// place; a new day is appended and inserted.
					if(totDatesList.size() != 0 && date.equals(totDatesList.get(totDatesList.size()-1))){
						BabySteps lastBabySteps = totRunInfoMap.get(totDatesList.get(totDatesList.size()-1));
						if(steps == lastBabySteps.getSteps() && rank == lastBabySteps.getRank()){
							msg.what = MSG_TOAST_MSG;
							msg.obj = "当前已是最新数据";
							mHandler.sendMessage(msg);
							break;
						}
						BabyRunDBManager db = BabyRunDBManager.getInstance(BabyRunnerActivity.this);
						db.update(DemoApplication.getInstance().deviceId, bs, true);
						totRunInfoMap.put(bs.getDate(), bs);
					}else{
						totDatesList.add(bs.getDate());
						totRunInfoMap.put(bs.getDate(), bs);
						BabyRunDBManager db = BabyRunDBManager.getInstance(BabyRunnerActivity.this);
						db.insert(DemoApplication.getInstance().deviceId, bs);// 更新最新时间数据
					}
					// Every date after index 0 is written as a history record with rank 0 and a
					// final argument of 1.
					if(onlineDatesList.size() > 1){
						int datesSize = onlineDatesList.size();
						for(int i = 0;i<datesSize;i++){
							if(i > 0){
								String onlineDate = onlineDatesList.get(i);//从网络获得的日期
								int onlineStep = currentGetSteps.get(onlineDate);//从网络获得的步数
								BabyRunDBManager db = BabyRunDBManager.getInstance(BabyRunnerActivity.this);
								// getSteps returns -1 when the database has no row for that date,
								// which decides between insert and update.
								int sqlSteps = db.getSteps(deviceId,onlineDate);//当前日期数据库保存的步数
								if(onlineStep != -1){//如果网络请求回来的数据有这个对应的步数
									BabySteps hisBabySteps = new BabySteps(onlineDate, onlineStep, 0, 1);
									if(sqlSteps == -1){//如果该天暂时还没保存任何数据
										totDatesList.add(onlineDate);
										totRunInfoMap.put(onlineDate, hisBabySteps);
										BabyRunDBManager db_his = BabyRunDBManager.getInstance(BabyRunnerActivity.this);
										db_his.insert(deviceId, hisBabySteps);
									}else{//如果该天保存过
										totRunInfoMap.put(onlineDate, hisBabySteps);
										BabyRunDBManager db_his = BabyRunDBManager.getInstance(BabyRunnerActivity.this);
										db_his.update(deviceId, hisBabySteps, false);
									}
								}else{//如果有没有这个日期的数据，步数可定为0
									BabySteps hisBabySteps = new BabySteps(onlineDate, 0, 0, 1);
									if(sqlSteps == -1){//如果该天暂时还没保存任何数据
										totDatesList.add(onlineDate);
										totRunInfoMap.put(onlineDate, hisBabySteps);
										BabyRunDBManager db_his = BabyRunDBManager.getInstance(BabyRunnerActivity.this);
										db_his.insert(deviceId, hisBabySteps);
									}else if(onlineStep > sqlSteps){
										totRunInfoMap.put(onlineDate, hisBabySteps);
										BabyRunDBManager db_his = BabyRunDBManager.getInstance(BabyRunnerActivity.this);
										db_his.update(deviceId, hisBabySteps, false);
									}
								}
							}
						}
						// New history days were appended at the end, so the list is re-sorted
						// before the chart reads it.
						Collections.sort(totDatesList, new MyComparator());
					}
					// The reported steps and rank are the headline values computed above.
					msg.what = MSG_UPDATE_UI;
					msg.arg1 = steps;
					msg.arg2 = rank;
					msg.obj = "Net_Data";
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = MSG_TOAST_MSG;
					msg.obj = "数据获取失败，请稍后重试！";
					mHandler.sendMessage(msg);
				}
				break;
			default:
				msg.what = MSG_TOAST_MSG;
				msg.obj = "数据获取失败，请稍后重试！";
				mHandler.sendMessage(msg);
				break;
			}
		}
	}private SpannableStringBuilder getSpanString(String prefix, String highlight,String suffix,int textSize) {
		// Bolds the middle part and sizes it in dp, e.g. a 9-character prefix and "85%" mark
		// characters 9 to 12.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(prefix);
		builder.append(highlight);
		builder.setSpan(new AbsoluteSizeSpan(textSize ,true), prefix.length(), prefix.length()
				+ highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), prefix
				.length() + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(suffix);
		return builder;
	}
	
	@Override
	protected void onDestroy() {
		// Pending handler messages are removed so no queued UI update runs after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		ToastUtil.cancelToast();
		// Only the local query task is cancelled; the server task is not referenced after it
		// starts.
		queryCacheTask.cancel(true);
		super.onDestroy();
	}
	/**
	 * Steps back 86,400,000 ms per index from the current time, e.g. index 3 is now minus three
	 * days, formatted by convertToHistory.
	 */
	private ArrayList<String> get7DatesList() {
		ArrayList<String> the7Dates = new ArrayList<String>();
		long timeMillis = 0;
		for (int i = 0; i < 7; i++) {
			if (i == 0) {
				timeMillis = System.currentTimeMillis();
			} else {
				timeMillis = timeMillis - 24 * 60 * 60 * 1000;
			}
			String date = ConvertUtil.convertToHistory(timeMillis);
			the7Dates.add(date);
		}
		return the7Dates;
	}
	/**
	 * Joins the dates with commas and no trailing comma, e.g. three dates give "a,b,c" and an
	 * empty list gives an empty string.
	 */
	private String getStringDates(ArrayList<String> date) {
		StringBuffer buffer = new StringBuffer();
		int length = date.size();
		for (int i = 0; i < length; i++) {
			buffer.append(date.get(i));
			if (!(i == (length - 1))) {
				buffer.append(",");
			}
		}
		return buffer.toString();
	}
}
