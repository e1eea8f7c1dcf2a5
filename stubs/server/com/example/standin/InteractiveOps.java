package com.example.standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The baby chat: the watch's voice messages (a text to the watch, hello_lt, is a command like any
 * other). A test plays the watch by putting the recording with store.putFile and adding its
 * message, a JSON object {"tk" (from store.newToken()),"fn","r","len","ts"}, to the list in
 * store.area("hello/" + device). A recording asked for by a command's token is its report.
 */
class InteractiveOps {
	static void register(StandIn standIn) {
		standIn.ops.put("res/hello_record_list", new Op() {
			public Reply run(Call call) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject message : snapshot(call)) {
					list.put(new JSONObject().put("cb", "0:hello_record:" + message.getString("tk")));
				}
				return Reply.ok(list.toString());
			}
		});
		standIn.ops.put("res/record_manifest", new Op() {
			public Reply run(Call call) throws Exception {
				for (JSONObject message : snapshot(call)) {
					if (message.getString("tk").equals(call.param("token"))) {
						return Reply.ok(message.toString());
					}
				}
				String report = call.store.reports.get(call.device + "/record_manifest/" + call.param("token"));
				return report == null ? new Reply(404, "{}") : Reply.ok(report);
			}
		});
	}

	/** The voice messages that the watch left for the device, oldest first. */
	private static List<JSONObject> snapshot(Call call) {
		return new ArrayList<JSONObject>(call.store.area("hello/" + call.device, new ArrayList<JSONObject>()));
	}
}
