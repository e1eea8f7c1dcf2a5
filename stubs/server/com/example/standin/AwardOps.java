package com.example.standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Awards and steps: a device's love points (area "bonus": device -> {cur, top}) and the steps its
 * watch reported per day (area "steps": "device/yyyy-MM-dd" -> steps).
 */
class AwardOps {
	static void register(StandIn standIn) {
		standIn.ops.put("res/bonus_stat", new Op() {
			public Reply run(Call call) throws Exception {
				int[] bonus = bonus(call);
				return Reply.ok(new JSONObject().put("cur", bonus[0]).put("top", bonus[1]).toString());
			}
		});
		standIn.ops.put("ctrl/bonus_incre", new Op() {
			public Reply run(Call call) throws Exception {
				int[] bonus = bonus(call);
				synchronized (bonus) {
					bonus[0] += Integer.parseInt(call.param("count"));
				}
				return Reply.ok(new JSONObject().put("cur", bonus[0]).put("top", bonus[1]).toString());
			}
		});
		// A new top starts a new count, as the app does when it sets a target.
		standIn.ops.put("ctrl/bonus_top", new Op() {
			public Reply run(Call call) throws Exception {
				int[] bonus = bonus(call);
				synchronized (bonus) {
					bonus[0] = 0;
					bonus[1] = Integer.parseInt(call.param("count"));
				}
				return Reply.ok(new JSONObject().put("cur", bonus[0]).put("top", bonus[1]).toString());
			}
		});
		// The steps of each day asked for ("d": dates, today first; -1 for a day with none) and the
		// share of the other devices that reported fewer steps today (-1 when this one has none).
		standIn.ops.put("res/stat_steps_with_date", new Op() {
			public Reply run(Call call) throws Exception {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				format.setLenient(false);
				Map<String, Integer> steps = call.store.area("steps", new HashMap<String, Integer>());
				JSONObject saved = new JSONObject();
				for (String date : call.param("d").split(",")) {
					try {
						format.parse(date);
					} catch (ParseException e) {
						return Reply.ok("{\"state\":1}");
					}
					Integer count = steps.get(call.device + "/" + date);
					saved.put(date, count == null ? -1 : count);
				}
				long now = System.currentTimeMillis();
				String today = format.format(new Date(now));
				Integer mine = steps.get(call.device + "/" + today);
				int ratio = -1;
				if (mine != null) {
					int others = 0, fewer = 0;
					synchronized (steps) {
						for (Map.Entry<String, Integer> entry : steps.entrySet()) {
							if (entry.getKey().endsWith("/" + today)
									&& !entry.getKey().equals(call.device + "/" + today)) {
								others++;
								fewer += entry.getValue() < mine ? 1 : 0;
							}
						}
					}
					ratio = others == 0 ? 0 : fewer * 100 / others;
				}
				JSONObject json = new JSONObject();
				json.put("ratio", ratio);
				json.put("ts", now / 1000);
				json.put("saved_steps", saved);
				return Reply.ok(json.toString());
			}
		});
	}

	private static int[] bonus(Call call) {
		Map<String, int[]> bonus = call.store.area("bonus", new HashMap<String, int[]>());
		synchronized (bonus) {
			if (!bonus.containsKey(call.device)) {
				bonus.put(call.device, new int[2]);
			}
			return bonus.get(call.device);
		}
	}
}
