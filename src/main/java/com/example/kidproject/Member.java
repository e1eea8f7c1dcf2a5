/*
 * Shows the family members linked to the current device in a list, marking the signed-in number
 * and the primary account. Opening the screen shows a non-cancellable progress dialog and starts
 * MyAsyncTask, which fetches the member JSON off the main thread using the device id held by the
 * application object. Back on the main thread, the result is parsed into mList together with the
 * me and primary numbers, and the adapter is told to redraw. The dialog is dismissed whether or
 * not the fetch succeeded.
 */
package com.example.kidproject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.util.HttpUtils;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;
import com.zendatro.oauth.MiscUtil;
import com.r0adkll.slidr.Slidr;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Member extends Activity {
	private ListView mListView;
	private MyAdapter myAdapter;
	private ProgressDialog mProgressDialog;

	ArrayList<MemberInfo> mList = new ArrayList<MemberInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_member);
		Slidr.attach(this, 0, 0);
		initTitle();
		initListView();
	}

	@Override
	protected void onDestroy() {
		// Closed while its window is still there: a load that ends later finds it dismissed.
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	private void initTitle() {
		View titleLayout = findViewById(R.id.titleBar_member);
		TextView title = (TextView) titleLayout
				.findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) titleLayout
				.findViewById(R.id.titlebar_back);
		title.setText(R.string.guardianship);
		back.setImageResource(R.drawable.icon_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			};
		});
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView1);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		getMember();
	}

	public void getMember() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("更新列表...");
		// The dialog cannot be cancelled, so it stays until onPostExecute (or onDestroy) dismisses
		// it.
		mProgressDialog.show();
		new MyAsyncTask().execute();
	}

	class MyAsyncTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpUtils httpUtils = HttpUtils.newInstance(Member.this);
			DemoApplication application = DemoApplication.getInstance();
			String deviceId = application.deviceId;
			CSSResult<Integer, String> cssMember = httpUtils
					.getFamilyMember(deviceId);
			// Passes on the response body only for HTTP 200. Any other status yields null, which
			// onPostExecute treats as nothing to show.
			if (cssMember.getStatus() == HttpURLConnection.HTTP_OK) {
				return cssMember.getResp();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so mList and the adapter change on the same thread the list
			// view reads them from.
			if (result != null) {
				parseJSON(result);
				myAdapter.notifyDataSetChanged();
			}
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * Expects an object whose "list" maps each phone number to a relation name, next to top-level
	 * "me" and "primary" numbers. For example, {"list":{"1001":""},"me":"1001","primary":"1002"}
	 * adds one entry. Rows are appended rather than replaced, and on malformed JSON only the stack
	 * trace is printed.
	 */
	private void parseJSON(String json) {
		Log.e("当前列表", json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject list = jsonObject.optJSONObject("list");
			if (list != null) {
				if (list != null) {
					Iterator<String> keys = list.keys();
					// me and primary are read only when list exists. optString gives "" for a
					// missing key, which matches no non-empty number.
					me = jsonObject.optString("me");
					primary = jsonObject.optString("primary");
					while (keys.hasNext()) {
						String num = keys.next();
						String who = list.optString(num);
						MemberInfo memberInfo = new MemberInfo(who, num);
						mList.add(memberInfo);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String me, primary;

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.item_member, null);
			TextView tv_relation = (TextView) view.findViewById(R.id.textView1);
			TextView tv_num = (TextView) view.findViewById(R.id.textView2);
			ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
			String num = mList.get(position).getNum();
			String who = mList.get(position).getWho();
			// An empty or missing relation is shown as the default parent label.
			if ("".equals(who) || who == null) {
				who = "家长";
			}
			// This case is tested first, because the me branch alone would otherwise catch a
			// number that is both. In the parseJSON example, 1001 has an empty relation and equals
			// only me, so its row reads 我(家长) with no manager icon.
			if (num.equals(me) && num.equals(primary)) {
				tv_relation.setText("我(" + who + ")主帐号");
				iv.setImageResource(R.drawable.manager);
			} else if (num.equals(me)) {
				tv_relation.setText("我(" + who + ")");
			} else if (num.equals(primary)) {
				tv_relation.setText("主帐号" + "(" + who + ")");
				iv.setImageResource(R.drawable.manager);
			} else {
				tv_relation.setText(who);
			}
			tv_num.setText(MiscUtil.getNumber(mList.get(position).getNum()));
			return view;
		}
	}

	class MemberInfo {

		public MemberInfo(String who, String num) {
			this.who = who;
			this.num = num;
		}

		/**
		 * 
		 * @return 关系
		 */
		public String getWho() {
			return who;
		}

		public void setWho(String who) {
			this.who = who;
		}

		/**
		 * 
		 * @return 手机号码
		 */
		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		String who;
		String num;
	}
}
