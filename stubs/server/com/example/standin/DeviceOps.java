package com.example.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The devices bound to each account and the watches that exist. Area "devices": account -> list
 * of device objects ({"id": device id, "p": 1 for the primary guardian, else 0, "alias": the
 * account's relation to the child}). Area "watches": QR text -> the watch ({"id", "pid", "ak"
 * (security code), "no" (SIM number, once known), "iot": true when its number must be given}),
 * filled by a test as the watches made. Area "follow": "device/account" -> the code sent to the
 * admin for a follow request.
 */
class DeviceOps {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StandIn standIn) {
		standIn.ops.put("dev/list", new Op() {
			public Reply run(Call call) {
				List<JSONObject> list = devices(call.store, call.account);
				synchronized (list) {
					return Reply.ok(new JSONArray(list).toString());
				}
			}
		});
		standIn.ops.put("dev/verify_iot", new Op() {
			public Reply run(Call call) throws Exception {
				JSONObject watch = watches(call.store).get(call.param("qr"));
				if (watch == null) {
					return state(2);
				}
				if (watch.has("no")) {
					return Reply.ok(new JSONObject().put("state", 1).put("no", watch.getString("no")).toString());
				}
				return state(watch.optBoolean("iot") ? 0 : 3);
			}
		});
		standIn.ops.put("dev/patch_tid", new Op() {
			public Reply run(Call call) throws Exception {
				JSONObject watch = watches(call.store).get(call.param("qr"));
				if (watch == null) {
					return new Reply(404, "{}");
				}
				watch.put("no", call.param("no"));
				return Reply.ok("{}");
			}
		});
		standIn.ops.put("dev/bind", new Op() {
			public Reply run(Call call) throws Exception {
				return bind(call, watches(call.store).get(call.param("code")));
			}
		});
		standIn.ops.put("dev/bind_pid", new Op() {
			public Reply run(Call call) throws Exception {
				JSONObject found = null;
				for (JSONObject watch : watches(call.store).values()) {
					if (watch.optString("pid").equals(call.param("pid")) && watch.optString("ak").equals(call.param("ak"))) {
						found = watch;
					}
				}
				return bind(call, found);
			}
		});
		standIn.ops.put("dev/follow_req", new Op() {
			public Reply run(Call call) throws Exception {
				JSONObject watch = watches(call.store).get(call.param("code"));
				if (watch == null) {
					return state(2);
				}
				String id = watch.getString("id"), admin = admin(call.store, id);
				if (admin == null) {
					return state(3);
				}
				if (admin.equals(call.account)) {
					return state(4);
				}
				if (entry(call.store, call.account, id) != null) {
					return state(8);
				}
				follows(call.store).put(id + "/" + call.account, String.format("%04d", RANDOM.nextInt(10000)));
				return Reply.ok(new JSONObject().put("state", 0).put("id", id).put("account", admin).toString());
			}
		});
		standIn.ops.put("dev/check_follow_val_code", new Op() {
			public Reply run(Call call) throws Exception {
				String id = call.param("id");
				if (admin(call.store, id) == null) {
					return state(3);
				}
				if (entry(call.store, call.account, id) != null) {
					return state(8);
				}
				String key = id + "/" + call.account;
				if (call.param("val") == null || !call.param("val").equals(follows(call.store).get(key))) {
					return state(5);
				}
				follows(call.store).remove(key);
				add(call.store, call.account, id, 0);
				return state(0);
			}
		});
		standIn.ops.put("dev/members", new Op() {
			public Reply run(Call call) throws Exception {
				String id = call.param("id"), admin = admin(call.store, id);
				JSONObject list = new JSONObject();
				if (admin != null) {
					list.put(admin, entry(call.store, admin, id).optString("alias"));
				}
				Map<String, List<JSONObject>> all = all(call.store);
				synchronized (all) {
					for (String account : all.keySet()) {
						JSONObject entry = entry(call.store, account, id);
						if (entry != null && !account.equals(admin)) {
							list.put(account, entry.optString("alias"));
						}
					}
				}
				if (!list.has(call.account)) {
					return new Reply(404, "{}");
				}
				return Reply.ok(new JSONObject().put("state", 0).put("list", list).put("me", call.account)
						.put("primary", admin == null ? "" : admin).toString());
			}
		});
		standIn.ops.put("dev/alias", new Op() {
			public Reply run(Call call) throws Exception {
				JSONObject entry = entry(call.store, call.account, call.param("id"));
				if (entry == null) {
					return new Reply(404, "{}");
				}
				entry.put("alias", call.param("alias"));
				return Reply.ok("{}");
			}
		});
		standIn.ops.put("dev/unbind", new Op() {
			public Reply run(Call call) throws Exception {
				List<JSONObject> list = devices(call.store, call.account);
				synchronized (list) {
					for (Iterator<JSONObject> it = list.iterator(); it.hasNext();) {
						if (it.next().getString("id").equals(call.param("id"))) {
							it.remove();
							return Reply.ok("{}");
						}
					}
				}
				return new Reply(404, "{}");
			}
		});
		standIn.ops.put("dev/qr_review", new Op() {
			public Reply run(Call call) throws Exception {
				Map<String, JSONObject> watches = watches(call.store);
				synchronized (watches) {
					for (Map.Entry<String, JSONObject> watch : watches.entrySet()) {
						if (watch.getValue().getString("id").equals(call.param("id"))) {
							return Reply.ok(new JSONObject().put("qr", watch.getKey()).toString());
						}
					}
				}
				return new Reply(404, "{}");
			}
		});
	}

	/** Binds the account to the watch as its primary guardian unless it has one. */
	private static Reply bind(Call call, JSONObject watch) throws Exception {
		if (watch == null) {
			return state(2);
		}
		String id = watch.getString("id");
		int state = entry(call.store, call.account, id) != null ? -1 : admin(call.store, id) != null ? 3 : 0;
		if (state == 0) {
			add(call.store, call.account, id, 1);
		}
		return Reply.ok(new JSONObject().put("state", state).put("id", id).toString());
	}

	/** The account's devices, in the order they were bound. */
	static List<JSONObject> devices(Store store, String account) {
		Map<String, List<JSONObject>> all = all(store);
		synchronized (all) {
			List<JSONObject> list = all.get(account);
			if (list == null) {
				list = new ArrayList<JSONObject>();
				all.put(account, list);
			}
			return list;
		}
	}

	private static Map<String, List<JSONObject>> all(Store store) {
		return store.area("devices", new HashMap<String, List<JSONObject>>());
	}

	/** The account's device object for the device, or null. */
	private static JSONObject entry(Store store, String account, String id) throws Exception {
		List<JSONObject> list = devices(store, account);
		synchronized (list) {
			for (JSONObject device : list) {
				if (device.getString("id").equals(id)) {
					return device;
				}
			}
		}
		return null;
	}

	/** The account that bound the device as primary, or null. */
	private static String admin(Store store, String id) throws Exception {
		Map<String, List<JSONObject>> all = all(store);
		synchronized (all) {
			for (String account : all.keySet()) {
				JSONObject entry = entry(store, account, id);
				if (entry != null && entry.optInt("p") == 1) {
					return account;
				}
			}
		}
		return null;
	}

	private static void add(Store store, String account, String id, int primary) throws Exception {
		List<JSONObject> list = devices(store, account);
		synchronized (list) {
			list.add(new JSONObject().put("id", id).put("p", primary));
		}
	}

	private static Map<String, JSONObject> watches(Store store) {
		return store.area("watches", new HashMap<String, JSONObject>());
	}

	private static Map<String, String> follows(Store store) {
		return store.area("follow", new HashMap<String, String>());
	}

	private static Reply state(int state) {
		return Reply.ok("{\"state\":" + state + "}");
	}
}
