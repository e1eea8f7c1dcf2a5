/*
 * Turns server JSON into model objects and builds JSON text from ordered maps. praseLogs walks a
 * log array, emitting a date-only header before each day's first entry and a full MonitorLogInfo
 * for every entry. Outside the message center it also stores entries whose log id is not yet in
 * remote_monitor_msg_table for the current device. The check and the insert communicate through
 * the static insert field, which getDataRemote sets and praseLogs reads right after.
 * parseSafeZoneData fills one SafeZoneServer, and the two writeTo methods serialise a
 * LinkedHashMap with keys in insertion order, one by hand and one through JSONStringer.
 */
package com.custom.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.belratro.db.RemoteMonitorMessage;
import com.belratro.db.SQLiteDBHelper;
import com.belratro.serverdata.model.AudioRec;
import com.belratro.serverdata.model.GPS;
import com.belratro.serverdata.model.MonitorLogInfo;
import com.belratro.serverdata.model.SafeZoneServer;
import com.example.push.DemoApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ParseJsonData {
	/**
	 * Set by each getDataRemote call: true when no stored row matches the last log id checked.
	 * Being static, it is shared by all instances and threads.
	 */
	public static boolean insert;

	/**
	 * The header logic compares each entry's date only with the previous one. Entries dated A, A,
	 * B yield header A, entry, entry, header B, entry, while A, B, A would give a second header A.
	 * A JSON error stops parsing, but items already added stay in logInfo.
	 */
	public void praseLogs(Context context, String result,
			ArrayList<MonitorLogInfo> logInfo, boolean isMessageCenter) {
		try {
			// Empty, so the first entry's date never matches and always gets a header.
			String dateRecord = "";
			if (result != null) {
				JSONArray jsonArray = new JSONArray(result);		
				for (int i = 0; i < jsonArray.length(); i++) {
					// These defaults reset for every entry, so an entry without gps or rec stores
					// 0, empty or -1 values rather than those of an earlier entry.
					double longitude = 0;
					double latitude = 0;
					String addr = "";
					int from=-1;
					int range =-1;
					JSONArray gpsArray = null;
					String audioFile = null;
					String receipt = null;
					int len=-1;
					JSONObject logJson = jsonArray.getJSONObject(i);
					MonitorLogInfo monitorLogInfo = new MonitorLogInfo();
					int id = logJson.getInt("id");
					monitorLogInfo.setId(id);
					long ts = logJson.getLong("ts");
					String currentCursorDate = ConvertUtil.convertToDate(ts);
					Log.e(currentCursorDate+"", logJson.toString());
					// Every entry reaches this branch exactly once, on its second pass if it
					// started a new day.
					if (dateRecord.equals(currentCursorDate)) {
						monitorLogInfo.setDate(currentCursorDate);
						String title = logJson.getString("t");
						monitorLogInfo.setT(title);
						String content = logJson.getString("c");
						monitorLogInfo.setC(content);
						monitorLogInfo.setTime(ConvertUtil.convertToTime(ts));
						int token = logJson.getInt("tk");
						monitorLogInfo.setTk(token);
						// A missing "p" object, or any required key missing here, throws
						// JSONException and ends the whole parse.
						JSONObject payload = logJson.getJSONObject("p");
						if (payload.has("gps")) {
							gpsArray = payload.getJSONArray("gps");
							ArrayList<GPS> list = new ArrayList<GPS>();
							for (int j = 0; j < gpsArray.length(); j++) {
								GPS gps = new GPS();
								JSONObject gpsJson = gpsArray.getJSONObject(j);
								longitude = gpsJson.getDouble("longitude");
								gps.setLongitude(longitude);
								latitude = gpsJson.getDouble("latitude");
								gps.setLatitude(latitude);
								long timeStampGPS = gpsJson.getLong("timestamp");
								gps.setTimeStamp(timeStampGPS);
								from = gpsJson.getInt("from");
								gps.setFrom(from);
								range = gpsJson.getInt("range");
								gps.setRange(range);
								addr = gpsJson.getString("addr");
								gps.setAddr(addr);
								list.add(gps);
							}
							monitorLogInfo.setGpsList(list);
						}
						if (payload.has("rec")) {
							JSONArray recArray = payload.getJSONArray("rec");
							List<AudioRec> audioList = new ArrayList<AudioRec>();
							for (int k = 0; k < recArray.length(); k++) {
								JSONObject recJson = recArray.getJSONObject(k);
								AudioRec audioRec = new AudioRec();
								audioFile = recJson.getString("fn");
								audioRec.setPath(audioFile);
								receipt = recJson.getString("r");
								audioRec.setReceipt(receipt);
								len = recJson.getInt("len");
								audioRec.setLen(len);
								audioList.add(audioRec);
							}
							// An empty rec array leaves the audio list unset instead of setting an
							// empty list.
							if (recArray.length()!=0) {
								monitorLogInfo.setAudioList(audioList);
							}
						}
						logInfo.add(monitorLogInfo);
						// An entry without a "gps" payload stores no gps array.
						String gpsArrayStr = gpsArray == null ? null : gpsArray.toString();
						// In the message center the entry only goes into the list, and nothing is
						// written to the database.
						if (isMessageCenter) {
							continue;
						}
						// Position, address and audio fields hold the last values parsed from this
						// entry's arrays, or their defaults when this entry has none.
						RemoteMonitorMessage monitorMessage = new RemoteMonitorMessage.Builder(
								context, DemoApplication.getInstance().deviceId)
								.logid(id).latitude(latitude).len(len)
								.audioFile(audioFile).longitude(longitude)
								.dateTime(ts).address(addr).range(range)
								.from(from).gpsArray(gpsArrayStr).receipt(receipt)
								.title(title).token(token).build();
						// Must run before insert is read, since it overwrites that field for this
						// id. Rows already stored for this device and log id are skipped, so
						// reloading the same logs adds no duplicates.
						getDataRemote(context,id);
						Log.e("insert", insert+""+id);
						if (insert) {
							monitorMessage.insert();
						}				
					} else {
						// first entry of a new day: add a date-only header, then reprocess this entry
						dateRecord = currentCursorDate;
						monitorLogInfo.setDateOnly(1);
						monitorLogInfo.setDate(dateRecord);
						// Undoing the increment makes the loop read the same entry again, now with
						// dateRecord matching, so it is added as a full entry after its header.
						i--;
						logInfo.add(monitorLogInfo);
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries by the current device id and the log id, closes the cursor, and records the outcome
	 * in the static insert field as well as returning it.
	 */
	private static boolean getDataRemote(Context context,int logid) {
		Cursor cur = SQLiteDBHelper.getInstance(context).rawQuery(
				"select * from remote_monitor_msg_table where did = ? and logid=?",
				new String[] { DemoApplication.getInstance().deviceId ,logid+""});
		if (cur.getCount() > 0) {
			insert = false;
		} else {
			insert = true;

		}
		cur.close();
		return insert;
	}
	/**
	 * Reads only the object under the first key that the object's key iterator yields, with its
	 * fields under by and p. The item is added last, so a JSON error adds nothing to safeZone.
	 */
	public static void parseSafeZoneData(String result,ArrayList<SafeZoneServer> safeZone) {
		try {
			JSONObject jsonObject =new JSONObject(result);
			SafeZoneServer safeZoneItem = new SafeZoneServer();
			JSONObject zoneJson = jsonObject.getJSONObject(jsonObject.keys().next());
			safeZoneItem.setBy(zoneJson.getString("by"));
			JSONObject payload =zoneJson.getJSONObject("p");
			safeZoneItem.setAddr(payload.getString("addr"));
			safeZoneItem.setAlias(payload.getString("alias"));
			safeZoneItem.setDays(payload.getInt("days"));
			safeZoneItem.setInt_ts(payload.getInt("in_ts"));
			safeZoneItem.setOut_ts(payload.getInt("out_ts"));
			safeZoneItem.setLongitude(payload.getDouble("longitude"));
			safeZoneItem.setLatitude(payload.getDouble("latitude"));
			safeZoneItem.setRadius(payload.getInt("radius"));
			
			safeZone.add(safeZoneItem);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Returns null when writing fails; makeJsonObject below does the same but returns the String
	 * typed as an Object.
	 */
	public static String makeJsonString(LinkedHashMap<String, Object> linkedHashMap) {
		String jsonStr = null;
		try{
			jsonStr = writeTo(linkedHashMap).toString();
		}catch(JSONException e){
			// nop;
		}
		return jsonStr;
	}
	public static Object makeJsonObject(LinkedHashMap<String, Object> linkedHashMap) {
		Object jsonStr = null;
		try{
			jsonStr = writeTo(linkedHashMap);
		}catch(JSONException e){
			// nop;
		}
		return jsonStr;
	}
	/**
	 * Writes strings quoted and escaped as JSON. Other values are written as toString, so a nested
	 * JSONObject stays as JSON. Keys follow the map's insertion order.
	 */
	static Object writeTo(LinkedHashMap<String, Object> map) throws JSONException {
        StringBuilder out = new StringBuilder();

        out.append("{");
        
        // i counts written entries so that a comma follows every entry but the last: {a=1, b="x"}
        // gives {"a":1,"b":"x"}.
        int i = 0;
        int length = map.entrySet().size();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
        	out.append("\"");
        	out.append(entry.getKey());
        	out.append("\":");

        	Object value = entry.getValue();
        	if (value instanceof String) {
        		out.append(JSONObject.quote(value.toString()));
        	} else if (value instanceof Number) {
        		out.append(JSONObject.numberToString((Number) value));
        	}else{
        		// StringBuilder.append writes a null value as the bare word null, which is valid
        		// JSON.
        		out.append(value);
        	}
        	i++;
        	if(i != length){
        		out.append(",");
        	}
        }
        out.append("}");
        return out.toString();
    }

	/**
	 * Returns null if the stringer rejects a key or value.
	 */
	public String toString(LinkedHashMap<String, Object> maps) {
		String jsonStr = null;
		try {
			JSONStringer stringer = new JSONStringer();
			writeTo(stringer,maps);
			jsonStr = stringer.toString();
		} catch (JSONException e) {
		}
		return jsonStr;
	}
	/**
	 * JSONStringer escapes strings, as the StringBuilder version above does.
	 */
	static void writeTo(JSONStringer stringer,
			LinkedHashMap<String, Object> map) throws JSONException {
		// object() and endObject() must bracket the keys; JSONStringer throws JSONException for a
		// key written outside an object.
		stringer.object();

		for (Map.Entry<String, Object> entry : map.entrySet()) {
			stringer.key(entry.getKey()).value(entry.getValue());
		}

		stringer.endObject();
	}
	
}
