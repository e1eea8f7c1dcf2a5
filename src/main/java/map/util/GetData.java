package map.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.amap.api.maps.model.LatLng;
import com.belratro.db.HistoryStoreFlag;
import com.belratro.db.LocationHistory;
import com.custom.util.ConvertUtil;
import com.custom.util.GpsCorrect;
import com.custom.util.HttpUtils;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Gets one day's fixes of the current device. A past day that was stored whole is read from the
 * database; any other day is asked of the server (gps_history), and its answer replaces the day's
 * rows in the database, a past day being marked stored. The fixes are then read from the database
 * newest first, each numbered (sN) in that order: DrawPointOrLine_test and HistoryActivity each
 * reverse the track once, so playback runs from the day's first fix to its last.
 *
 * The server answers a JSON array of fixes: latitude, longitude, timestamp (seconds), from, range
 * and addr, as in a gps_loc reply.
 */
public class GetData {
	/**
	 * ENDTIME is in seconds; both ends of the day are included.
	 */
	private static final String WHERE_DAY = LocationHistory.DID + "=? AND " + LocationHistory.ENDTIME
			+ ">=? AND " + LocationHistory.ENDTIME + "<=?";
	private static final String WHERE_FLAG = HistoryStoreFlag.DID + "=? AND " + HistoryStoreFlag.DATE + "=?";

	private String date;// yyyy-MM-dd
	private Context context;
	private String deviceId;

	public GetData(String date, Context context) {
		this.date = date;
		this.context = context;
		this.deviceId = DemoApplication.getInstance().deviceId;
	}

	/**
	 * Tells the handler how it goes (55 reading the database, 54/56 downloading, -1 no network,
	 * -51 the server has cleared the day, -3 any other failure, -52 no fix that day) and returns
	 * null when the day can't be had.
	 */
	@SuppressLint("SimpleDateFormat")
	public GetDataReturnBean getDataFrom(Handler handler) {
		long begin;
		try {
			// Midnight of the date in the device's time zone, in seconds.
			begin = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000;
		} catch (ParseException e) {
			handler.sendEmptyMessage(-3);
			return null;
		}
		String[] day = new String[] { deviceId, String.valueOf(begin),
				String.valueOf(begin + 24 * 60 * 60 - 1) };
		// Dates in yyyy-MM-dd form order by day when compared as strings, so today never counts as
		// past.
		boolean past = date.compareTo(ConvertUtil.convertToHistory(System.currentTimeMillis())) < 0;

		// Today is downloaded every time; a past day only until it has been stored once.
		if (!past || !isStored()) {
			// 56 is sent for a past day, 54 for today.
			handler.sendEmptyMessage(past ? 56 : 54);
			CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSHistory(deviceId,
					ConvertUtil.convertToSvsHistory(begin * 1000),
					ConvertUtil.convertToSvsHistory((begin + 24 * 60 * 60 - 1) * 1000), true);
			int status = result.getStatus();
			if (status != 200) {
				// 410 is taken as the server having cleared the day.
				handler.sendEmptyMessage(status == -1 ? -1 : status == 410 ? -51 : -3);
				return null;
			}
			try {
				// A parse error can come after the delete and some inserts. The flag is written
				// last, so such a day stays unmarked and is downloaded again.
				store(new JSONArray(result.getResp()), day, past);
			} catch (JSONException e) {
				handler.sendEmptyMessage(-3);
				return null;
			}
		}

		// 55 is sent on both paths: after a download, the fixes are still read back from the
		// database.
		handler.sendEmptyMessage(55);
		GetDataReturnBean bean = load(day);
		// An empty day still returns a bean, not null.
		if (bean.getLatLngs().size() == 0) {
			handler.sendEmptyMessage(-52);
		}
		return bean;
	}

	private boolean isStored() {
		Cursor cursor = HistoryStoreFlag.selectWithQuery(context,
				new String[] { HistoryStoreFlag.ISTOREFLAG }, WHERE_FLAG,
				new String[] { deviceId, date }, null);
		// No row, or a flag other than 1, counts as not stored.
		boolean stored = cursor.moveToFirst() && cursor.getInt(0) == 1;
		cursor.close();
		return stored;
	}

	/** Replaces the day's rows with the fixes of the server's answer. */
	private void store(JSONArray fixes, String[] day, boolean past) throws JSONException {
		LocationHistory.Builder builder = new LocationHistory.Builder(context, deviceId);
		// The day's old rows go first so a second download doesn't store fixes twice.
		builder.build().delete(WHERE_DAY, day);
		for (int i = 0; i < fixes.length(); i++) {
			JSONObject fix = fixes.getJSONObject(i);
			double latitude = fix.getDouble("latitude");
			double longitude = fix.getDouble("longitude");
			// 经纬度为0的点视为无效
			if (latitude == 0 || longitude == 0) {
				continue;
			}
			// signal 列存定位方式 from
			builder.latitude(latitude).longitude(longitude).end(fix.getLong("timestamp"))
					.signal(fix.optInt("from")).range(fix.optInt("range", -1))
					.address(fix.optString("addr", null)).build().insert();
		}
		if (past) {
			HistoryStoreFlag flag = new HistoryStoreFlag(context);
			flag.setDeviceID(deviceId);
			flag.setDate(date);
			flag.setIstore(1);
			// Update first and insert only when no row matched, so each device and day keeps one
			// flag row.
			if (flag.update(WHERE_FLAG, new String[] { deviceId, date }) == 0) {
				flag.insert();
			}
		}
	}

	/** The day's fixes from the database, newest first, grouped by point; GPS fixes (from 1) are corrected. */
	private GetDataReturnBean load(String[] day) {
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		LinkedHashMap<LatLng, ArrayList<GetDataBean>> map = new LinkedHashMap<LatLng, ArrayList<GetDataBean>>();
		GpsCorrect gpsCorrect = new GpsCorrect();
		// Ordering by ID after ENDTIME keeps fixes that share a second in a fixed order.
		Cursor cursor = LocationHistory.selectWithQuery(context, new String[] {
				LocationHistory.LATITUDE, LocationHistory.LONGTITUDE, LocationHistory.ENDTIME,
				LocationHistory.SIGNAL, LocationHistory.ADDRESS }, WHERE_DAY, day,
				LocationHistory.ENDTIME + " DESC," + LocationHistory.ID + " DESC");
		while (cursor.moveToNext()) {
			double latitude = cursor.getDouble(0);
			double longitude = cursor.getDouble(1);
			int from = cursor.getInt(3);
			// Only fixes with from 1 go through GpsCorrect; the rest are used as stored.
			if (from == 1) {
				double[] transform = gpsCorrect.transform(latitude, longitude);
				latitude = transform[0];
				longitude = transform[1];
			}
			LatLng latLng = new LatLng(latitude, longitude);
			latLngs.add(latLng);
			// Fixes at exactly the same corrected point share one key. Keys keep first-seen order,
			// which is newest first.
			ArrayList<GetDataBean> list = map.get(latLng);
			if (list == null) {
				list = new ArrayList<GetDataBean>();
				map.put(latLng, list);
			}
			// sN is the fix's index in latLngs, so 0 is the newest fix of the day.
			list.add(new GetDataBean(String.valueOf(cursor.getLong(2)), from, cursor.getString(4),
					latLngs.size() - 1));
		}
		cursor.close();
		return new GetDataReturnBean(latLngs, map);
	}
}
