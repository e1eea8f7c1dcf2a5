/*
 * Shows the current device's safe zones in a list, reading rows from the local safe_zone_table
 * first and downloading from the server when none are stored or on pull-to-refresh. Downloaded
 * JSON is parsed into SafeZoneInfo items kept in dataList, which the adapter displays, and zones
 * not yet stored are inserted into the database along the way. Tapping a zone opens
 * SafeZoneMapShow to edit it, and tapping the entry after the last zone opens it to add one. A
 * RESULT_OK return clears the list and downloads again. Long-pressing a zone asks for
 * confirmation, then deletes it on the server, in the table and in the list.
 */
package com.example.secondbracelet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belratro.db.SafeZone;
import com.custom.util.HttpUtils;
import com.example.customerAlertDialog.AlertDialog_Message;
import com.example.kidproject.Adapter_SafeZoneList;
import com.example.kidproject.R;
import com.example.kidproject.SafeZoneMapShow;
import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全区域列表
 */
public class SafeZoneList extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Request code for the SafeZoneMapShow screen started in onItemClick.
	 */
	private final int UPDATE_OR_ADD = 100;
	/**
	 * Backs the adapter. It is filled by getFromDatabase or parseJSON, and its indices match list
	 * positions, so a click at a position equal to its size means the add entry.
	 */
	private ArrayList<SafeZoneInfo> dataList = new ArrayList<SafeZoneInfo>();
	private ListView mListView;
	private Adapter_SafeZoneList adapter;
	private SwipeRefreshLayout refresh;
	/**
	 * Created in initSafeZone and bound to the current device id; every database helper here calls
	 * build() on it, so it must exist before getDatabase runs.
	 */
	private SafeZone.Builder builder;// 数据库操作
	/**
	 * Replaced on each showProDialog call; both AsyncTasks dismiss it when they finish.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_new_safezone_list);
		Slidr.attach(this, 0, 0);
		initTitle();
		// Must run before getDatabase below, because the database reads go through builder.
		initSafeZone();
		View layoutTitleBar = findViewById(R.id.titleBar_satfe);
		TextView title = (TextView) layoutTitleBar
				.findViewById(R.id.titlebar_title);
		title.setText(R.string.Safe_zone_title);
		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setOnItemLongClickListener(this);
		// The adapter must exist before getDatabase, which hands it the list.
		adapter = new Adapter_SafeZoneList(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		ImageView backImage = (ImageView) layoutTitleBar
				.findViewById(R.id.titlebar_back);
		backImage.setImageResource(R.drawable.icon_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SafeZoneList.this.finish();
			}
		});
		// Reads stored zones; when the table has none for this device, a download is started.
		getDatabase();
		if (dataList.size() == 0) {
			new DownLoadDataAsyncTask().execute(new String[0]);
		}
		// Assigned after the downloads above start; their onPostExecute runs on the main thread
		// only after onCreate returns, so refresh is set when setRefreshing is called.
		refresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout);
		refresh.setColorScheme(R.color.blue_bright, R.color.green_light,
				R.color.orange_light, R.color.red_light);
		// Pull-to-refresh reloads from the server; the spinner is stopped in
		// DownLoadDataAsyncTask.onPostExecute whether or not the download worked.
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getData();
			}
		});
	}

	/**
	 * Makes the title bar's back arrow visible and closes the screen when it is clicked.
	 */
	private void initTitle() {
		ImageView leftImage = (ImageView) findViewById(R.id.titlebar_back);
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 从数据库中获取数据，如果没有数据就从服务器获取数据
	 * 
	 */
	private void getDatabase() {
		// Clears dataList and refills it with this device's rows. If it stays empty, the
		// download's result replaces the list later.
		this.getFromDatabase();
		if (dataList.size() == 0) {
			getData();
		}
		Log.e("从数据库中获取的条数", dataList.size() + " ");
		Log.e("toString", dataList.toString());
		adapter.setData(dataList);
		adapter.notifyDataSetChanged();
	}

	// 从服务器下载安全区域数据
	public void getData() {
		// Asynchronous; the list is replaced only when onPostExecute gets a non-null response.
		new DownLoadDataAsyncTask().execute(new String[0]);
	}

	// 从服务器中获取数据
	private CSSResult<Integer, String> getFromService() {
		// Called only from DownLoadDataAsyncTask.doInBackground, so the request runs off the main
		// thread for the current device id.
		CSSResult<Integer, String> safeZone = HttpUtils.newInstance(this)
				.getSafeZone(DemoApplication.getInstance().deviceId);
		Log.e("从服务器中获取最新的数据",
				safeZone.getResp() + "" + safeZone.getStatus());
		return safeZone;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, SafeZoneMapShow.class);
		Log.e("当前位置", position + " ");
		// A position equal to the list size is the entry after the last zone, which adds a zone.
		// At most five zones are allowed: with 5 zones stored, a tap there only shows a toast.
		if (position == dataList.size()) {
			if (dataList.size() >= 5) {
				ToastUtil.show(this, R.string.no_more_than_5_);
				return;
			}
			intent.putExtra("STARTFROM", "ADD");
		} else {
			Log.e("安全区域半径", dataList.get(position).radius + " ");
			// Edit mode carries every field of the tapped zone to the map screen.
			intent.putExtra("STARTFROM", "EDIT");
			intent.putExtra("addr", dataList.get(position).addr);
			intent.putExtra("alias", dataList.get(position).alias);
			intent.putExtra("latitude", dataList.get(position).lat);
			intent.putExtra("longitude", dataList.get(position).lng);
			intent.putExtra("in_ts", dataList.get(position).in_ts);
			intent.putExtra("out_ts", dataList.get(position).out_ts);
			intent.putExtra("days", dataList.get(position).day);
			intent.putExtra("radius", dataList.get(position).radius);
			// This is the local row id, which stays 0 for zones built by parseJSON because only
			// getFromDatabase sets it.
			intent.putExtra("id", dataList.get(position).id);  //标记当前点击之操作项
			intent.putExtra("safezone_id", dataList.get(position).safezone_id);
			Log.e("当前点击信息", dataList.toString());
		}
		// Every zone's address and alias are sent in list order, so their indices line up with
		// ITEMINDEX.
		final ArrayList<String> addrList = new ArrayList<String>();
		final ArrayList<String> zoneNameList = new ArrayList<String>();
		for (int i = 0; i < dataList.size(); i++) {
			addrList.add(dataList.get(i).getAddr());
			zoneNameList.add(dataList.get(i).getAlias());
		}
		intent.putExtra("ITEMINDEX", position);
		intent.putStringArrayListExtra("SAFEADDRESS", addrList);
		intent.putStringArrayListExtra("zonename", zoneNameList);
		startActivityForResult(intent, UPDATE_OR_ADD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful return clears the list and downloads it again. The progress dialog shown
		// here is dismissed by DownLoadDataAsyncTask.onPostExecute.
		if (resultCode == RESULT_OK) {
			dataList.clear();
			showProDialog("更新列表...");
			getData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The add entry cannot be deleted; returning false leaves the long press unconsumed.
		if (position == dataList.size()) {
			return false;
		}
		final AlertDialog_Message message = new AlertDialog_Message(this);
		message.setTitle("警告信息");
		message.setMessage("是否删除当前安全区域");
		// Copied into a final local so the button listener can use it.
		final int pos = position;
		message.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProDialog("删除安全区域...");
				deleteData(pos);
				message.dismiss();
			}
		});
		message.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				message.dismiss();
			}
		});
		// Consumes the long press so a click is not fired as well.
		return true;
	}

	private void showProDialog(String msg) {
		// Not cancelable, so the user waits until one of the tasks dismisses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	/**
	 * Deletes one zone on the server, then, only on HTTP 200, in the local table and in dataList.
	 * id is the zone's safezone_id, and pos is its list index.
	 */
	class DeleteAsyncTask extends AsyncTask<String, Void, String> {
		int id;
		int pos;

		public DeleteAsyncTask(int id, int pos) {
			this.id = id;
			this.pos = pos;
		}

		@Override
		protected String doInBackground(String... params) {
			String data = null;
			// The request body is packed from a SafeZone that carries only this zone's id.
			HashMap<String, String> dict = new SafeZone.Builder(SafeZoneList.this,
					DemoApplication.getInstance().deviceId).id(id).build().packHashMapData(1);
			CSSResult<Integer, String> result = HttpUtils
					.newInstance(SafeZoneList.this)
					.setSafeZone(DemoApplication.getInstance().deviceId, dict);
			Log.e("删除数据", dict.toString());
			if (result.getStatus() == HttpURLConnection.HTTP_OK) {
				data = "ok";
				// Runs on the worker thread before dataList changes, because deleteFromDatabase
				// looks up the safezone_id at pos, which must still be that zone.
				deleteFromDatabase(pos);
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// data is "ok" only on HTTP 200; any other status, or a null result, shows the failure
			// toast.
			if ("ok".equals(result)) {
				// Removed only after the table delete, so pos pointed at the same zone for both.
				dataList.remove(pos);
				adapter.notifyDataSetChanged();
				ToastUtil.show(SafeZoneList.this, "删除成功");
			} else {
				ToastUtil.show(SafeZoneList.this, "删除失败");
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Fetches the zone JSON and returns it only on HTTP 200, otherwise null.
	 */
	private class DownLoadDataAsyncTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String data = null;
			CSSResult<Integer, String> fromService = getFromService();
			if (fromService.getStatus() == HttpURLConnection.HTTP_OK) {
				data = fromService.getResp();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			refresh.setRefreshing(false);
			if (result != null) {
				// Cleared before parsing because parseJSON appends. On failure the existing list
				// is left as it was.
				dataList.clear();
				parseJSON(result);
				adapter.setData(dataList);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(SafeZoneList.this, "下载数据失败,请重试!");
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Expects an object keyed by safezone id, each value holding a "p" object. For example,
	 * {"12":{"p":{"alias":"School","radius":200}}} gives a SafeZoneInfo with safezone_id 12 and
	 * radius 200. Each key must be a decimal integer string. A missing int field becomes 0, a
	 * missing coordinate becomes NaN, and a missing string becomes empty.
	 */
	public void parseJSON(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				int safezoneId = Integer.valueOf(key);
				JSONObject zone = jsonObject.optJSONObject(key);
				JSONObject fields = zone.optJSONObject("p");
				try {
					String addr = new String(fields.optString("addr")
							.getBytes(), "UTF-8");
					String alias = new String(fields.optString("alias")
							.getBytes(), "UTF-8");
					int day = fields.optInt("days");
					int in_ts = fields.optInt("in_ts");
					double lat = fields.optDouble("latitude");
					double lng = fields.optDouble("longitude");
					int out_ts = fields.optInt("out_ts");
					int radius = fields.optInt("radius");
					SafeZoneInfo info = new SafeZoneInfo();
					info.addr = addr;
					info.alias = alias;
					info.day = day;
					info.in_ts = in_ts;
					info.lat = lat;
					info.lng = lng;
					info.out_ts = out_ts;
					info.radius = radius;
					info.safezone_id = safezoneId;
					// Also stores the zone locally unless its safezoneId is already in the table.
					addToDatabase(addr, alias, day, in_ts, out_ts, lat, lng,
							radius, safezoneId, 2);
					dataList.add(info);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加数据到数据库
	 * 
	 * @param addr
	 * @param alias
	 * @param day
	 * @param in_ts
	 * @param out_ts
	 * @param lat
	 * @param lng
	 * @param radius
	 */
	private void addToDatabase(String addr, String alias, int day, int in_ts,
			int out_ts, double lat, double lng, int radius, int safezoneId, int level) {
		Log.e("加入到数据库中的数据", radius + " " + alias + " " + day + " " + in_ts
				+ " " + out_ts + " " + lat + " " + lng + " " + radius + " "
				+ safezoneId + " " + level);
		// Existing rows are skipped, not updated, so a zone already stored keeps its old field
		// values in the table.
		if (!isInDatabase(safezoneId)) {
			builder.addr(addr).alias(alias).days(day).in_ts(in_ts)
					.out_ts(out_ts).latitude(lat).longitude(lng).radius(radius)
					.id(safezoneId).safe_level(level).build().insert();
		}
	}

	/**
	 * Matches on safezoneId alone; the cursor is closed on both branches before returning.
	 */
	private boolean isInDatabase(int safezoneid) {
		boolean found = true;
		String sql = "select * from safe_zone_table where safezoneId=? ";
		String[] sqlAgs = { String.valueOf(safezoneid) };
		Cursor cursor = builder.build().selectWithRawQuery(sql, sqlAgs);
		Log.e("cursor", cursor.getCount() + " ");
		if (cursor.getCount() > 0) {
			cursor.close();
		} else {
			cursor.close();
			found = false;
		}
		return found;
	}

	/**
	 * Reads this device's rows into dataList. The columns map to fields as address to addr,
	 * section_name to alias, date_in to in_ts, date_out to out_ts and effactive_day to day.
	 */
	private void getFromDatabase() {
		dataList.clear();
		String sql = "select * from safe_zone_table where id_device=?";
		String[] sqlAgs = { DemoApplication.getInstance().deviceId };
		Cursor cursor = builder.build().selectWithRawQuery(sql, sqlAgs);
		Log.e("当前devicedID", "deviceID"
				+ DemoApplication.getInstance().deviceId + "cursor：" + cursor.getCount()
				+ " ");
		// An empty cursor leaves dataList empty, which getDatabase takes as a cue to download.
		if (cursor.moveToFirst()) {
			do {
				String addr;
				String alias;
				double lat;
				double lng;
				int in_ts;
				int out_ts;
				int day;
				int radius;
				int id;
				int safezone_id;
				int num_addr = cursor.getColumnIndex("address");
				int num_alias = cursor.getColumnIndex("section_name");
				int num_lat = cursor.getColumnIndex("latitude");
				int num_lng = cursor.getColumnIndex("longitude");
				int num_in_ts = cursor.getColumnIndex("date_in");
				int num_out_ts = cursor.getColumnIndex("date_out");
				int num_day = cursor.getColumnIndex("effactive_day");
				int num_radius = cursor.getColumnIndex("radius");
				int num_id = cursor.getColumnIndex("id");
				int num_safezoneID = cursor.getColumnIndex("safezoneId");
				// 把取得的数据放到每条当中
				addr = cursor.getString(num_addr);
				alias = cursor.getString(num_alias);
				lat = cursor.getDouble(num_lat);
				lng = cursor.getDouble(num_lng);
				in_ts = cursor.getInt(num_in_ts);
				out_ts = cursor.getInt(num_out_ts);
				day = cursor.getInt(num_day);
				radius = cursor.getInt(num_radius);
				// The local row id is set only here; zones from the server keep id 0.
				id = cursor.getInt(num_id);
				safezone_id = cursor.getInt(num_safezoneID);
				// 加值到一条数据中
				SafeZoneInfo info = new SafeZoneInfo();
				info.addr = addr;
				info.alias = alias;
				info.day = day;
				info.in_ts = in_ts;
				info.lat = lat;
				info.lng = lng;
				info.out_ts = out_ts;
				info.radius = radius;
				info.id = id;
				info.safezone_id = safezone_id;
				Log.e("加入到数据库中获取数据",
						radius + " " + alias + " " + day + " " + in_ts + " "
								+ out_ts + " " + lat + " " + lng + " " + radius
								+ " " + safezone_id + " ");
				dataList.add(info);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			cursor.close();
		}
	}

	private void deleteData(int pos) {
		// Passes the server-side safezone_id for the request and the list index for the later
		// local removals.
		new DeleteAsyncTask(dataList.get(pos).safezone_id, pos).execute(new String[0]);
	}

	private void deleteFromDatabase(final int pos) {
		final String whereClause = "safezoneId=?";
		final String[] whereArgs = { String.valueOf(dataList.get(pos).safezone_id) };
		// Removes every row whose safezoneId matches.
		builder.build().delete(whereClause, whereArgs);
	}

	/**
	 * 初始化数据库
	 */
	private void initSafeZone() {
		// Binds the builder to the device id current at creation; getFromDatabase reads that id
		// again on each call.
		builder = new SafeZone.Builder(this,
				DemoApplication.getInstance().deviceId);
	}

	/**
	 * One zone as shown in the list: id is the local row id and safezone_id is the server key.
	 * toString leaves both ids out.
	 */
	public class SafeZoneInfo {
		public int id;
		public String addr;
		public String alias;
		public int day;
		public int in_ts;
		public int out_ts;
		public double lat;
		public double lng;
		public int radius;
		public int safezone_id;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return "SafeZoneInfo [addr=" + addr + ", alias=" + alias + ", day="
					+ day + ", in_ts=" + in_ts + ", out_ts=" + out_ts
					+ ", lat=" + lat + ", lng=" + lng + ", radius=" + radius
					+ "]";
		}

		public String getAddr() {
			return addr;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public int getDay() {
			return day;
		}

		public void setDay(int day) {
			this.day = day;
		}

		public int getIn_ts() {
			return in_ts;
		}

		public void setIn_ts(int in_ts) {
			this.in_ts = in_ts;
		}

		public int getOut_ts() {
			return out_ts;
		}

		public void setOut_ts(int out_ts) {
			this.out_ts = out_ts;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public int getRadius() {
			return radius;
		}

		public void setRadius(int radius) {
			this.radius = radius;
		}

	}
}
