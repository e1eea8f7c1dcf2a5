/*
 * Shows a parent's reward target for a child: an award text, a target number of hearts and the
 * hearts given so far, held in str_award, hearttotal and counted. These three values are loaded
 * from per-user preferences when the view is built, replaced by the server's copy through
 * AsyService, and written back in onStop. state() classifies them as unset, in progress or
 * reached, and both the button handler and reflashUI branch on that result. The background tasks
 * post result codes to handler, which refreshes the views or rolls the counts back. Taps are
 * batched by a three-second timer before they are sent.
 */
package com.example.secondbracelet.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavia.view.FlakeView;
import com.custom.util.CheckInternetUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.example.customerAlertDialog.AlertDialog_Award;
import com.example.customerAlertDialog.AlertDialog_AwardBaby_c;
import com.example.customerAlertDialog.AlertDialog_Message;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

import net.utils.NetWorkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardNormalFragment extends Fragment implements OnClickListener {
	private View layout;
	private TextView text_r2, text_title, text_award, text_num, text_ke1,
			text_w1, text_w2;
	private Button btn_addheart;
	private ImageView img_b;
	private ProgressDialog mProgressDialog;
	private Activity activity;
	public int once_total;
	public String once_award;
	private boolean isTimerCanecl;
	private String username,str_award;
	/**
	 * hearttotal is the target and counted is the hearts given so far; they are floats because
	 * they are stored with putFloat and parsed from server doubles, but they are shown as ints.
	 */
	private float hearttotal, counted;
	/**
	 * Both grow with each tap; currentCounted holds the taps the server has not yet confirmed and
	 * is the batch size that AddH2STask sends.
	 */
	private int loc_count, currentCounted;
	private FlakeView mFlakeView;
	/**
	 * Codes returned by state(), which onClick and reflashUI switch on.
	 */
	private final int unSET = 0;
	private final int isSunC = 1;
	private final int isSisC = 2;
	/**
	 * True between onResume and onStop; reflashUI writes to the views only while it holds.
	 */
	private boolean isUIalive;
	private Timer timer;
	/**
	 * Compared with NetWorkUtil.getAPNType; -1 means no network, and any value not listed goes
	 * straight to the request.
	 */
	private static final int WIFI = 1;
	private static final int WAP = 2;
	private static final int NET = 3;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isAdded()) {
				return;// the screen was left before the answer; onStop has saved what it shows
			}
			switch (msg.what) {
			// Codes: 0 load or update done (arg1: the hearts that were sent), 1 heart sync failed,
			// 2 target update failed, 3 reset failed, 4 reset succeeded.
			case 0:// 代表正常更新 死活要更新
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				reflashUI();
				// Removes only the batch that was sent, so taps made while the request ran stay
				// queued; the load and target-update tasks send arg1 0 and leave it unchanged.
				// Example: 2 sent and 1 more tapped, so currentCounted goes from 3 to 1.
				currentCounted -= msg.arg1;
				break;
			case 1:// 代表网络出问题了 remove
				ToastUtil.show(getActivity(), getString(R.string.sync_fail));
				// Rolls back the unconfirmed taps unless that would go below zero. Example:
				// counted 5 with 2 unsent becomes 3; currentCounted is then cleared so the next
				// batch starts from zero.
				if (loc_count >= currentCounted) {
					loc_count -= currentCounted;
				}
				if (counted >= currentCounted) {
					counted -= currentCounted;
				}
				mProgressDialog.dismiss();
				reflashUI();
				currentCounted = 0;
				break;
			case 2:// 代表其中一个请求失败了 最坏打算归0
				ToastUtil.show(getActivity(), getString(R.string.sync_fail));
				mProgressDialog.dismiss();
				// With both counts zero and the award null, no branch of state() matches, so it
				// returns unSET by default and leaves the balloon image and colors as they were.
				counted=hearttotal=0; str_award=null;
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				reflashUI();
				
				break;
			case 3:// 代表清零失败
				ToastUtil.show(getActivity(), getString(R.string.sync_fail));
				mProgressDialog.dismiss();
				break;
			case 4:
				ToastUtil.show(getActivity(), getString(R.string.reset_success));
				// Zero counts with an empty award meet state()'s first branch, so the screen
				// returns to the unset layout.
				counted=hearttotal=0; str_award="";
				mProgressDialog.dismiss();
				reflashUI();
				break;
			}
		};
	};

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_award, container, false);
		initUi();
		checkInternet();
		return layout;

	}

	private void checkInternet() {
		// Retry runs this check again and opens a new dialog if the device is still offline;
		// cancel closes the whole activity.
		final CheckInternetUtils newIntance = CheckInternetUtils.newIntance();
		boolean isInternet = newIntance.cheack(getActivity());
		if (isInternet) {
			bolloonAnimation();// 气球试试
			// initUi has already shown the local preferences; this load replaces them with the
			// server's values.
			Service2Loc();
		}else{
			final AlertDialog_Message showDialog = newIntance.showDialog();
			showDialog.setPositiveButton("重试", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialog.dismiss();
					checkInternet();
				}
			});
			showDialog.setNegativeButton("取消", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialog.dismiss();
					getActivity().finish();
				}
			});
		}
		
	}

	private void initUi() {
		// Read before getSharedInfo, because the preferences file name includes the user name.
		username = FilePreferenceStoreUtil.getInstance(getActivity()).getUsername();
		FrameLayout container = (FrameLayout) layout
				.findViewById(R.id.container);

		text_r2 = (TextView) layout.findViewById(R.id.text_r);
		text_title = (TextView) layout.findViewById(R.id.text_title);
		text_award = (TextView) layout.findViewById(R.id.text_award);
		text_num = (TextView) layout.findViewById(R.id.text_num);
		text_ke1 = (TextView) layout.findViewById(R.id.text_ke);
		text_w1 = (TextView) layout.findViewById(R.id.text_w1);
		text_w2 = (TextView) layout.findViewById(R.id.text_w2);
		text_r2 = (TextView) layout.findViewById(R.id.text_r);

		btn_addheart = (Button) layout.findViewById(R.id.addheart);

		img_b = (ImageView) layout.findViewById(R.id.img_b);
		mFlakeView = new FlakeView(getActivity());
		container.addView(mFlakeView);

		btn_addheart.setOnClickListener(this);

		getSharedInfo();

	}

	@Override
	public void onResume() {
		isUIalive = true;
		mFlakeView.resume();
		super.onResume();
	}

	@Override
	public void onPause() {

		mFlakeView.pause();
		super.onPause();
	}

	@Override
	public void onStop() {
		isUIalive = false;
		setSharedInfo();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Called from outside with a new target. It does nothing unless number is nonzero and award
	 * has at least two characters; otherwise progress is reset to zero and both values are pushed
	 * through UpdateTask.
	 */
	public void addAwardAndNum(int number, String award) {
		if (number != 0 && award != null && !"".equals(award)
				&& award.length() > 1) {
			hearttotal = number;
			counted = 0;
			str_award = award;
			once_award = "";
			once_total = 0;
			Log.wtf("AddawardAndNum", "hearttotal:"+hearttotal+"counted:"+counted);
			Update2Service();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/*
	 * 气球动画
	 */
	private void bolloonAnimation() {
		mFlakeView.addFlakes(3);
	}

	/*
	 * implments ClickListener
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addheart) {
			// Unset opens the target dialog, in progress adds one heart, and reached offers a
			// reset through checktoreflash.
			switch (state()) {
			case unSET:
				m_unSET();// 未设置目标
				showmyDialog(); // 弹出窗口
				break;
			case isSunC:
				addHeartOnce();// 激励宝贝
				break;
			case isSisC:
				m_isSisC();// 目标已完成
				checktoreflash();
				break;
			}
		}
	}

	private void clearLocAndSvs() {
		ClearTask clearTask = new ClearTask();
		clearTask.execute();
	}

	private void Update2Service() {
		dialog2update();
		UpdateTask task = new UpdateTask();
		task.execute();
	}


	private void Service2Loc() {
		dialog2update();
		AsyService asyService = new AsyService();
		asyService.execute();
	}

	/**
	 * Runs on the worker thread: the award text comes from one request and the current and top
	 * counts from another, and a failure on either leaves that part unchanged. The award text is
	 * "" when the server keeps none (404) and null when the request failed.
	 */
	private String synServiceAward() {
		String awardReply = null;

		CSSResult<Integer, byte[]> cssResult = HttpUtils
				.newInstance(getActivity()).getAwardTarget(
						DemoApplication.getInstance().deviceId, "");
		if (cssResult.getStatus() == HttpURLConnection.HTTP_OK) {
			byte[] bs = cssResult.getResp();
			awardReply = new String(bs);
		} else if (cssResult.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
			awardReply = "";
		}

		CSSResult<Integer, String> bonusStat = HttpUtils
				.newInstance(getActivity()).getBonusStat(
						DemoApplication.getInstance().deviceId);

		Log.e("state:" + bonusStat.getStatus(), "re:" + bonusStat.getResp());

		if (bonusStat.getStatus() == HttpURLConnection.HTTP_OK) {
			String resp = bonusStat.getResp();

			try {
				JSONObject stat = new JSONObject(resp);
				// A missing key counts as zero; a parse error keeps whatever was set before it.
				if (stat.has("cur")) {
					counted = (float) stat.getDouble("cur");
				} else
					counted = 0;
				if (stat.has("top")) {
					hearttotal = (float) stat.getDouble("top");
				} else
					hearttotal = 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.e("s", "s:" + awardReply);

		return awardReply;
	}

	class AsyService extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			Log.wtf("AsyService", "asy");
			
			String awardReply = synServiceAward();
			// An empty reply resets the target; so does any award shorter than two characters
			// below, matching the rule in addAwardAndNum. A failed request (null) keeps the saved one.
			if (awardReply != null && !"".equals(awardReply)) {
				try {
					JSONObject json = new JSONObject(awardReply);
					if (json.has("tar")) { // 读取数据
						str_award = (String) json.get("tar");
					} else
						str_award = null;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (awardReply != null) {
				counted = 0;
				hearttotal = 0;
				str_award = null;
			}
			if (str_award == null || str_award.length()<=1) {
				counted = 0;
				hearttotal = 0;
				str_award = null;
			}
			// Code 0 is posted whether the requests succeeded or failed, so the dialog opened by
			// Service2Loc is dismissed either way.
			handler.sendEmptyMessage(0);
			return null;
		}
	}

	private void addHeart2Service() {
		// Runs on the Timer thread and uses the activity saved in onAttach. Each failure branch
		// posts code 1, which rolls back the unsent taps.
		int netType = NetWorkUtil.getAPNType(activity);
		switch (netType) {
		case AwardNormalFragment.WIFI:
			if (!NetWorkUtil.isWifiConnected(activity)) {
				handler.sendEmptyMessage(1);
				return;
			}

			break;
		case AwardNormalFragment.WAP:
			if (!NetWorkUtil.isMobileConnected(activity)) {
				handler.sendEmptyMessage(1);
				return;
			}
			break;
		case AwardNormalFragment.NET:
			if (!NetWorkUtil.isNetworkConnected(activity)) {
				handler.sendEmptyMessage(1);
				return;
			}
			break;
		case -1:// 无网络
			handler.sendEmptyMessage(1);
			return;

		}
		AddH2STask addH2STask = new AddH2STask();
		addH2STask.execute();
	}

	class AddH2STask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Sends every heart added since the last sync as one batch; on success the handler
			// takes the batch off currentCounted, which keeps the hearts added meanwhile.
			int sent = currentCounted;
			CSSResult<Integer, String> addBonus = HttpUtils
					.newInstance(getActivity()).addBonus(
							DemoApplication.getInstance().deviceId,
							sent);
			boolean succeeded = true;
			if (addBonus.getStatus() != HttpURLConnection.HTTP_OK) {
				succeeded = false;
			}
			String resp = addBonus.getResp();
			Log.e("resp", "resp:" + resp);

			int what = succeeded ? 0 : 1;
			handler.obtainMessage(what, sent, 0).sendToTarget();
			return true;
		}

	}

	/**
	 * Updates the counts and the screen at once and leaves the network call for later.
	 */
	private void addHeartOnce() {
		counted += 1;
		loc_count += 1;
		currentCounted++;
		bolloonAnimation();
		reflashUI();
		if (isTimerCanecl ) {
			timer = null;
			Log.e("btn", "isCancel");
			isTimerCanecl =false;
		} else if (!isTimerCanecl && timer != null) {
			timer.cancel();
			timer = null;
			Log.e("btn", "!isCancel && timer != null");
		}
		// Each tap cancels the pending timer and starts a new 3000 ms one, so a burst of taps
		// sends one request. Example: taps at 0 s, 1 s and 2 s give one AddH2STask at 5 s that
		// carries 3.
		timer = new Timer();
		timer.schedule(new AddHeartTask(), 3000);
	}

	class AddHeartTask extends TimerTask {

		@Override
		public void run() {
			addHeart2Service();
		}
	}

	private SharedPreferences getSharedPrefs() {
		// One preferences file per pair of user name and device id, so a change to either reads a
		// separate record.
		String key = username + "heart" + DemoApplication.getInstance().deviceId;
		return getActivity().getSharedPreferences(key,
				Context.MODE_PRIVATE);
	}

	private void getSharedInfo() {
		SharedPreferences sp = getSharedPrefs();
		hearttotal = sp.getFloat("hearttotal", 0);
		counted = sp.getFloat("counted", 0);
		// The defaults give zero counts and an empty award, which state() treats as unset.
		str_award = sp.getString("award", "");

		reflashUI();
	}

	private void setSharedInfo() {
		Log.e("", "hearttotal: " + hearttotal + "   str_award: "
				+ str_award + "  counted:" + counted);

		SharedPreferences.Editor edit = getSharedPrefs().edit();
		edit.putFloat("hearttotal", hearttotal);
		// Saved in onStop, including taps the server has not yet confirmed.
		edit.putString("award", str_award);
		edit.putFloat("counted", counted);
		edit.commit();

	}

	public void dialog2update() {
		// Creates a new dialog on each call and overwrites the field; the handler dismisses
		// whichever dialog the field holds.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.updating_data));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();

	}

	private void checktoreflash() {
		final AlertDialog_Award adAward = new AlertDialog_Award(getActivity());
		adAward.setCanceledOnTouchOutside(false);
		adAward.setTitle(R.string.award);
		adAward.setTitleIconRes(R.drawable.qiqiu1);
		adAward.setMessage(R.string.mission_complete_reminder);
		// Only this button changes data, through ClearTask; the other button just closes the
		// dialog.
		adAward.setNegativeButton(R.string.reset, new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearLocAndSvs();
				adAward.dismiss();
			}
		});
		adAward.setPositiveButton(R.string.award_first, new OnClickListener() {
			@Override
			public void onClick(View v) {
				adAward.dismiss();
			}
		});
	}

	private void showmyDialog() {
		AlertDialog_AwardBaby_c dialog = new AlertDialog_AwardBaby_c(
				getActivity());
		dialog.show();

	}

	// 为UI准备
	private void reflashUI() {
		if (isUIalive) {
			switch (state()) {
			case unSET:
				m_unSET();
				break;
			case isSunC:
				m_isSunC();
				break;
			case isSisC:
				m_isSisC();
				break;

			}
		}
	}

	/*
	 * 判断目标是否设置,如果设置判断是否完成
	 */
	private int state() {
		// Also sets the balloon image and the text colors as a side effect, so asking for the
		// state changes the display. It returns unSET when no branch matches. Reached needs
		// counted to equal hearttotal exactly, so a count above the target stays in progress.
		int re = unSET;
		if (hearttotal == 0 && counted == 0 && "".equals(str_award)) { // 未设置目标
			img_b.setImageResource(R.drawable.qiqiu_null);
			text_num.setTextColor(Color.parseColor("#ff5555"));
			text_ke1.setTextColor(Color.parseColor("#ff5555"));
		} else if (hearttotal != 0 && hearttotal != counted && !"".equals(str_award)) {
			img_b.setImageResource(R.drawable.qiqiu_qq);
			text_num.setTextColor(Color.parseColor("#ffffff"));
			text_ke1.setTextColor(Color.parseColor("#ffffff"));
			re = isSunC;
		} else if (hearttotal != 0 && counted != 0 && hearttotal == counted && !"".equals(str_award)) {
			img_b.setImageResource(R.drawable.qiqiu_qq);
			text_num.setTextColor(Color.parseColor("#ffffff"));
			text_ke1.setTextColor(Color.parseColor("#ffffff"));
			re = isSisC;
		}
		return re;
	}

	private void m_isSisC() {
		btn_addheart.setText(R.string.fulfill_wish);
		text_title.setText(getString(R.string.achieve_target) + ((int)hearttotal)
				+ getString(R.string._note_for_child_award));
		
		text_award.setText(str_award + "");
		text_num.setText(((int) counted) + "");
		if (!text_title.isShown()) {
			text_title.setVisibility(View.VISIBLE);
		}
		if (!text_award.isShown()) {
			text_award.setVisibility(View.VISIBLE);
		}

		text_r2.setText("100%");
		text_w1.setText(R.string.target_complete);
		text_w2.setText(R.string.award_baby);
	}

	private void m_isSunC() {
		btn_addheart.setText(R.string.award_heart);
		text_title.setText(getString(R.string.achieve_target)+ ((int)hearttotal)
				+ getString(R.string._note_for_child_award));
		
		text_award.setText(str_award + "");
		text_num.setText(((int) counted) + "");
		if (!text_title.isShown()) {
			text_title.setVisibility(View.VISIBLE);
		}
		if (!text_award.isShown()) {
			text_award.setVisibility(View.VISIBLE);
		}

		text_w1.setText(R.string.target_uncomplete);
		text_w2.setText(R.string.remeber_to_award_baby);

		
		// Rounded with Math.rint, which rounds halves to even: 2 of 3 gives 66.67, shown as 67%,
		// and 1 of 8 gives 12.5, shown as 12%. hearttotal is nonzero in this state.
		text_r2.setText((int) Math.rint(((counted / hearttotal) * 100)) + "%");
	}

	private void m_unSET() {
		if (text_title.isShown()) {
			text_title.setVisibility(View.INVISIBLE);
		}
		if (text_award.isShown()) {
			text_award.setVisibility(View.INVISIBLE);
		}
		text_num.setText(0 + "");
		btn_addheart.setText(R.string.set_award_target);
		text_w1.setText(R.string.set_target_);
		text_w2.setText(R.string.make_yourbaby_grow_faster);

		
		text_r2.setText(0 + "%");
	}

	class UpdateTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			int re = 0;
			CSSResult<Integer, Boolean> awardResult = HttpUtils
					.newInstance(getActivity()).setAwardTarget(
							DemoApplication.getInstance().deviceId, "",
							str_award);
			CSSResult<Integer, String> topResult = HttpUtils
					.newInstance(getActivity()).setBonusTop(
							DemoApplication.getInstance().deviceId,
							(int) hearttotal);
			// Only the top-count request decides the message: status 200 sets re to 3 and posts 0,
			// and anything else posts 2, after which the handler zeroes the target.
			if (awardResult.getStatus() == HttpURLConnection.HTTP_OK) {
				re = 1;
			}
			if (topResult.getStatus() == HttpURLConnection.HTTP_OK) {
				re = 3;
			}
			int what = 0;
			if (re != 3) {
				what = 2;
			} // 有错误
			handler.sendEmptyMessage(what);

			return re;
		}

	}

	class ClearTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			Log.wtf("ClearTask", "clear");
			CSSResult<Integer, Boolean> awardResult = HttpUtils
					.newInstance(getActivity()).setAwardTarget(
							DemoApplication.getInstance().deviceId, "", " ");
			CSSResult<Integer, String> topResult = HttpUtils
					.newInstance(getActivity()).setBonusTop(
							DemoApplication.getInstance().deviceId, 0);

			int what = 3;
			// Success is reported when at least one of the two requests returned 200; only when
			// both fail is 3 posted.
			if (awardResult.getStatus() != HttpURLConnection.HTTP_OK && topResult.getStatus() != HttpURLConnection.HTTP_OK) {
				what = 3;

			} else {
				what = 4;
			} // 3:清零失败 4:清零成功
			handler.sendEmptyMessage(what);

			return what;
		}

	}
}
