// Stand-in for the platform's API server (not reachable here): answers the RequestFactory paths the SDK's jobs use, members kept in memory.
package platform;

import com.google.gson.*;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	static final Gson GSON = new Gson();
	static final String[] EMPTY = {"10001", "API_ERR_EMPTY_PARAMETER"}, BAD_TOKEN = {"10002", "API_ERR_AUTH_ACCESS_TOKEN"},
			PAY_VERIFY = {"20013", "API_ERR_PAY_VERIFY"};
	static final long MONTH = 30L * 24 * 60 * 60 * 1000;
	static final JsonPrimitive TRUE = new JsonPrimitive(true);

	static class Member {
		final long id;
		final String nickname;
		boolean guest;
		String regPath;
		final JsonObject eula = new JsonObject(); // the policy flags agreed through /eula/{appId}/agree

		Member(long id, String nickname, boolean guest, String regPath) {
			this.id = id; this.nickname = nickname; this.guest = guest; this.regPath = regPath;
		}

		JsonObject json() {
			return obj("member_id", id, "nickname", nickname, "email", "", "profile_img_url", "",
					"anonymous_yn", guest ? "Y" : "N", "reg_path", regPath);
		}
	}

	static class Pay {
		final Member member;
		final String inappId, userPayload;
		String order;
		boolean finished;

		Pay(Member member, String inappId, String userPayload) {
			this.member = member; this.inappId = inappId; this.userPayload = userPayload;
		}
	}

	@SuppressWarnings("serial")
	static class Fail extends RuntimeException {
		final String[] error;

		Fail(String[] error) {
			this.error = error;
		}
	}

	// login key ("udid:..", "sns:provider:id", "firebase:provider:id") -> member; access token / firebase jwt -> member
	final Map<String, Member> byKey = new HashMap<>(), tokens = new HashMap<>(), jwts = new HashMap<>();
	final Map<String, Pay> pays = new LinkedHashMap<>();
	final Map<String, JsonObject> verified = new LinkedHashMap<>(), prices = new HashMap<>();
	final Map<String, String> pushGroups = new HashMap<>();
	long lastMember, lastPay;

	String path;
	boolean post;
	Headers headers;
	Map<String, String> p;
	JsonObject body;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new StandInServer()::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("StandInServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String out;
		int status = 200;
		try {
			headers = ex.getRequestHeaders();
			path = ex.getRequestURI().getPath();
			post = "POST".equalsIgnoreCase(ex.getRequestMethod());
			p = new LinkedHashMap<>();
			form(ex.getRequestURI().getRawQuery());
			String text = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
			body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
			if (!text.startsWith("{"))
				form(text);
			try {
				JsonElement value = answer();
				out = value == null ? "{}" : obj("result_code", "000", "result_msg", "API_OK", "value", value).toString();
				status = value == null ? 404 : 200;
			} catch (Fail f) {
				out = obj("result_code", f.error[0], "result_msg", f.error[1], "error_params", new JsonObject()).toString();
			}
		} catch (RuntimeException e) {
			status = 500;
			out = String.valueOf(e);
		}
		byte[] bytes = out.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	JsonElement answer() {
		boolean maintenance = Boolean.getBoolean("platform.maintenance");
		// accounts
		if (is("/accounts/v3/global/login(_dmq)?|/accounts/v3/sns/login")) return login(find("sns", true));
		if (is("/accounts/v3/firebase/login")) {
			// one member per firebase uid: a guest uid that links a provider logs in as FIREBASE and stays the same member
			Member m = find("firebase", false);
			if (!"GUEST".equals(p.get("provider"))) {
				m.guest = false;
				m.regPath = p.get("provider");
			}
			return login(m);
		}
		if (is("/accounts/v3/firebase/autologin")) {
			Member m = jwts.containsKey(p.get("provider_jwt")) ? jwts.get(p.get("provider_jwt")) : tokens.get(token());
			if (m == null)
				throw new Fail(EMPTY);
			return login(m);
		}
		if (is("/accounts/v3/sns/login/choice")) {
			Member m = byKey.get("udid:" + need("udid"));
			if (m == null)
				return login(find("sns", false));
			byKey.put(key("sns", "provider", "provider_user_srl"), m);
			m.guest = false;
			m.regPath = p.get("provider");
			return login(m);
		}
		if (is("/accounts/v2/sns/\\d+/logout|/accounts/v3/(global|firebase)/logout")) {
			tokens.remove(token(), me());
			return TRUE;
		}
		if (is("/accounts/v3/firebase/unlink")) {
			Member m = me();
			String srl = need("provider_user_srl");
			boolean done = byKey.entrySet().removeIf(e -> e.getKey().startsWith("firebase:") && e.getKey().endsWith(":" + srl) && e.getValue() == m);
			return obj("member_id", m.id, "provider_user_srl", srl, "unlink_yn", yn(done));
		}
		if (is("/accounts/v3/firebase/swap")) {
			// the session's member changes to the member holding the firebase id (or takes that id if nobody holds it)
			Member m = tokens.get(p.get("access_token"));
			if (m == null)
				throw new Fail(BAD_TOKEN);
			Member holder = byKey.computeIfAbsent(key("firebase", "provider_sns", "provider_sns_srl"), k -> m);
			tokens.put(p.get("access_token"), holder);
			return obj("member_id", holder.id, "prev_member_id", m.id);
		}
		if (is("/accounts/v3/(sns|firebase)/search/conflict")) {
			Member holder = byKey.get(path.contains("/firebase/") ? key("firebase", "provider_sns", "provider_sns_srl") : key("sns", "provider", "provider_user_srl"));
			return obj("conflict_yn", yn(holder != null && holder != tokens.get(p.get("access_token"))), "member_id", holder == null ? 0 : holder.id);
		}
		if (is("/accounts/v3/global/authorize_pmang_dmq")) {
			String name = need("username");
			return tree(byKey.entrySet().stream().filter(e -> e.getKey().endsWith(":" + name)).map(e -> String.valueOf(e.getValue().id)).findFirst().orElse(""));
		}
		if (is("/members/leave/member")) {
			Member m = me();
			for (Map<String, Member> map : List.of(byKey, tokens, jwts))
				map.values().removeIf(x -> x == m);
			return obj("member_id", m.id, "add_day", p.get("addDay"), "leave_yn", "Y");
		}
		// push, policies, logs
		if (is("/gcm/[^/]+/register/2")) return obj("member_id", me().id, "puid", p.get("puid"), "fcm_token", p.get("fcm_token"));
		if (is("/gcm/[^/]+/setAllow")) { me(); return tree(p.get("allow")); }
		if (is("/eula/[^/]+/status")) return me().eula;
		if (is("/eula/[^/]+/agree")) {
			Member m = me();
			p.forEach((k, v) -> { if (k.endsWith("_yn")) m.eula.addProperty(k, v); });
			return TRUE;
		}
		if (is("/members/analytics")) { me(); return TRUE; }
		if (is("/referrer/save")) return tree(p.get("referrer"));
		if (is("/message/received")) return tree(p.get("sendId"));
		if (is("/pushgroup/[^/]+/[^/]+")) {
			String memberId = path.substring(path.lastIndexOf('/') + 1);
			if (post)
				pushGroups.put(memberId, p.get("pushgroup"));
			return post ? tree(p.get("pushgroup")) : obj("member_id", memberId, "pushgroup", pushGroups.get(memberId));
		}
		// maintenance: off unless the system property platform.maintenance is true
		if (is("/banner/routine")) return obj("routine", yn(maintenance), "type", "all", "neonLive", "N", "appIds", new JsonArray());
		if (is("/banner/detail")) return notice(new JsonObject());
		if (is("/routine/[^/]+")) return notice(obj("evasion", yn(!maintenance)));
		if (is("/inspection/status.json")) return notice(obj("inspection", yn(maintenance), "kill_app", yn(maintenance)));
		if (is("/resource/rooting_app.json"))
			return tree(List.of("com.chelpus.lackypatch", "com.dimonvideo.luckypatcher", "com.forpda.lp", "cc.madkite.freedom"));
		// prices and purchases
		if (is("/product/price/localization")) return post ? savePrices() : prices();
		if (is("/payment/payload/market|/global/pay/payload/(market|onestore)")) {
			Member m = me();
			String payId = String.valueOf(++lastPay);
			pays.put(payId, new Pay(m, p.get("storeId"), p.get("userPayload")));
			return obj("pay_id", payId, "inapp_id", p.get("storeId"), "payload", payId, "use_type", "CONSUMABLE",
					"obfuscated_account_id", String.valueOf(m.id), "pay_dt", String.valueOf(System.currentTimeMillis()));
		}
		if (is("/payment/verify/market|/global/pay/verify/(market|ONESTORE)|/onestore/verify")) {
			Member m = me();
			String data = Stream.of(p.get("signedData"), p.get("verifyData"), p.get("signed_data")).filter(s -> s != null && !s.isEmpty())
					.findFirst().orElseThrow(() -> new Fail(EMPTY));
			JsonArray out = new JsonArray();
			try {
				for (JsonObject o : orders(new JsonPrimitive(data)))
					out.add(verify(m, o));
			} catch (IllegalStateException | JsonParseException e) {
				throw new Fail(PAY_VERIFY);
			}
			return out;
		}
		if (is("/payment/finish/market")) {
			Pay pay = pays.get(p.get("pay_id"));
			boolean mine = pay != null && pay.member == me();
			if (mine)
				pay.finished = true;
			return tree(mine);
		}
		if (is("/billing/common/forceReceipt")) {
			me();
			for (String order : p.getOrDefault("orderId", "").replaceAll("[\\[\\] ]", "").split(","))
				pays.values().forEach(x -> x.finished |= order.equals(x.order));
			return TRUE;
		}
		if (is("/billing/subscription/checkstatus")) return subscriptions(me());
		// the generic request (CustomUrlRequest, marked by its cp-ud header): echo the params
		if (!headers.containsKey("cp-ud"))
			return null;
		if (headers.containsKey("access_token"))
			me();
		JsonObject echo = new JsonObject();
		p.forEach(echo::addProperty);
		return echo;
	}

	String key(String space, String provider, String srl) {
		return space + ":" + p.getOrDefault(provider, "") + ":" + need(srl);
	}

	Member find(String space, boolean guestByUdid) {
		String provider = p.getOrDefault("provider", "");
		boolean guest = guestByUdid && (provider.isEmpty() || provider.equals("GUEST"));
		String key = guest ? "udid:" + need("udid") : space.equals("firebase") ? "firebase::" + need("provider_user_srl") : key(space, "provider", "provider_user_srl");
		Member m = byKey.get(key);
		if (m == null) {
			String regPath = guest ? "GUEST" : provider;
			m = new Member(++lastMember, p.getOrDefault("provider_display_name", regPath + lastMember), guest || provider.equals("GUEST"), regPath);
			byKey.put(key, m);
		}
		return m;
	}

	JsonObject login(Member m) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, m);
		if (p.containsKey("provider_jwt"))
			jwts.put(p.get("provider_jwt"), m);
		JsonObject value = obj("access_token", token, "member", m.json(), "force_refresh_token", false);
		if (p.containsKey("callTime"))
			value.addProperty("callTime", p.get("callTime"));
		return value;
	}

	JsonObject savePrices() {
		JsonObject v = body.has("value") ? body.getAsJsonObject("value") : body;
		JsonObject price = v.has("price") ? v.getAsJsonObject("price") : new JsonObject();
		JsonObject old = v.has("price_old") ? v.getAsJsonObject("price_old") : new JsonObject();
		for (String id : price.keySet())
			prices.put(id, obj("price", price.get(id), "price_old", old.get(id), "price_currency_code", v.get("price_currency_code")));
		return obj("saved", price.size());
	}

	JsonObject prices() {
		JsonObject out = new JsonObject();
		for (String id : p.getOrDefault("inappIds", "").split(","))
			if (prices.containsKey(id))
				out.add(id, prices.get(id));
		return out;
	}

	// purchases sent for verification: {"orders":[..]}, an array, or one purchase; each may wrap its purchase JSON (with signature)
	static List<JsonObject> orders(JsonElement e) {
		List<JsonObject> out = new ArrayList<>();
		if (e.isJsonPrimitive() && e.getAsString().trim().matches("(?s)[\\[{].*"))
			out.addAll(orders(JsonParser.parseString(e.getAsString())));
		else if (e.isJsonArray())
			e.getAsJsonArray().forEach(x -> out.addAll(orders(x)));
		else if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("orders"))
				out.addAll(orders(o.get("orders")));
			else if (o.has("productId") || o.has("storeId") || o.has("inapp_id"))
				out.add(o);
			else
				o.entrySet().forEach(x -> out.addAll(orders(x.getValue())));
		}
		return out;
	}

	JsonObject verify(Member m, JsonObject o) {
		String product = str(o, "productId", "storeId", "inapp_id"), order = str(o, "orderId", "pay_id"), token = str(o, "purchaseToken");
		// the pay named by the request or the purchase, else the one that took this order, else the member's latest open pay for the product
		String payId = Stream.of(p.get("pay_id"), str(o, "pay_id"), str(o, "developerPayload")).filter(pays::containsKey).findFirst()
				.orElseGet(() -> pays.entrySet().stream().filter(e -> order.equals(e.getValue().order)).map(Map.Entry::getKey).findFirst()
				.orElseGet(() -> pays.entrySet().stream().filter(e -> e.getValue().order == null && e.getValue().member == m
						&& product.equals(e.getValue().inappId)).map(Map.Entry::getKey).reduce((a, b) -> b).orElse(null)));
		if (payId == null)
			pays.put(payId = String.valueOf(++lastPay), new Pay(m, product, ""));
		Pay pay = pays.get(payId);
		boolean ok = !product.isEmpty() && !order.isEmpty() && num(str(o, "purchaseState")) == 0 && pay.member == m;
		boolean renewing = o.has("autoRenewing") && o.get("autoRenewing").getAsBoolean();
		long time = num(str(o, "purchaseTime", "pay_dt"));
		time = time == 0 ? System.currentTimeMillis() : time;
		if (ok)
			pay.order = order;
		JsonObject r = obj("order_id", order, "product_id", product, "inapp_id", product, "pay_id", payId,
				"product_type", o.has("autoRenewing") || "subs".equals(str(o, "productType", "product_type")) ? "subs" : "inapp",
				"developer_payload", str(o, "developerPayload").isEmpty() ? payId : str(o, "developerPayload"), "user_payload", pay.userPayload,
				"purchase_token", token, "google_purchase_token", token, "purchase_id", str(o, "purchaseId"), "time", time, "result", ok,
				"subs_auto_renewing_yn", yn(renewing), "subs_start_datetime", String.valueOf(time), "subs_expire_datetime", String.valueOf(time + MONTH),
				"is_effected", pay.finished, "is_force_receipt", false, "is_token_finish", pay.finished,
				"wrong_member", pay.member == m ? 0 : pay.member.id, "member_id", m.id);
		if (ok)
			verified.put(order, r);
		return r;
	}

	JsonArray subscriptions(Member m) {
		JsonArray out = new JsonArray();
		for (JsonObject r : verified.values()) {
			if (r.get("member_id").getAsLong() != m.id || !"subs".equals(r.get("product_type").getAsString()))
				continue;
			long time = r.get("time").getAsLong();
			out.add(obj("member_id", m.id, "app_id", num(p.get("appId")), "inapp_id", r.get("product_id"), "pay_id", num(r.get("pay_id").getAsString()),
					"pg_code", p.getOrDefault("pgCode", "MARKET"), "renewal_count", 0, "pg_transaction_id", r.get("order_id"),
					"original_transaction_id", r.get("order_id"), "purchase_date", time, "expires_date", time + MONTH,
					"active", time + MONTH > System.currentTimeMillis()));
		}
		return out;
	}

	static JsonObject notice(JsonObject o) {
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		o.addProperty("title", "Maintenance");
		o.addProperty("body", "The server is under maintenance.");
		o.addProperty("startDt", LocalDateTime.now().format(f));
		o.addProperty("endDt", LocalDateTime.now().plusHours(1).format(f));
		return o;
	}

	boolean is(String re) {
		return path.matches("(/.*)?(" + re + ")");
	}

	String token() {
		return headers.getFirst("access_token");
	}

	Member me() {
		Member m = tokens.get(token());
		if (m == null)
			throw new Fail(BAD_TOKEN);
		return m;
	}

	String need(String key) {
		String v = p.get(key);
		if (v == null || v.isEmpty())
			throw new Fail(EMPTY);
		return v;
	}

	void form(String s) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	static String str(JsonObject o, String... keys) {
		for (String k : keys)
			if (o.has(k) && !o.get(k).isJsonNull())
				return o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString();
		return "";
	}

	static long num(String s) {
		return s != null && s.matches("\\d{1,18}") ? Long.parseLong(s) : 0;
	}

	static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	static JsonElement tree(Object v) {
		return v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], tree(kv[i + 1]));
		return o;
	}
}
