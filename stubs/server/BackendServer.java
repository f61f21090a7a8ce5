// Stand-in for the service library's backend (games.my.mrgs talks to it through MRGSHost): an HTTP
// server on 127.0.0.1 that answers the old action protocol (MRGSTransferManager) and the REST calls
// (TransferManager, AuthCenterImpl, GeoIpInfoFetcher, HostProvider) from what each request carries,
// and keeps every request it received so that a test can read it back.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
	static final String PLATFORM = "Android";
	static final int TOKEN_LIFETIME_S = 3600;

	/** One request as received. REST requests have an empty post map and their body in body/json. */
	public static final class Received {
		public final String method;
		public final String path;
		/** The action protocol's "action", or for REST the route: oauth, config, metrics, event, email, payments, geo, country2. */
		public final String action;
		public final Map<String, String> get;
		/** The action protocol's POST map, form-decoded, nested keys flat as "user[userId]". */
		public final Map<String, String> post;
		public final String body;
		/** The JSON body (JSONObject or JSONArray) of a REST request, else null. */
		public final Object json;
		public final String authorization;
		/** False when the hash (action protocol) or the Bearer token (REST) was refused. */
		public final boolean accepted;

		Received(String method, String path, String action, Map<String, String> get, Map<String, String> post,
				 String body, Object json, String authorization, boolean accepted) {
			this.method = method;
			this.path = path;
			this.action = action;
			this.get = get;
			this.post = post;
			this.body = body;
			this.json = json;
			this.authorization = authorization;
			this.accepted = accepted;
		}
	}

	private final String appId;
	private final String appSecret;
	private final int requestedPort;
	private HttpServer server;
	private ExecutorService executor;

	private final List<Received> received = new ArrayList<>();
	private final Map<String, Long> tokens = new HashMap<>();
	private final Set<String> validReceipts = new HashSet<>();
	private final Map<String, JSONObject> productPrices = new HashMap<>();
	private final Set<String> checkedReceipts = new HashSet<>();
	private final Set<String> payingUsers = new HashSet<>();
	private final Map<String, JSONObject> serverData = new HashMap<>();
	private final Map<String, String[]> geo = new HashMap<>();
	private String bundleId = "";

	public BackendServer(String appId, String appSecret) {
		this(appId, appSecret, 0);
	}

	public BackendServer(String appId, String appSecret, int port) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.requestedPort = port;
	}

	public synchronized BackendServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** The base URL for MRGService.setHost, e.g. "http://127.0.0.1:41234/". */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** A test's own call: the receipt with this transactionId, receipt text, orderId or purchaseToken is valid. */
	public synchronized void markReceiptValid(String receipt) {
		validReceipts.add(receipt);
	}

	/** A test's own call: the price, currency and paymentAmount (USD) that a Play receipt check answers for this product; else 0 and "". */
	public synchronized void setProductPrice(String productId, double price, String currency, double paymentAmount) {
		try {
			productPrices.put(productId, new JSONObject().put("price", price).put("currency", currency).put("paymentAmount", paymentAmount));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Data that ServerData answers to this user (response.client). */
	public synchronized void putServerData(String userId, String key, Object value) {
		try {
			serverData.computeIfAbsent(userId, k -> new JSONObject()).put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The bundle id that the app's record holds (checkIntegration's bundle_id). */
	public synchronized void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	/** Where the client's address lies (geo and country2 answer it); unknown addresses give "". */
	public synchronized void setGeo(String address, String country, String region, String city) {
		geo.put(address, new String[]{country, region, city});
	}

	public synchronized List<Received> received() {
		return new ArrayList<>(received);
	}

	public synchronized List<Received> received(String action) {
		List<Received> result = new ArrayList<>();
		for (Received r : received) {
			if (r.action.equals(action)) {
				result.add(r);
			}
		}
		return result;
	}

	/** Waits until a request with this action has come, and returns the first one; null on timeout. */
	public synchronized Received await(String action, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			List<Received> list = received(action);
			long left = end - System.currentTimeMillis();
			if (!list.isEmpty() || left <= 0) {
				return list.isEmpty() ? null : list.get(0);
			}
			wait(left);
		}
	}

	private synchronized void record(Received r) {
		received.add(r);
		notifyAll();
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code;
		String answer;
		Object[] result;
		try {
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null && query.contains("hash=") && contentType != null && contentType.startsWith("multipart/form-data")) {
				result = action(exchange, query, contentType, body);
			} else {
				result = rest(exchange, new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
			code = (Integer) result[0];
			answer = (String) result[1];
		} catch (Exception e) {
			code = 500;
			answer = "{\"errorText\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// The old action protocol: query "<GET>&hash=md5(GET&POST&secret)", multipart field "POST".
	private Object[] action(HttpExchange exchange, String query, String contentType, String body) throws JSONException {
		int at = query.lastIndexOf("&hash=");
		String getString = at < 0 ? "" : query.substring(0, at);
		String hash = at < 0 ? "" : query.substring(at + 6);
		String postString = multipartField(body, contentType, "POST");
		Map<String, String> get = form(getString);
		Map<String, String> post = form(postString);
		String action = get.getOrDefault("action", "");
		boolean accepted = md5(getString + "&" + postString + "&" + appSecret).equals(hash);
		record(new Received("POST", exchange.getRequestURI().getPath(), action, get, post, postString, null,
				null, accepted));

		JSONObject reply = new JSONObject();
		reply.put("action", action);
		reply.put("currentTime", System.currentTimeMillis() / 1000);
		reply.put("isTest", "1".equals(post.get("testDevice")) ? "1" : "0");
		if (!accepted) {
			return new Object[]{403, reply.put("errorText", "wrong hash").toString()};
		}
		switch (action) {
			case "ServerData":
				reply.put("response", new JSONObject().put("client", clientData(post.get("userId"))));
				break;
			case "checkIntegration":
				reply.put("response", new JSONObject()
						.put("ivalid_platform", PLATFORM.equals(post.get("platform")) ? 0 : 1)
						.put("empty_payments_secret", 0)
						.put("invalid_payments_settings", "")
						.put("bundle_id", bundleId));
				break;
			case "BankCheckReceipt":
				bankCheckReceipt(reply, post);
				break;
			case "userLogin":
				reply.put("response", new JSONObject().put("userId", post.getOrDefault("user[userId]", "")));
				break;
			default:
				reply.put("response", "OK");
		}
		return new Object[]{200, reply.toString()};
	}

	private synchronized JSONObject clientData(String userId) throws JSONException {
		JSONObject data = new JSONObject(serverData.getOrDefault(userId, new JSONObject()).toString());
		return data.put("userId", userId);
	}

	private synchronized void bankCheckReceipt(JSONObject reply, Map<String, String> post) throws JSONException {
		String id = post.getOrDefault("transactionId", "");
		String receipt = post.getOrDefault("transactionReceipt", "");
		int status = receiptStatus(id.isEmpty() ? receipt : id, id, receipt);
		if (status < 0) {
			reply.put("status", status).put("errorText", "receipt is not valid");
			return;
		}
		String userId = post.getOrDefault("userId", "");
		boolean first = status == 0 && payingUsers.add(userId);
		reply.put("status", status)
				.put("isFirstClientValidation", status == 0)
				.put("firstPaymentUser", first ? 1 : 0)
				.put("paymentAmount", number(post.get("product[price]")))
				.put("isTestPurchase", 0)
				.put("response", new JSONObject().put("status", status).put("transactionId", id));
	}

	// -1 not valid, 0 valid and new, 1 valid and checked before. 'key' names the receipt once.
	private int receiptStatus(String key, String... candidates) {
		for (String candidate : candidates) {
			if (candidate != null && !candidate.isEmpty() && validReceipts.contains(candidate)) {
				return checkedReceipts.add(key) ? 0 : 1;
			}
		}
		return -1;
	}

	private Object[] rest(HttpExchange exchange, String body) throws JSONException {
		String path = exchange.getRequestURI().getPath();
		String route = route(path);
		Object json = null;
		if (body.startsWith("{") || body.startsWith("[")) {
			json = new JSONTokener(body).nextValue();
		}
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		boolean open = route.equals("oauth") || route.equals("geo") || route.equals("country2") || route.isEmpty();
		boolean accepted = open || bearerValid(authorization);
		Map<String, String> form = json == null ? form(body) : new LinkedHashMap<>();
		record(new Received(exchange.getRequestMethod(), path, route, form(exchange.getRequestURI().getRawQuery()),
				route.equals("oauth") ? form : new LinkedHashMap<>(), body, json, authorization, accepted));

		JSONObject reply = new JSONObject();
		if (route.isEmpty()) {
			return new Object[]{404, reply.put("errorText", "not found " + path).toString()};
		}
		if (!accepted) {
			return new Object[]{405, reply.put("errorText", "invalid token").toString()};
		}
		switch (route) {
			case "oauth":
				return oauth(form);
			case "geo":
			case "country2": {
				String[] where = geoOf(exchange.getRemoteAddress().getAddress().getHostAddress());
				return new Object[]{200, reply.put("country", where[0]).put("region", where[1]).put("city", where[2]).toString()};
			}
			default:
		}
		boolean playReceipt = route.equals("payments") && json instanceof JSONObject
				&& ((JSONObject) json).has("transactionReceipt");
		// The client routes a reply by its action: "config" to RemoteConfigImpl, a Play receipt check
		// to the Firebase module's "payments_android_add"; the others are named as TransferUtils names them.
		reply.put("action", route.equals("config") ? "config" : playReceipt ? "payments_android_add" : pathAction(path));
		reply.put("status", 200);
		reply.put("currentTime", System.currentTimeMillis() / 1000);
		if (route.equals("config")) {
			JSONObject request = json instanceof JSONObject ? (JSONObject) json : new JSONObject();
			reply.put("response", new JSONObject()
					.put("externId", pathAppId(path))
					.put("bundleId", bundleId)
					.put("platformTitle", PLATFORM)
					.put("userId", request.optString("userId"))
					.put("appVersion", request.optString("appVersion")));
		} else if (playReceipt) {
			reply.put("response", googlePayment((JSONObject) json));
		} else {
			int count = json instanceof JSONArray ? ((JSONArray) json).length() : 1;
			reply.put("response", new JSONObject().put("status", 0).put("received", count));
		}
		return new Object[]{200, reply.toString()};
	}

	private synchronized Object[] oauth(Map<String, String> form) throws JSONException {
		JSONObject reply = new JSONObject();
		if (!appId.equals(form.get("client_id")) || !appSecret.equals(form.get("client_secret"))
				|| !"client_credentials".equals(form.get("grant_type"))) {
			return new Object[]{401, reply.put("errorText", "invalid client").toString()};
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		long expire = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_S;
		tokens.put(token, expire);
		return new Object[]{200, reply.put("access_token", token).put("token_type", "Bearer").put("scope", "api")
				.put("expires_in", TOKEN_LIFETIME_S).put("access_token_expire", expire).toString()};
	}

	private synchronized boolean bearerValid(String authorization) {
		if (authorization == null || !authorization.startsWith("Bearer ")) {
			return false;
		}
		Long expire = tokens.get(authorization.substring(7));
		return expire != null && expire > System.currentTimeMillis() / 1000;
	}

	private synchronized JSONObject googlePayment(JSONObject request) throws JSONException {
		String receipt = request.optString("transactionReceipt");
		JSONObject data = new JSONObject();
		try {
			data = new JSONObject(new JSONObject(receipt).optString("data", "{}"));
		} catch (JSONException ignored) {
			// not a Play purchase: only the receipt text itself can match
		}
		String key = data.optString("purchaseToken", receipt);
		int status = receiptStatus(key, receipt, data.optString("orderId"), data.optString("purchaseToken"));
		JSONObject response = new JSONObject().put("status", status);
		if (status < 0) {
			return response.put("errorText", "receipt is not valid");
		}
		String userId = request.optJSONObject("user") != null ? request.getJSONObject("user").optString("userId") : "";
		JSONArray products = new JSONArray();
		JSONArray params = request.optJSONArray("productParams");
		for (int i = 0; params != null && i < params.length(); i++) {
			String sku = params.getJSONObject(i).optString("sku");
			JSONObject price = productPrices.getOrDefault(sku, new JSONObject().put("price", 0).put("currency", "").put("paymentAmount", 0));
			products.put(new JSONObject(price.toString()).put("productId", sku).put("quantity", 1));
		}
		return response.put("isFirstClientValidation", status == 0)
				.put("isFirstPaymentUser", status == 0 && payingUsers.add(userId))
				.put("isTestPurchase", false)
				.put("products", products);
	}

	private synchronized String[] geoOf(String address) {
		return geo.getOrDefault(address, new String[]{"", "", ""});
	}

	static String route(String path) {
		String p = path.endsWith("/") ? path : path + "/";
		String[] routes = {"oauth", "config", "metrics", "event", "email", "payments", "geo", "country2"};
		for (String r : routes) {
			if (p.contains("/" + r + "/") || p.endsWith("/" + r + "/") || (r.equals("oauth") && p.contains("oauth"))) {
				return r;
			}
		}
		return "";
	}

	// As the client's TransferUtils names a REST request: the segments after "/<version>/<appId>/".
	static String pathAction(String path) {
		List<String> parts = new ArrayList<>();
		String[] segments = path.split("/");
		for (int i = 3; i < segments.length; i++) {
			if (!segments[i].isEmpty()) {
				parts.add(segments[i]);
			}
		}
		return String.join("_", parts);
	}

	static String pathAppId(String path) {
		String[] segments = path.split("/");
		return segments.length > 2 ? segments[2] : "";
	}

	static String multipartField(String body, String contentType, String name) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return "";
		}
		String delimiter = "--" + contentType.substring(b + 9).split(";")[0].trim();
		for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd >= 0 && part.substring(0, headEnd).contains("name=\"" + name + "\"")) {
				String value = part.substring(headEnd + 4);
				return value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
			}
		}
		return "";
	}

	static Map<String, String> form(String s) {
		Map<String, String> map = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return map;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return Collections.unmodifiableMap(map);
	}

	static double number(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
