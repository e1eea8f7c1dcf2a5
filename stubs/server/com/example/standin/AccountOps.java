package com.example.standin;

import com.zendatro.oauth.OAuthUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Accounts: the svs/sms requests (is a number registered, SMS codes, register, reset the
 * password) and the account's push binding. Registered accounts are kept in store.passwords,
 * the SMS codes sent in the area "sms" (account -> code), the push bindings in "push".
 */
class AccountOps {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final StandIn standIn) {
		standIn.svs.put("valid_acc_new", new Op() {
			public Reply run(Call call) {
				String account = call.param("account");
				return state(!valid(account) ? 1 : call.store.passwords.containsKey(account) ? 2 : 0);
			}
		});
		standIn.svs.put("req_reg_val_code", new Op() {
			public Reply run(Call call) {
				String account = call.param("account");
				if (!valid(account)) {
					return state(1);
				}
				sendCode(call.store, account);
				return state(0);
			}
		});
		standIn.svs.put("active/sms", new Op() {
			public Reply run(Call call) {
				HashMap<String, String> signed = new HashMap<String, String>(call.params);
				String sign = signed.remove("_sign");
				if (sign == null || !sign.equals(OAuthUtil.getSignature("/" + call.op, signed, "POST",
						standIn.key, standIn.secret))) {
					return new Reply(401, "{\"error\":\"sign\"}");
				}
				String account = call.param("account");
				int state = check(call, account);
				if (state == 0 && call.store.passwords.containsKey(account)) {
					state = 5;
				}
				if (state == 0) {
					codes(call.store).remove(account);
					call.store.passwords.put(account, call.param("pwd"));
				}
				return state(state);
			}
		});
		standIn.svs.put("pwd_lost", new Op() {
			public Reply run(Call call) {
				String account = call.param("account");
				if (!valid(account) || !call.store.passwords.containsKey(account)) {
					return state(2);
				}
				sendCode(call.store, account);
				return state(0);
			}
		});
		standIn.svs.put("pwd_new", new Op() {
			public Reply run(Call call) {
				String account = call.param("account");
				int state = check(call, account);
				if (state == 0 && !call.store.passwords.containsKey(account)) {
					state = 2;
				}
				if (state == 0) {
					codes(call.store).remove(account);
					call.store.passwords.put(account, call.param("pwd"));
				}
				return state(state);
			}
		});
		standIn.ops.put("account/bind_push_2", new Op() {
			public Reply run(Call call) {
				Map<String, String> binding = new HashMap<String, String>(call.params);
				binding.remove("_tk");
				push(call.store).put(call.account, binding);
				return Reply.ok("{}");
			}
		});
		standIn.ops.put("account/unbind_push", new Op() {
			public Reply run(Call call) {
				push(call.store).remove(call.account);
				return Reply.ok("{}");
			}
		});
	}

	/** 0, or why the account and code of a register or reset are refused: 1 account, 3 code's format, 4 code. */
	private static int check(Call call, String account) {
		String code = call.param("val");
		if (!valid(account)) {
			return 1;
		}
		if (code == null || !code.matches("\\d{6}")) {
			return 3;
		}
		return code.equals(codes(call.store).get(account)) ? 0 : 4;
	}

	/** A mobile number's account: 11 digits starting with 1, at zendatro.com.cn. */
	private static boolean valid(String account) {
		return account != null && account.matches("1\\d{10}@zendatro\\.com\\.cn");
	}

	private static void sendCode(Store store, String account) {
		codes(store).put(account, String.format("%06d", RANDOM.nextInt(1000000)));
	}

	private static Reply state(int state) {
		return Reply.ok("{\"state\":\"" + state + "\"}");
	}

	private static Map<String, String> codes(Store store) {
		return store.area("sms", new HashMap<String, String>());
	}

	private static Map<String, Map<String, String>> push(Store store) {
		return store.area("push", new HashMap<String, Map<String, String>>());
	}
}
