/*
 * Lists the offline map cities that the AMap OfflineMapManager reports as downloaded, and lets the
 * user delete each one after a confirmation dialog. onCreate creates the manager and fetches the
 * downloaded list once into downloadedCities. If the list has entries it is shown through
 * MyAdapter; if it is empty, the list is hidden and a prompt view is shown instead. Each row's
 * delete label gets its click handler from deleteOfflineMap, which removes the city through the
 * manager, drops it from the shared list and refreshes the adapter. Deleting the last city
 * switches to the prompt view. Download callbacks arrive through onDownload but do nothing.
 */
package com.example.kidproject;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.example.customerAlertDialog.AlertDialog_Message;
import com.r0adkll.slidr.Slidr;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 高德离线地图下载demo--显示目前已下载的城市列表
 */
public class Activity_DownloadMapList extends Activity implements
		OfflineMapManager.OfflineMapDownloadListener {

	private ListView mListView;
	private OfflineMapManager offline;
	/**
	 * MyAdapter reads rows from this list by index and the delete handler shrinks it, so every
	 * removal must be followed by notifyDataSetChanged.
	 */
	private List<OfflineMapCity> downloadedCities;
	private static final int DELETE_CITY = 1;
	/**
	 * Created only when the downloaded list is not empty; the delete handler reaches it only
	 * through rows this adapter has bound.
	 */
	MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_activity__download_map_list);
		Slidr.attach(this, 0, 0);
		initTitleBar();
		
		mListView = (ListView) findViewById(R.id.listView1);

		offline = new OfflineMapManager(getApplicationContext(), this);
		downloadedCities = offline.getDownloadOfflineMapCityList();
		// With nothing downloaded, no adapter is set and the list is swapped for the prompt view.
		if(downloadedCities.size()==0){
			mListView.setVisibility(View.GONE);
			View rlPrompt = findViewById(R.id.rl_nolist_prompt);
			rlPrompt.setVisibility(View.VISIBLE);
		}else{
			mAdapter = new MyAdapter();
			mListView.setAdapter(mAdapter);
			Log.wtf("下载离线地图总数", downloadedCities.size()+" ");
		}

	}

	
	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("已下载离线地图");
		ImageView title_back = (ImageView) findViewById(R.id.titlebar_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setImageResource(R.drawable.icon_back);
		title_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return downloadedCities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Returning false makes whole rows unselectable, so only the delete label inside each row
		 * reacts to taps.
		 */
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			
			// Each call inflates a fresh row rather than reusing convertView.
			View view = getLayoutInflater().inflate(
					R.layout.offlinemap_child, null);
			TextView cityName = (TextView) view.findViewById(R.id.city_name);
			TextView citySize = (TextView) view.findViewById(R.id.city_size);
			TextView delete = (TextView) view.findViewById(R.id.city_down);
			delete.setText("删除");
			if (position < downloadedCities.size()) {
				cityName.setText(downloadedCities.get(position).getCity());
				citySize.setText(getOfflineMapSize(downloadedCities.get(position)
						.getSize()));

				// The handler captures this position; after a deletion, notifyDataSetChanged
				// rebinds the rows so each label gets its new index.
				deleteOfflineMap(delete,position,DELETE_CITY);

			}
			return view;
		}

	}
	
	public void deleteOfflineMap(View view,final int position,final int removeFlag) {
		
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				final AlertDialog_Message adMsg = new AlertDialog_Message(
						Activity_DownloadMapList.this);
				adMsg.setCanceledOnTouchOutside(false);

				adMsg.setTitle("提示");
				adMsg.setMessage("确定要删除该离线地图吗？");
				adMsg.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean removed = false;
						// Removal runs only for DELETE_CITY; any other flag leaves removed false
						// and shows the failure toast.
						if (DELETE_CITY == removeFlag) {
							removed = offline.remove(downloadedCities.get(position)
									.getCity());

							if (removed == true) {
								// The local list is trimmed only after the manager reports
								// success, which keeps it in step with the manager's own list.
								downloadedCities.remove(position);
								ToastUtil.show(Activity_DownloadMapList.this,
										"删除成功");
								mAdapter.notifyDataSetChanged();
							}
						}
						if (removed == false) {
							ToastUtil.show(Activity_DownloadMapList.this,
									"删除失败");
						}
						// Same empty-state switch as in onCreate, so deleting the last city shows
						// the prompt view.
						if(downloadedCities.size()==0){
							mListView.setVisibility(View.GONE);
							View rlPrompt = findViewById(R.id.rl_nolist_prompt);
							rlPrompt.setVisibility(View.VISIBLE);
						}
						adMsg.dismiss();
					}
				});
				
				adMsg.setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						adMsg.dismiss();
					}
				});
			}
		});
	}

	@Override
	public void onDownload(int status, int completeCode, String downName) {
		
	}


	public String getOfflineMapSize(long size) {

		DecimalFormat df = new DecimalFormat("0.00");
		// Converts bytes to megabytes with two decimals: 1572864 / 1048576 = 1.5, shown as "1.50
		// MB"; 0 gives "0.00 MB".
		return df.format((float) size / (1024 * 1024)) + " MB";
	}
}
