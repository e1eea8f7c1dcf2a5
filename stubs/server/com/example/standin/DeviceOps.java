package com.example.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The devices bound to each account, as dev/list answers them. Area "devices": account -> list
 * of device objects ({"id": device id, "p": 1 for the primary guardian, else 0}).
 */
class DeviceOps {
	static void register(StandIn standIn) {
		standIn.ops.put("dev/list", new Op() {
			public Reply run(Call call) {
				List<JSONObject> list = devices(call.store, call.account);
				synchronized (list) {
					return Reply.ok(new JSONArray(list).toString());
				}
			}
		});
	}

	/** The account's devices, in the order they were bound. */
	static List<JSONObject> devices(Store store, String account) {
		Map<String, List<JSONObject>> all = store.area("devices", new HashMap<String, List<JSONObject>>());
		synchronized (all) {
			List<JSONObject> list = all.get(account);
			if (list == null) {
				list = new ArrayList<JSONObject>();
				all.put(account, list);
			}
			return list;
		}
	}
}
