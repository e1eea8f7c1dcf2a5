package com.example.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
	/**
	 * "device/op" -> the watch's last report for that resource, as JSON text; "device/op/token"
	 * -> its report for the command or event of that token
	 */
	public final Map<String, String> reports = Collections.synchronizedMap(new HashMap<String, String>());
	/** every control request: "device/op" and its parameters, in order */
	public final List<Command> commands = Collections.synchronizedList(new ArrayList<Command>());
	/** receipt -> file bytes (uploads, and files the watch puts) */
	public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/** "owner/repo" -> synced file */
	public final Map<String, byte[]> repos = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/** what each area keeps beside the above, by a key of its own */
	public final Map<String, Object> areas = Collections.synchronizedMap(new HashMap<String, Object>());
	/** devices whose watch is online: it takes a command as it comes (na "1"); another's waits (na "0") */
	public final Set<String> online = Collections.synchronizedSet(new HashSet<String>());
	/** the last token handed out: commands, messages and reports share one count */
	private int token;

	public static class Command {
		public final String device, op;
		public final Map<String, String> params;
		/** the command's token, as the app reads it from the answer */
		public final int tk;

		Command(String device, String op, Map<String, String> params, int tk) {
			this.device = device;
			this.op = op;
			this.params = params;
			this.tk = tk;
		}
	}

	/** A new token, one more than the last handed out. */
	public synchronized int newToken() {
		return ++token;
	}

	/** The watch's report for a resource of a device on an event of its own: kept under a new token, returned. */
	public int report(String device, String op, String json) {
		int token = newToken();
		report(device, op, token, json);
		return token;
	}

	/** The watch's report that answers the command or event of a token; it is also the device's last. */
	public void report(String device, String op, int token, String json) {
		reports.put(device + "/" + op, json);
		reports.put(device + "/" + op + "/" + token, json);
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
		online.clear();
	}
}
