package com.example.standin;

import java.util.Map;

/**
 * One request to an operation: who asks, about which device, with what.
 */
public class Call {
	public final Store store;
	public final String account;
	public final String device;
	public final String op;
	public final Map<String, String> params;

	Call(Store store, String account, String device, String op, Map<String, String> params) {
		this.store = store;
		this.account = account;
		this.device = device;
		this.op = op;
		this.params = params;
	}

	public String param(String name) {
		return params.get(name);
	}
}
