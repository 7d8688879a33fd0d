package com.veltanor.babypass.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * A stand-in for the app's backend server, for tests and runs on this machine; it is not the real
 * service. It answers the paths under /babypass-server/ (whatever the Host: the app reaches it
 * through the JVM's http.proxyHost/http.proxyPort) from what the app sends, keeping its accounts,
 * codes and bookings in memory. The SMS gateway and the payment provider are stand-ins too: codes
 * go to an outbox (printed, read by {@link #lastCode}), and payments succeed only after
 * {@link #setPaid}(true).
 */
public class BackendStub {

	private static final String ROOT = "/babypass-server/";
	private static final int OK = 200;
	private static final int FAIL = 500;
	private static final Set<String> POSTS = Set.of("version/check", "login", "user/updateInfo",
			"appointment/book", "product/pay");
	private static final Set<String> GETS = Set.of("sms/code", "common/getHotwords", "common/getCityList",
			"product/query");

	private static final Pattern MOBILE = Pattern.compile("\\d{11}");
	/** The text FinishPersonalInfoActivity signs. */
	private static final Pattern UPDATE_INFO = Pattern.compile(
			"nickName=(.*)&sex=(\\d+)&reqTime=(.*)&userId=(\\d+)&birthDay=(.*)", Pattern.DOTALL);
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu-MM-dd")
			.withResolverStyle(ResolverStyle.STRICT);

	/** Versions and url that version/check gives; "1.0.0" is the app's versionName. */
	public volatile String availableVersion = "1.0.0";
	public volatile String newestVersion = "1.0.0";
	public volatile String apkUrl = "http://www.server.example/babypass-server/download/babypass.apk";
	/** The launch tips, (title, content) pairs. */
	public final List<String[]> tips = new CopyOnWriteArrayList<String[]>();
	/** Paths answered with an error and no data, as a server in trouble answers. */
	public final Set<String> failing = ConcurrentHashMap.newKeySet();
	/** common/getHotwords. */
	public final List<String> hotwords = new CopyOnWriteArrayList<String>();
	/** common/getCityList, id to name in insertion order. */
	public final Map<Integer, String> cities = Collections.synchronizedMap(new LinkedHashMap<Integer, String>());

	private final List<Product> products = new ArrayList<Product>();
	private final Map<String, Integer> deviceIds = new HashMap<String, Integer>();
	private final Map<String, String> outbox = new HashMap<String, String>();
	private final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
	private final Map<String, Account> byMobile = new HashMap<String, Account>();
	private final Set<String> bookings = new HashSet<String>();
	private volatile boolean paid = false;
	private int nextDeviceId = 1;
	private int nextUserId = 1;

	private final SecureRandom random = new SecureRandom();
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private HttpServer server;
	private ExecutorService executor;

	/** The account as the app's AccountDTO reads it; transient fields stay in the stub. */
	private static class Account {
		int id;
		String mobileNo;
		String nickName;
		int sex;
		String birthday;
		String headPic;
		int level;
		String from;
		String to;
		String publicKey;
		String deviceId;
		transient String birthDay;
		transient PrivateKey privateKey;
	}

	private static class Product {
		int id;
		String name;
		double price;
		transient int days;

		Product(int id, String name, double price, int days) {
			this.id = id;
			this.name = name;
			this.price = price;
			this.days = days;
		}
	}

	private BackendStub() {
		tips.add(new String[] { "使用说明", "一张宝贝通卡，畅享众多早教和兴趣机构的课程，在线预约后按时到店即可。" });
		tips.add(new String[] { "课程类型", "游泳、英语、美术、音乐、舞蹈、运动等多种课程，适合0到12岁的宝贝。" });
		Collections.addAll(hotwords, "游泳", "英语", "美术", "音乐", "舞蹈", "早教", "轮滑", "围棋");
		cities.put(1, "北京");
		cities.put(2, "上海");
		cities.put(3, "广州");
		cities.put(4, "深圳");
		products.add(new Product(1, "月卡", 99.0, 30));
		products.add(new Product(2, "季卡", 269.0, 90));
		products.add(new Product(3, "年卡", 899.0, 365));
	}

	/** Starts a stub on 127.0.0.1, on a free port. */
	public static BackendStub start() throws IOException {
		BackendStub stub = new BackendStub();
		stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		stub.server.createContext(ROOT, stub::handle);
		stub.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "BackendStub");
			t.setDaemon(true);
			return t;
		});
		stub.server.setExecutor(stub.executor);
		stub.server.start();
		return stub;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last code "sent" to that number, or null. */
	public synchronized String lastCode(String mobileNo) {
		return outbox.get(mobileNo);
	}

	/** The billing stand-in: product/pay succeeds only while this is true. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** The account id of that number, 0 when none. */
	public synchronized int userIdOf(String mobileNo) {
		Account a = byMobile.get(mobileNo);
		return a == null ? 0 : a.id;
	}

	/** nickName, sex and birthDay as stored, or null when there is no such account. */
	public synchronized Map<String, String> profile(int userId) {
		Account a = accounts.get(userId);
		if (a == null)
			return null;
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("nickName", a.nickName);
		m.put("sex", String.valueOf(a.sex));
		m.put("birthDay", a.birthDay);
		return m;
	}

	/** The text of a sign made with that account's public key, or null. */
	public synchronized String decryptSign(int userId, String sign) {
		Account a = accounts.get(userId);
		if (a == null || sign == null)
			return null;
		try {
			byte[] data = Base64.getDecoder().decode(sign);
			int block = (((RSAPrivateKey) a.privateKey).getModulus().bitLength() + 7) / 8;
			if (data.length == 0 || data.length % block != 0)
				return null;
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, a.privateKey);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += block)
				out.writeBytes(cipher.doFinal(data, i, block));
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(out.toByteArray()))
					.toString();
		} catch (IllegalArgumentException | GeneralSecurityException | CharacterCodingException e) {
			return null;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().substring(ROOT.length());
			String method = ex.getRequestMethod();
			Map<String, String> p;
			try {
				p = params(ex);
			} catch (IllegalArgumentException e) {
				send(ex, 400, null);
				return;
			}
			boolean post = POSTS.contains(path);
			if (!post && !GETS.contains(path)) {
				send(ex, 404, null);
				return;
			}
			if (!(post ? "POST" : "GET").equals(method)) {
				send(ex, 405, null);
				return;
			}
			Map<String, Object> answer;
			synchronized (this) {
				answer = answer(path, p);
			}
			send(ex, 200, gson.toJson(answer));
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> answer(String path, Map<String, String> p) {
		if (failing.contains(path))
			return result(FAIL, "服务器繁忙", null);
		switch (path) {
		case "version/check":
			return versionCheck(p);
		case "sms/code":
			return smsCode(p);
		case "login":
			return login(p);
		case "user/updateInfo":
			return updateInfo(p);
		case "common/getHotwords":
			return result(OK, "ok", new ArrayList<String>(hotwords));
		case "common/getCityList":
			return cityList();
		case "product/query":
			return productQuery(p);
		case "appointment/book":
			return book(p);
		default:
			return pay(p);
		}
	}

	private Map<String, Object> versionCheck(Map<String, String> p) {
		String uniqueId = p.containsKey("uniqueId") ? p.get("uniqueId") : "";
		Integer deviceId = deviceIds.get(uniqueId);
		if (deviceId == null) {
			deviceId = nextDeviceId++;
			deviceIds.put(uniqueId, deviceId);
		}
		Account a = accounts.get(toInt(p.get("userId")));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("deviceId", deviceId);
		if (a != null)
			data.put("userId", a.id);
		data.put("membershipTo", a == null ? null : a.to);
		data.put("availableVersion", availableVersion);
		data.put("newestVersion", newestVersion);
		data.put("apkUrl", apkUrl);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String[] tip : tips) {
			Map<String, String> t = new LinkedHashMap<String, String>();
			t.put("title", tip[0]);
			t.put("content", tip[1]);
			list.add(t);
		}
		data.put("tips", list);
		return result(OK, "ok", data);
	}

	private Map<String, Object> smsCode(Map<String, String> p) {
		String mobileNo = p.get("mobileNo");
		if (mobileNo == null || !MOBILE.matcher(mobileNo).matches())
			return result(FAIL, "手机号码格式不正确", null);
		String code = String.format("%06d", random.nextInt(1000000));
		outbox.put(mobileNo, code);
		System.out.println("[BackendStub SMS] to " + mobileNo + ": 您的验证码是 " + code);
		return result(OK, "验证码已发送", null);
	}

	private Map<String, Object> login(Map<String, String> p) {
		String mobileNo = p.get("mobileNo");
		String code = p.get("code");
		if (mobileNo == null || code == null || !code.equals(outbox.get(mobileNo)))
			return result(FAIL, "验证码错误", null);
		Account a = byMobile.get(mobileNo);
		if (a == null) {
			KeyPair keys;
			try {
				KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
				gen.initialize(1024, random);
				keys = gen.generateKeyPair();
			} catch (GeneralSecurityException e) {
				return result(FAIL, "服务器错误", null);
			}
			a = new Account();
			a.id = nextUserId++;
			a.mobileNo = mobileNo;
			a.deviceId = p.get("deviceId");
			a.publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
			a.privateKey = keys.getPrivate();
			accounts.put(a.id, a);
			byMobile.put(mobileNo, a);
		}
		return result(OK, "登录成功", a);
	}

	private Map<String, Object> updateInfo(Map<String, String> p) {
		Account a = accounts.get(toInt(p.get("userId")));
		String text = signedText(a, p);
		if (text == null)
			return result(FAIL, "签名无效", null);
		Matcher m = UPDATE_INFO.matcher(text);
		if (!m.matches() || !m.group(4).equals(String.valueOf(a.id)))
			return result(FAIL, "签名无效", null);
		int sex = toInt(m.group(2));
		String birthDay = m.group(5);
		try {
			LocalDate.parse(birthDay, DAY);
		} catch (DateTimeParseException e) {
			return result(FAIL, "生日格式不正确", null);
		}
		if (m.group(1).isEmpty() || (sex != 1 && sex != 2))
			return result(FAIL, "资料不完整", null);
		a.nickName = m.group(1);
		a.sex = sex;
		a.birthDay = birthDay;
		a.birthday = birthDay + " 00:00:00";
		return result(OK, "资料已保存", null);
	}

	private Map<String, Object> cityList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		synchronized (cities) {
			for (Map.Entry<Integer, String> e : cities.entrySet()) {
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				c.put("id", e.getKey());
				c.put("name", e.getValue());
				list.add(c);
			}
		}
		return result(OK, "ok", list);
	}

	private Map<String, Object> productQuery(Map<String, String> p) {
		if (signedText(accounts.get(toInt(p.get("userId"))), p) == null)
			return result(FAIL, "签名无效", null);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("products", products);
		return result(OK, "ok", data);
	}

	private Map<String, Object> book(Map<String, String> p) {
		Account a = accounts.get(toInt(p.get("userId")));
		if (signedText(a, p) == null)
			return result(FAIL, "签名无效，请重新登录", null);
		String skuId = p.get("skuId");
		String date = p.get("date");
		if (skuId == null || skuId.isEmpty() || date == null || date.isEmpty())
			return result(FAIL, "预约信息不完整", null);
		if (!bookings.add(a.id + "|" + skuId + "|" + date))
			return result(FAIL, "您已经预约过该课程（" + date + "）", null);
		return result(OK, "预约成功（" + date + "）", null);
	}

	private Map<String, Object> pay(Map<String, String> p) {
		Account a = accounts.get(toInt(p.get("userId")));
		if (signedText(a, p) == null)
			return result(FAIL, "签名无效，请重新登录", null);
		Product product = null;
		for (Product x : products)
			if (String.valueOf(x.id).equals(p.get("productId")))
				product = x;
		if (product == null)
			return result(FAIL, "商品不存在", null);
		if (!paid)
			return result(FAIL, "未支付", null);
		LocalDate today = LocalDate.now();
		a.from = today.format(DAY);
		a.to = today.plusDays(product.days).format(DAY);
		return result(OK, "支付成功，会员有效期至" + a.to, null);
	}

	/** The decrypted sign of that account when it carries userId=<its id>, else null. */
	private String signedText(Account a, Map<String, String> p) {
		if (a == null)
			return null;
		String text = decryptSign(a.id, p.get("sign"));
		if (text == null)
			return null;
		for (String pair : text.split("&"))
			if (pair.equals("userId=" + a.id))
				return text;
		return null;
	}

	private static int toInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> result(int code, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("msg", msg);
		m.put("data", data);
		return m;
	}

	/** The query and, for a form post, the body; both URL-decoded as UTF-8. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		try (InputStream in = ex.getRequestBody()) {
			byte[] body = in.readAllBytes();
			if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))
				parse(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parse(String raw, Map<String, String> p) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] out = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		}
	}
}
