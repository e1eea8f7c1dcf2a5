package com.example.standin;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The day's track: gps_history answers the fixes that the watch reported for the device (area
 * "fixes": device -> list of fix JSON {latitude, longitude, timestamp (seconds), from, range,
 * addr}, in the order reported) whose time lies between begin and end (local time,
 * yyyy-MM-ddTHH:mm:ss, both included).
 */
class HistoryOps {
	static void register(StandIn standIn) {
		standIn.ops.put("res/gps_history", new Op() {
			public Reply run(Call call) throws Exception {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				long begin = format.parse(call.param("begin")).getTime() / 1000;
				long end = format.parse(call.param("end")).getTime() / 1000;
				List<String> fixes = fixes(call.store).get(call.device);
				JSONArray day = new JSONArray();
				if (fixes != null) {
					synchronized (fixes) {
						for (String fix : fixes) {
							JSONObject json = new JSONObject(fix);
							long time = json.getLong("timestamp");
							if (time >= begin && time <= end) {
								day.put(json);
							}
						}
					}
				}
				return Reply.ok(day.toString());
			}
		});
	}

	static Map<String, List<String>> fixes(Store store) {
		return store.area("fixes", new HashMap<String, List<String>>());
	}
}
