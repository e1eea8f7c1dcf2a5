package com.example.standin;

import com.zendatro.oauth.MiscUtil;
import com.zendatro.oauth.RsyncUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The CSS API's own operations: the account's token, file transfer and file sync.
 */
class CoreOps {
	static void register(StandIn standIn) {
		standIn.ops.put("account/token", new Op() {
			public Reply run(Call call) {
				return Reply.ok("{\"token\":\"" + call.param("_tk") + "\"}");
			}
		});
		standIn.ops.put("res/file_tk", new Op() {
			public Reply run(Call call) {
				String tk = newToken();
				transfers(call.store).put(tk, new HashMap<String, String>(call.params));
				return Reply.ok("{\"tk\":\"" + tk + "\"}");
			}
		});
		standIn.ops.put("ctrl/syncto_req", new Op() {
			public Reply run(Call call) throws Exception {
				String repo = repoKey(call);
				byte[] old = file(call.store, repo);
				HashMap<String, String> description = RsyncUtils.gen_hashmap(call.param("repo"), old,
						old.length / 3, 0);
				String tk = newToken();
				call.store.<Map<String, String>> area("sync", new HashMap<String, String>()).put(tk, repo);
				JSONObject json = new JSONObject();
				json.put("tk", tk);
				json.put("bs", description.get("bs"));
				json.put("r", description.get("r"));
				json.put("md5", description.get("md5"));
				return Reply.ok(json.toString());
			}
		});
		standIn.ops.put("ctrl/syncto_done", new Op() {
			public Reply run(Call call) {
				String repo = repoKey(call);
				String expected = call.store.<Map<String, String>> area("sync",
						new HashMap<String, String>()).remove(call.param("token"));
				if (!repo.equals(expected)) {
					return new Reply(400, "{}");
				}
				byte[] old = file(call.store, repo);
				byte[] asm = MiscUtil.decodeBase64(call.param("fs"));
				call.store.repos.put(repo, RsyncUtils.generateNewFile(old, asm, old.length / 3));
				return Reply.ok("{\"ts\":\"" + System.currentTimeMillis() / 1000 + "\"}");
			}
		});
		standIn.ops.put("ctrl/syncfrom_req", new Op() {
			public Reply run(Call call) throws Exception {
				byte[] file = call.store.repos.get(repoKey(call));
				if (file == null) {
					return new Reply(404, "{}");
				}
				byte[] asm = RsyncUtils.produce_asm(file, new HashMap<String, String>(call.params));
				JSONObject json = new JSONObject();
				json.put("repo", call.param("repo"));
				json.put("fs", MiscUtil.encodeBase64(asm));
				return Reply.ok(json.toString());
			}
		});
	}

	/** /up?tk= keeps the body and answers its receipt; /down?tk=&r= answers the file. */
	static Reply file(Store store, String path, Map<String, String> params, byte[] body) {
		Map<String, String> transfer = transfers(store).remove(params.get("tk"));
		if (transfer == null) {
			return new Reply(401, "{}");
		}
		if (path.equals("/up") && "0".equals(transfer.get("m"))) {
			return Reply.ok("{\"r\":\"" + store.putFile(body) + "\"}");
		}
		byte[] file = store.files.get(params.get("r"));
		if (path.equals("/down") && "1".equals(transfer.get("m")) && file != null) {
			return new Reply(200, file);
		}
		return new Reply(404, "{}");
	}

	private static Map<String, Map<String, String>> transfers(Store store) {
		return store.area("transfers", new HashMap<String, Map<String, String>>());
	}

	/** A file shared with all of a device's followers is kept once, any other per account. */
	private static String repoKey(Call call) {
		return ("1".equals(call.param("share")) ? "shared" : call.account) + "/" + call.param("repo");
	}

	private static byte[] file(Store store, String repo) {
		byte[] file = store.repos.get(repo);
		return file == null ? new byte[0] : file;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
