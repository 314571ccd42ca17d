// Stand-in for the vendor's cloud server, which can't be had: a small in-memory HTTP server on this machine.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the vendor's cloud server, which can't be had: a small HTTP server on this machine
 * keeping its data in memory. Every call is a POST of a JSON object answered with a JSON object:
 * /login (email, password → token, profile), /profile (token → profile), /backup (token, data),
 * /restore (token → data), /daily (device), /database (token → version, files), /app_version
 * (→ version_code, update_tip, update_type, url), /payment (token → paid). A refused token answers
 * 401. Payment answers unpaid unless a test marks the account paid with {@link #markPaid}.
 */
public class CloudServer {

	/** One account's profile and backup. */
	public static class Account {
		public String email;
		public int premium;
		public long expireTime = -1;
		public int customerStatus;
		public boolean freeAccount;
		public boolean paid;
		public String backup = "";
	}

	public final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	/** The database files the server offers, by file name, and their version. */
	public final Map<String, String> databases = new HashMap<String, String>();
	public String databaseVersion = "";
	public int appVersionCode;
	public String appUpdateTip = "";
	public String appUpdateType = "option";
	public String appUpdateUrl = "";
	public int dailyRuns;
	private final HttpServer http;

	public CloudServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The account of that e-mail, made on first use. */
	public synchronized Account account(String email) {
		Account account = accounts.get(email);
		if (account == null) {
			account = new Account();
			account.email = email;
			accounts.put(email, account);
		}
		return account;
	}

	/** For tests only: the account has paid; its payment check answers paid, its profile premium. */
	public synchronized void markPaid(String email) {
		account(email).paid = true;
		account(email).premium = 1;
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject answer;
		try {
			JSONObject request = new JSONObject(read(exchange.getRequestBody()));
			answer = answer(exchange.getRequestURI().getPath(), request);
			if (answer == null) {
				status = 401;
				answer = new JSONObject().put("error", "token refused");
			}
		} catch (JSONException e) {
			status = 400;
			answer = new JSONObject();
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The answer to one call; null when its token or sign-in is refused. */
	private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
		JSONObject answer = new JSONObject();
		switch (path) {
		case "/login":
			String email = request.optString("email");
			// Any non-empty password signs in, and an unknown e-mail gets a fresh account on the
			// spot, where a real sign-in would check the password.
			if (email.isEmpty() || request.optString("password").isEmpty()) {
				return null;
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, account(email));
			return answer.put("token", token).put("profile", profile(account(email)));
		case "/daily":
			dailyRuns++;
			return answer.put("ok", true);
		case "/app_version":
			return answer.put("version_code", appVersionCode).put("update_tip", appUpdateTip)
					.put("update_type", appUpdateType).put("url", appUpdateUrl);
		}
		Account account = tokens.get(request.optString("token"));
		if (account == null) {
			return null;
		}
		switch (path) {
		case "/profile":
			return profile(account);
		case "/backup":
			account.backup = request.optString("data");
			return answer.put("ok", true);
		case "/restore":
			return answer.put("data", account.backup);
		case "/database":
			return answer.put("version", databaseVersion).put("files", new JSONObject(databases));
		case "/payment":
			return answer.put("paid", account.paid);
		}
		return answer;
	}

	private static JSONObject profile(Account account) throws JSONException {
		return new JSONObject().put("email", account.email).put("premium", account.premium)
				.put("expire_time", account.expireTime).put("customer_status", account.customerStatus)
				.put("free_account", account.freeAccount);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Starts the stand-in on the port given (8765 by default) until the process ends. */
	public static void main(String[] args) throws IOException {
		CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("cloud stand-in listening on http://127.0.0.1:" + server.getPort() + "/");
	}
}
