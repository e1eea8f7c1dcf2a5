package com.example.standin;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The safe zones of each device (store area "seczone": device -> id -> zone). res/seczone lists
 * them as {"id": {"by": account, "p": {addr, alias, days, in_ts, out_ts, latitude, longitude,
 * radius, safe_level}}}; ctrl/seczone adds (action 0), deletes (action 1, by id) or edits
 * (action 2, by id: the fields given replace the zone's).
 */
class SafeZoneOps {
	static void register(StandIn standIn) {
		standIn.ops.put("res/seczone", new Op() {
			public Reply run(Call call) throws Exception {
				synchronized (call.store) {
					JSONObject list = new JSONObject();
					for (Map.Entry<Integer, JSONObject> zone : zones(call).entrySet()) {
						list.put(String.valueOf(zone.getKey()), zone.getValue());
					}
					return Reply.ok(list.toString());
				}
			}
		});
		standIn.ops.put("ctrl/seczone", new Op() {
			public Reply run(Call call) throws Exception {
				synchronized (call.store) {
					TreeMap<Integer, JSONObject> zones = zones(call);
					String action = call.param("action");
					if ("0".equals(action)) {
						int id = zones.isEmpty() ? 1 : zones.lastKey() + 1;
						JSONObject zone = new JSONObject();
						zone.put("by", call.account);
						zone.put("p", fields(call, new JSONObject()));
						zones.put(id, zone);
						return Reply.ok("{\"id\":" + id + "}");
					}
					if (!"1".equals(action) && !"2".equals(action)) {
						return new Reply(400, "{}");
					}
					Integer id = call.param("id") == null ? null : Integer.valueOf(call.param("id"));
					if (id == null || !zones.containsKey(id)) {
						return new Reply(404, "{}");
					}
					if ("1".equals(action)) {
						zones.remove(id);
					} else {
						fields(call, zones.get(id).getJSONObject("p"));
					}
					return Reply.ok("{}");
				}
			}
		});
	}

	private static TreeMap<Integer, JSONObject> zones(Call call) {
		Map<String, TreeMap<Integer, JSONObject>> devices = call.store.area("seczone",
				new TreeMap<String, TreeMap<Integer, JSONObject>>());
		if (!devices.containsKey(call.device)) {
			devices.put(call.device, new TreeMap<Integer, JSONObject>());
		}
		return devices.get(call.device);
	}

	/** Puts the zone's fields that the request gives into p, numbers as numbers. */
	private static JSONObject fields(Call call, JSONObject p) throws Exception {
		for (String name : new String[] { "addr", "alias" }) {
			if (call.param(name) != null) {
				p.put(name, call.param(name));
			}
		}
		for (String name : new String[] { "days", "in_ts", "out_ts", "radius", "safe_level" }) {
			if (call.param(name) != null) {
				p.put(name, Integer.parseInt(call.param(name)));
			}
		}
		for (String name : new String[] { "latitude", "longitude" }) {
			if (call.param(name) != null) {
				p.put(name, Double.parseDouble(call.param(name)));
			}
		}
		return p;
	}
}
