package com.example.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in servers' memory: what the app sends is kept here and answered from, and a test
 * plays the watch by putting its reports here.
 */
public class Store {
	/** account name -> password */
	public final Map<String, String> passwords = Collections.synchronizedMap(new HashMap<String, String>());
	/** access token -> account name */
	public final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
	/** "device/op" -> the watch's last report for that resource, as JSON text */
	public final Map<String, String> reports = Collections.synchronizedMap(new HashMap<String, String>());
	/** every control request: "device/op" and its parameters, in order */
	public final List<Command> commands = Collections.synchronizedList(new ArrayList<Command>());
	/** receipt -> file bytes (uploads, and files the watch puts) */
	public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/** "owner/repo" -> synced file */
	public final Map<String, byte[]> repos = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/** what each area keeps beside the above, by a key of its own */
	public final Map<String, Object> areas = Collections.synchronizedMap(new HashMap<String, Object>());

	public static class Command {
		public final String account, device, op;
		public final Map<String, String> params;

		Command(String account, String device, String op, Map<String, String> params) {
			this.account = account;
			this.device = device;
			this.op = op;
			this.params = params;
		}
	}

	/** The watch's report for a resource of a device. */
	public void report(String device, String op, String json) {
		reports.put(device + "/" + op, json);
	}

	/** Puts a file as the watch uploads it; returns its receipt. */
	public String putFile(byte[] data) {
		String receipt = UUID.randomUUID().toString().replace("-", "");
		files.put(receipt, data);
		return receipt;
	}

	/** The control requests of one operation, oldest first. */
	public List<Command> commands(String op) {
		List<Command> found = new ArrayList<Command>();
		synchronized (commands) {
			for (Command command : commands) {
				if (command.op.equals(op)) {
					found.add(command);
				}
			}
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	public <T> T area(String key, T empty) {
		synchronized (areas) {
			if (!areas.containsKey(key)) {
				areas.put(key, empty);
			}
			return (T) areas.get(key);
		}
	}

	public void clear() {
		passwords.clear();
		tokens.clear();
		reports.clear();
		commands.clear();
		files.clear();
		repos.clear();
		areas.clear();
	}
}
