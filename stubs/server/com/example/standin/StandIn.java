package com.example.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zendatro.oauth.OAuthUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to, each listening where its host name points
 * (stubs/hosts: loopback): the CSS API (CSS_HOST, localhost:8100 by default), the registration
 * and SMS servers (svs.example and sms.example, port 8102) and the upgrade server
 * (update.example, port 80, serving stubs/update). It keeps what the app sends
 * in a Store and answers from it.
 */
public class StandIn {
	private static StandIn running;

	public final Store store = new Store();
	/** CSS operations by "kind/op": account/..., dev/..., res/..., ctrl/... */
	public final Map<String, Op> ops = new HashMap<String, Op>();
	/** registration and SMS requests by path */
	public final Map<String, Op> svs = new HashMap<String, Op>();
	/** files of the upgrade server by path; others come from stubs/update */
	public final Map<String, byte[]> updates = new HashMap<String, byte[]>();
	final String key, secret;
	private HttpServer[] servers;

	private StandIn(String key, String secret) {
		this.key = key;
		this.secret = secret;
		CoreOps.register(this);
		AccountOps.register(this);
		AwardOps.register(this);
		SafeZoneOps.register(this);
		HistoryOps.register(this);
		DeviceOps.register(this);
		InteractiveOps.register(this);
	}

	/** Starts the stand-in once; later calls return the running one. */
	public static synchronized StandIn start(String key, String secret) throws IOException {
		if (running == null) {
			StandIn standIn = new StandIn(key, secret);
			String css = System.getenv("CSS_HOST");
			css = css == null || css.isEmpty() ? "localhost:8100" : css;
			int colon = css.lastIndexOf(':');
			standIn.servers = new HttpServer[] {
					standIn.serve(css.substring(0, colon), Integer.parseInt(css.substring(colon + 1)), standIn.new Css()),
					standIn.serve("svs.example", 8102, standIn.new Svs()),
					standIn.serve("update.example", 80, standIn.new Update()) };
			running = standIn;
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			for (HttpServer server : running.servers) {
				server.stop(0);
			}
			running = null;
		}
	}

	/** Forgets everything kept. */
	public void reset() {
		store.clear();
		updates.clear();
	}

	/** Listens where the host's name points (stubs/hosts: loopback). */
	private HttpServer serve(String host, int port, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** The CSS API: signed requests with a token, but for /gen_tk (signed) and /up, /down. */
	private class Css implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange);
			Reply reply;
			try {
				if (path.equals("/up") || path.equals("/down")) {
					reply = CoreOps.file(store, path, params, body(exchange));
				} else {
					reply = signed(exchange, path, params);
				}
			} catch (Exception e) {
				e.printStackTrace();
				reply = new Reply(500, String.valueOf(e));
			}
			send(exchange, reply);
		}

		private Reply signed(HttpExchange exchange, String path, Map<String, String> params)
				throws Exception {
			String sign = params.remove("_sign");
			String tk = params.remove("_tk");
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
			HashMap<String, String> signed = new HashMap<String, String>(params);
			if (sign == null || !sign.equals(OAuthUtil.getSignature(url, signed,
					exchange.getRequestMethod(), key, secret))) {
				return new Reply(401, "{\"error\":\"sign\"}");
			}
			if (path.equals("/gen_tk")) {
				String account = params.get("u");
				String password = store.passwords.get(account);
				if (password == null || !password.equals(params.get("p"))) {
					return new Reply(401, "{\"error\":\"account\"}");
				}
				String token = UUID.randomUUID().toString().replace("-", "");
				store.tokens.put(token, account);
				return Reply.ok("{\"tk\":\"" + token + "\"}");
			}
			String account = tk == null ? null : store.tokens.get(tk);
			if (account == null) {
				return new Reply(401, "{\"error\":\"token\"}");
			}
			params.put("_tk", tk);
			String[] parts = path.substring(1).split("/");
			String kind = parts[0], op = parts[parts.length - 1];
			String device = parts.length == 4 ? parts[2] : null;
			Call call = new Call(store, account, device, op, params);
			Store.Command command = null;
			if (kind.equals("ctrl")) {
				command = new Store.Command(device, op, params, store.newToken());
				store.commands.add(command);
			}
			Op handler = ops.get(kind + "/" + op);
			if (handler != null) {
				return handler.run(call);
			}
			if (command != null) {
				return Reply.ok(new JSONObject().put("na", store.online.contains(device) ? "1" : "0")
						.put("tk", command.tk).toString());
			}
			String token = params.get("token");
			String report = kind.equals("res")
					? store.reports.get(device + "/" + op + (token == null ? "" : "/" + token)) : null;
			return report == null ? new Reply(404, "{}") : Reply.ok(report);
		}
	}

	/** svs.example and sms.example: form posts by path. */
	private class Svs implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath().substring(1);
			Op op = svs.get(path);
			Reply reply;
			try {
				reply = op == null ? new Reply(404, "{}") : op.run(new Call(store, null, null, path,
						params(exchange)));
			} catch (Exception e) {
				e.printStackTrace();
				reply = new Reply(500, String.valueOf(e));
			}
			send(exchange, reply);
		}
	}

	/** update.example: the upgrade description and the file it points to. */
	private class Update implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			byte[] data = updates.get(path);
			File file = new File("stubs/update", path);
			if (data == null && file.isFile()) {
				data = Files.readAllBytes(file.toPath());
			}
			send(exchange, data == null ? new Reply(404, "") : new Reply(200, data));
		}
	}

	/** The query's parameters, and for a form post the body's. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(exchange.getRequestMethod()) && !exchange.getRequestURI().getPath().equals("/up")
				&& (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			parse(new String(body(exchange), "UTF-8"), params);
		}
		return params;
	}

	private static void parse(String text, Map<String, String> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static byte[] body(HttpExchange exchange) throws IOException {
		return exchange.getRequestBody().readAllBytes();
	}

	private static void send(HttpExchange exchange, Reply reply) throws IOException {
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}
}
