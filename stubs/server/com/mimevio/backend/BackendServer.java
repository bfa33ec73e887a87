package com.mimevio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's backend: the API under /api/... and the web pages under /forMimevioApp/...,
 * served by the JDK's built-in HTTP server on the loopback address the manifest's BASEURL names. It
 * keeps its own state (users and access tokens, validate codes, chat, orders and balances, feedback,
 * uploads), starting from backend-data.json on the class path, and never calls any outside address.
 * Replies use the app's envelope {"Code":200 on success,"Msg":error text,"Data":...}.
 */
public class BackendServer implements HttpHandler {

	public static final String HOST = "http://127.0.0.1:18080";
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset ISO = Charset.forName("ISO-8859-1");

	private static BackendServer instance;

	private JsonObject data;
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	// access token -> user id
	private final Map<String, String> tokens = new HashMap<String, String>();
	// "register:<phone>" or "reset:<phone>" -> code
	private final Map<String, String> codes = new HashMap<String, String>();
	// phone -> last code sent to it
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	// "<user id>|<other id>": sessions the user hid, shown again on the next message between them
	private final Set<String> hidden = new HashSet<String>();
	private final List<JsonObject> feedback = new ArrayList<JsonObject>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private String newestVersion;
	private String minVersion;
	private int seq;
	private long lastTime;

	/** Starts the server once per JVM on 127.0.0.1:18080 and returns it; later calls return it as it is. */
	public static synchronized BackendServer start() {
		if (instance == null) {
			final BackendServer backend = new BackendServer();
			backend.reset();
			try {
				final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 50);
				server.createContext("/", backend);
				server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "backend-stand-in");
						t.setDaemon(true);
						return t;
					}
				}));
				// started from a daemon thread, so the server's dispatcher thread is a daemon too
				Thread starter = new Thread(new Runnable() {
					@Override
					public void run() {
						server.start();
					}
				});
				starter.setDaemon(true);
				starter.start();
				starter.join();
			} catch (Exception e) {
				throw new RuntimeException("backend stand-in could not start on " + HOST, e);
			}
			log("listening on " + HOST);
			instance = backend;
		}
		return instance;
	}

	/** Drops all state and loads the starting data again. */
	public synchronized void reset() {
		try {
			InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json");
			data = JsonParser.parseReader(new InputStreamReader(in, UTF8)).getAsJsonObject();
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		users.clear();
		tokens.clear();
		codes.clear();
		lastCodes.clear();
		orders.clear();
		messages.clear();
		hidden.clear();
		feedback.clear();
		uploads.clear();
		seq = 0;
		lastTime = 0;
		newestVersion = s(data, "NewestVersion");
		minVersion = s(data, "MinVersion");
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject().deepCopy();
			users.put(s(u, "UserId"), u);
			if (!empty(s(u, "AccessToken")))
				tokens.put(s(u, "AccessToken"), s(u, "UserId"));
			u.remove("AccessToken");
		}
		for (JsonElement e : data.getAsJsonArray("orders"))
			orders.put(s(e.getAsJsonObject(), "OrderId"), e.getAsJsonObject().deepCopy());
		for (JsonElement e : data.getAsJsonArray("messages")) {
			messages.add(e.getAsJsonObject().deepCopy());
			lastTime = Math.max(lastTime, e.getAsJsonObject().get("LongPostTime").getAsLong());
		}
	}

	// ---- accessors for tests

	/** The last validate code "sent" to the phone, or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	public synchronized boolean isTokenValid(String userId, String token) {
		return token != null && userId != null && userId.equals(tokens.get(token));
	}

	/** The id of the user with this name or phone, or null. */
	public synchronized String userIdOf(String nameOrPhone) {
		JsonObject u = findUser(nameOrPhone);
		return u == null ? null : s(u, "UserId");
	}

	public synchronized boolean checkUserPassword(String nameOrPhone, String password) {
		JsonObject u = findUser(nameOrPhone);
		return u != null && s(u, "Password").equals(password);
	}

	public synchronized boolean isOrderPaid(String orderId) {
		return orders.get(orderId).get("TradingStatus").getAsInt() == 2;
	}

	public synchronized double balanceOf(String userId) {
		return users.get(userId).get("Balance").getAsDouble();
	}

	/** The contents of the feedback received, oldest first. */
	public synchronized List<String> feedback() {
		List<String> list = new ArrayList<String>();
		for (JsonObject f : feedback)
			list.add(s(f, "Content"));
		return list;
	}

	/** The texts of the messages sent from one user to another, oldest first. */
	public synchronized List<String> messages(String fromId, String toId) {
		List<String> list = new ArrayList<String>();
		for (JsonObject m : between(fromId, toId))
			if (s(m, "MsgFromId").equals(fromId))
				list.add(s(m, "Message"));
		return list;
	}

	/** Sets the newest version and the oldest version still allowed (older ones must update). */
	public synchronized void setVersions(String newest, String min) {
		newestVersion = newest;
		minVersion = min;
	}

	// ---- HTTP

	static class Req {
		Map<String, String> q;
		JsonObject body = new JsonObject();
		byte[] file;

		// a body value first, then a query parameter
		String p(String key) {
			JsonElement e = body.get(key);
			if (e != null && !e.isJsonNull())
				return e.isJsonPrimitive() ? e.getAsString() : e.toString();
			return q.get(key);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String lower = path.toLowerCase(Locale.US);
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			byte[] body = read(ex.getRequestBody());
			log(ex.getRequestMethod() + " " + ex.getRequestURI());
			if (lower.startsWith("/uploads/")) {
				byte[] img;
				synchronized (this) {
					img = uploads.get(path.substring(9));
				}
				if (img == null)
					send(ex, 404, "text/plain", "not found".getBytes(UTF8));
				else
					send(ex, 200, img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
			} else if (lower.startsWith("/formimevioapp/") || lower.startsWith("/alipay/")) {
				int[] status = { 200 };
				String html;
				synchronized (this) {
					html = page(ex, lower, q, status);
				}
				send(ex, status[0], "text/html; charset=utf-8", html.getBytes(UTF8));
			} else {
				Req r = new Req();
				r.q = q;
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/"))
					r.file = filePart(type, body);
				else
					r.body = parseBody(new String(body, UTF8));
				JsonObject reply;
				synchronized (this) {
					reply = api(lower, r);
				}
				log("-> " + reply);
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	private JsonObject api(String path, Req r) {
		JsonObject me = users.get(r.q.get("UserId"));
		if (me == null || !isTokenValid(s(me, "UserId"), r.q.get("AccessToken")))
			me = null;
		if (path.equals("/"))
			return addFeedback(r, me);
		if (path.equals("/api/system/listsysteminfo"))
			return systemInfo(r);
		if (path.equals("/api/user/loginauth"))
			return login(r);
		if (path.equals("/api/user/registerbyweibo"))
			return thirdParty("WeiboId", empty(r.p("WeiboId")) ? r.p("WeiboToken") : r.p("WeiboId"), "weibo_");
		if (path.equals("/api/user/wxauth"))
			return thirdParty("WxCode", r.p("code"), "wechat_");
		if (path.equals("/api/user/sendregistervalidatecode"))
			return sendCode("register", r.p("Phone"));
		if (path.equals("/api/user/sendresetpasswordvalidatecode"))
			return sendCode("reset", r.p("Phone"));
		if (path.equals("/api/user/verifyvalidatecode"))
			return codeOk("register", r.p("Phone"), r.p("ValidateCode")) ? ok(new JsonObject()) : fail(400, "验证码错误");
		if (path.equals("/api/user/verifypasswordvalidatecode"))
			return codeOk("reset", r.p("Phone"), r.p("ValidateCode")) ? ok(new JsonObject()) : fail(400, "验证码错误");
		if (path.equals("/api/user/registerbymobile"))
			return register(r);
		if (path.equals("/api/user/resetpassword"))
			return resetPassword(r);
		if (path.equals("/api/user/uploaduserlog") || path.equals("/api/upload/image"))
			return upload(r);
		if (path.equals("/api/user/deauthorize")) {
			String token = r.p("AccessToken");
			if (token == null || !tokens.containsKey(token))
				return fail(401, "未登录");
			tokens.remove(token);
			return ok(new JsonObject());
		}
		if (me == null)
			return fail(401, "请先登录");
		if (path.equals("/api/user/profileinfo")) {
			JsonObject d = new JsonObject();
			d.add("ProfileInfo", userInfo(me, r.q.get("AccessToken")));
			return ok(d);
		}
		if (path.equals("/api/talk/getpushqty"))
			return pushQty(me);
		if (path.equals("/api/talk/getmessagesessionlistbyids"))
			return sessions(me, r);
		if (path.equals("/api/talk/setmessageread"))
			return setRead(me, r.p("FromUserId"));
		if (path.equals("/api/talk/getmessagelistbytimeline"))
			return timeline(me, r);
		if (path.equals("/api/talk/sendmessage"))
			return sendMessage(me, r);
		if (path.equals("/api/trading/existspassword")) {
			JsonObject d = new JsonObject();
			d.addProperty("ExistsPassword", !empty(s(me, "TradePassword")));
			return ok(d);
		}
		if (path.equals("/api/trading/checkpassword")) {
			JsonObject d = new JsonObject();
			d.addProperty("Valid", tradePasswordOk(me, s(r.body, "TradingPassword")));
			return ok(d);
		}
		if (path.equals("/api/trading/listitem"))
			return listItem(me, r.p("TradingId"));
		if (path.equals("/api/trading/paytrading"))
			return pay(me, r);
		return fail(404, "未知接口");
	}

	// ---- system and users

	private JsonObject systemInfo(Req r) {
		String current = r.p("CurrentVersion");
		int status = compareVersions(current, minVersion) < 0 ? 3 : compareVersions(current, newestVersion) < 0 ? 2 : 1;
		JsonObject d = new JsonObject();
		d.addProperty("HostAddress", HOST);
		d.addProperty("AppAddress", HOST + "/forMimevioApp/download");
		d.addProperty("VersionStatus", status);
		d.addProperty("NewestVersion", newestVersion);
		d.addProperty("DisplayText", status == 1 ? "" : "新版本 " + newestVersion + " 已发布，请更新。");
		JsonObject c = new JsonObject();
		c.addProperty("WapLinkHost", HOST);
		c.addProperty("AlipayRquestSign", s(data, "AlipayRquestSign"));
		c.addProperty("AlipayResultUrl", HOST + "/alipay/LoginResult");
		c.addProperty("AlipayReturnSuccessUrl", HOST + "/alipay/Return");
		c.addProperty("AlipayReturnFailUrl", HOST + "/alipay/ReturnFail");
		c.addProperty("QALink", HOST + "/forMimevioApp/qa");
		c.addProperty("share_text", s(data, "share_text"));
		c.addProperty("showChannel", s(data, "showChannel"));
		d.add("Configurations", c);
		return ok(d);
	}

	private JsonObject login(Req r) {
		String name = r.p("UserName");
		String password = r.p("Password");
		if (empty(name) || empty(password))
			return fail(400, "请输入用户名和密码");
		JsonObject u = findUser(name);
		if (u == null)
			return fail(404, "用户不存在");
		if (!s(u, "Password").equals(password))
			return fail(403, "密码错误");
		return ok(userInfo(u, newToken(u)));
	}

	// Weibo and WeChat sign-in: finds the user the token or code belongs to, or creates one
	private JsonObject thirdParty(String field, String key, String namePrefix) {
		if (empty(key))
			return fail(400, "授权失败");
		for (JsonObject u : users.values())
			if (key.equals(s(u, field)))
				return ok(userInfo(u, newToken(u)));
		JsonObject u = createUser(namePrefix + key, "", "", "");
		u.addProperty(field, key);
		return ok(userInfo(u, newToken(u)));
	}

	private JsonObject sendCode(String purpose, String phone) {
		if (phone == null || !phone.matches("1\\d{10}"))
			return fail(400, "手机号格式不正确");
		if (purpose.equals("register") && findUser(phone) != null)
			return fail(409, "该手机号已注册");
		if (purpose.equals("reset") && findUser(phone) == null)
			return fail(404, "该手机号未注册");
		// the app takes a code of exactly 4 characters (InvalidateCase, InvalidateResetCase)
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(purpose + ":" + phone, code);
		lastCodes.put(phone, code);
		// No SMS goes out. The code appears only in this log line and in lastCode, which is how
		// tests read it. It is zero-padded to four digits, so a nextInt result of 42 gives "0042".
		log("SMS to " + phone + ": validate code " + code);
		return ok(new JsonObject());
	}

	private boolean codeOk(String purpose, String phone, String code) {
		return code != null && code.equals(codes.get(purpose + ":" + phone));
	}

	private JsonObject register(Req r) {
		String phone = r.p("Phone");
		String name = r.p("UserName");
		String password = r.p("Password");
		if (!codeOk("register", phone, r.p("Code")))
			return fail(400, "验证码错误");
		if (findUser(phone) != null)
			return fail(409, "该手机号已注册");
		if (empty(name) || empty(password))
			return fail(400, "请输入用户名和密码");
		if (findUser(name) != null)
			return fail(409, "用户名已存在");
		codes.remove("register:" + phone);
		JsonObject u = createUser(name, password, phone, r.p("UserLogo") == null ? "" : r.p("UserLogo"));
		return ok(userInfo(u, newToken(u)));
	}

	private JsonObject resetPassword(Req r) {
		String phone = r.p("Phone");
		JsonObject u = findUser(phone);
		if (!codeOk("reset", phone, r.p("Code")) || u == null)
			return fail(400, "验证码错误");
		if (empty(r.p("Password")))
			return fail(400, "请输入密码");
		codes.remove("reset:" + phone);
		u.addProperty("Password", r.p("Password"));
		return ok(new JsonObject());
	}

	private JsonObject upload(Req r) {
		if (r.file == null || r.file.length == 0)
			return fail(400, "没有图片");
		String name = "img" + (++seq) + (r.file[0] == (byte) 0x89 ? ".png" : ".jpg");
		uploads.put(name, r.file);
		JsonObject d = new JsonObject();
		d.addProperty("UserLogo", HOST + "/uploads/" + name);
		d.addProperty("Url", HOST + "/uploads/" + name);
		return ok(d);
	}

	private JsonObject addFeedback(Req r, JsonObject me) {
		String content = r.p("Content");
		if (content == null || content.trim().length() == 0)
			return fail(400, "反馈内容不能为空");
		JsonObject f = new JsonObject();
		f.addProperty("UserId", me == null ? null : s(me, "UserId"));
		f.addProperty("Content", content);
		f.addProperty("Version", r.p("Version"));
		feedback.add(f);
		return ok(new JsonObject());
	}

	private JsonObject findUser(String nameOrPhone) {
		if (empty(nameOrPhone))
			return null;
		for (JsonObject u : users.values())
			if (nameOrPhone.equals(s(u, "UserName")) || nameOrPhone.equals(s(u, "Phone")))
				return u;
		return null;
	}

	private JsonObject createUser(String name, String password, String phone, String logo) {
		String id = "u" + (3000 + (++seq));
		if (findUser(name) != null)
			name = name + "_" + seq;
		JsonObject u = new JsonObject();
		u.addProperty("UserId", id);
		u.addProperty("UserName", name);
		u.addProperty("Password", password);
		u.addProperty("Phone", phone);
		u.addProperty("UserLogo", logo);
		u.addProperty("Balance", 0.0);
		u.addProperty("TradePassword", "");
		u.addProperty("CartQty", 0);
		users.put(id, u);
		return u;
	}

	private String newToken(JsonObject u) {
		String token = String.format("tk%016x", random.nextLong());
		tokens.put(token, s(u, "UserId"));
		return token;
	}

	private JsonObject userInfo(JsonObject u, String token) {
		JsonObject d = new JsonObject();
		d.addProperty("UserId", s(u, "UserId"));
		d.addProperty("AccessToken", token);
		d.addProperty("UserName", s(u, "UserName"));
		d.addProperty("UserLogo", s(u, "UserLogo"));
		d.addProperty("Phone", s(u, "Phone"));
		return d;
	}

	// ---- chat

	private JsonObject pushQty(JsonObject me) {
		String id = s(me, "UserId");
		int talk = 0;
		int order = 0;
		for (JsonObject m : messages)
			if (s(m, "MsgToId").equals(id) && !m.get("Read").getAsBoolean())
				talk++;
		for (JsonObject o : orders.values())
			if (s(o, "BuyerId").equals(id) && payable(o))
				order++;
		JsonObject d = new JsonObject();
		d.addProperty("CommentQty", 0);
		d.addProperty("OrderQty", order);
		d.addProperty("TalkQty", talk);
		d.addProperty("ActivityRoomQty", 0);
		d.addProperty("CartQty", me.get("CartQty").getAsInt());
		d.addProperty("TotalQty", order + talk);
		return ok(d);
	}

	private JsonObject sessions(JsonObject me, Req r) {
		String id = s(me, "UserId");
		Set<String> only = new HashSet<String>();
		JsonElement ids = r.body.get("ToUserIds");
		if (ids != null && ids.isJsonArray())
			for (JsonElement e : ids.getAsJsonArray())
				only.add(e.getAsString());
		int count = r.p("Count") == null ? 1000 : Integer.parseInt(r.p("Count"));
		// newest last message first
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			JsonObject m = messages.get(i);
			String other = id.equals(s(m, "MsgFromId")) ? s(m, "MsgToId") : id.equals(s(m, "MsgToId")) ? s(m, "MsgFromId") : null;
			if (other == null || hidden.contains(id + "|" + other) || (!only.isEmpty() && !only.contains(other)))
				continue;
			boolean seen = false;
			for (JsonObject c : list)
				seen |= s(c, "ToUserId").equals(other);
			if (seen || list.size() >= count)
				continue;
			int unread = 0;
			List<JsonObject> all = between(id, other);
			for (JsonObject n : all)
				if (s(n, "MsgToId").equals(id) && !n.get("Read").getAsBoolean())
					unread++;
			JsonObject u = users.get(other);
			JsonObject c = new JsonObject();
			c.addProperty("UserSessionId", sessionId(id, other));
			c.addProperty("ToUserId", other);
			c.addProperty("ToUserLoginId", s(u, "UserName"));
			c.addProperty("ToUserLogoUrl", s(u, "UserLogo"));
			c.addProperty("LastMessage", empty(s(m, "Message")) ? "[订单]" : s(m, "Message"));
			c.addProperty("LongLastPostTime", m.get("LongPostTime").getAsLong());
			c.addProperty("UnReadMessageCount", unread);
			c.addProperty("AllMessageCount", all.size());
			list.add(c);
		}
		JsonArray a = new JsonArray();
		for (JsonObject c : list)
			a.add(c);
		JsonObject d = new JsonObject();
		d.add("MessageSessionList", a);
		return ok(d);
	}

	// marks the other user's messages to me read and hides the session until the next message
	private JsonObject setRead(JsonObject me, String otherId) {
		String id = s(me, "UserId");
		if (!users.containsKey(otherId))
			return fail(404, "用户不存在");
		for (JsonObject m : between(id, otherId))
			if (s(m, "MsgToId").equals(id))
				m.addProperty("Read", true);
		hidden.add(id + "|" + otherId);
		return ok(new JsonObject());
	}

	private JsonObject timeline(JsonObject me, Req r) {
		String id = s(me, "UserId");
		JsonObject other = users.get(r.p("ToUserId"));
		if (!id.equals(r.p("FromUserId")))
			return fail(403, "无权查看");
		if (other == null)
			return fail(404, "用户不存在");
		boolean isNew = "1".equals(r.p("IsNew"));
		Long timeline = empty(r.p("LongTimeline")) ? null : Long.valueOf(r.p("LongTimeline"));
		int count = empty(r.p("MessageCount")) ? 100 : Integer.parseInt(r.p("MessageCount"));
		List<JsonObject> pick = new ArrayList<JsonObject>();
		for (JsonObject m : between(id, s(other, "UserId"))) {
			long t = m.get("LongPostTime").getAsLong();
			if (isNew ? (timeline == null || t > timeline) && pick.size() < count : timeline == null || t < timeline)
				pick.add(m);
		}
		// history: the newest ones before the timeline, oldest first
		if (!isNew && pick.size() > count)
			pick = pick.subList(pick.size() - count, pick.size());
		JsonArray list = new JsonArray();
		for (JsonObject m : pick) {
			if (s(m, "MsgToId").equals(id))
				m.addProperty("Read", true);
			list.add(messageJson(m));
		}
		JsonObject session = new JsonObject();
		session.addProperty("SessionId", sessionId(id, s(other, "UserId")));
		session.addProperty("FromId", id);
		session.addProperty("FromLoginId", s(me, "UserName"));
		session.addProperty("FromLogoUrl", s(me, "UserLogo"));
		session.addProperty("ToId", s(other, "UserId"));
		session.addProperty("ToLoginId", s(other, "UserName"));
		session.addProperty("ToLogoUrl", s(other, "UserLogo"));
		JsonObject d = new JsonObject();
		d.add("Session", session);
		d.add("MessageList", list);
		return ok(d);
	}

	private JsonObject sendMessage(JsonObject me, Req r) {
		String id = s(me, "UserId");
		String to = r.p("ToUserId");
		if (!id.equals(r.p("FromUserId")))
			return fail(403, "无权发送");
		if (!users.containsKey(to) || to.equals(id))
			return fail(404, "用户不存在");
		String text = r.p("Message") == null ? "" : r.p("Message");
		if (text.length() == 0 && empty(r.p("Content")))
			return fail(400, "消息不能为空");
		JsonObject m = new JsonObject();
		m.addProperty("MessageId", "m" + (1000 + (++seq)));
		m.addProperty("MsgFromId", id);
		m.addProperty("MsgToId", to);
		m.addProperty("Message", text);
		lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
		m.addProperty("LongPostTime", lastTime);
		m.addProperty("Read", false);
		if (!empty(r.p("Type"))) {
			JsonObject attach = new JsonObject();
			attach.addProperty("Type", Integer.parseInt(r.p("Type")));
			attach.addProperty("Content", r.p("Content"));
			JsonArray a = new JsonArray();
			a.add(attach);
			m.add("Attach", a);
		}
		messages.add(m);
		hidden.remove(id + "|" + to);
		hidden.remove(to + "|" + id);
		JsonObject d = new JsonObject();
		d.addProperty("ClientMessageId", r.p("ClientMessageId") == null ? "0" : r.p("ClientMessageId"));
		d.addProperty("MessageId", s(m, "MessageId"));
		d.addProperty("LongPostTime", lastTime);
		return ok(d);
	}

	// the messages between two users, oldest first
	private List<JsonObject> between(String a, String b) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject m : messages)
			if ((s(m, "MsgFromId").equals(a) && s(m, "MsgToId").equals(b)) || (s(m, "MsgFromId").equals(b) && s(m, "MsgToId").equals(a)))
				list.add(m);
		return list;
	}

	private JsonObject messageJson(JsonObject m) {
		JsonObject j = m.deepCopy();
		j.remove("Read");
		if (j.has("Attach"))
			for (JsonElement e : j.getAsJsonArray("Attach")) {
				JsonObject attach = e.getAsJsonObject();
				// an order card carries the order as it is now
				if (attach.has("OrderId") && orders.containsKey(s(attach, "OrderId")))
					attach.addProperty("Content", orderJson(orders.get(s(attach, "OrderId"))).toString());
				attach.remove("OrderId");
			}
		return j;
	}

	// the viewer's id first, the key the app builds for a contact ("<me>_<other>")
	private static String sessionId(String me, String other) {
		return me + "_" + other;
	}

	// ---- trading

	private static boolean payable(JsonObject o) {
		int status = o.get("TradingStatus").getAsInt();
		return status == 1 || status == 16;
	}

	private static double due(JsonObject o) {
		return money(o.get("Price").getAsDouble() * o.get("ProductsNum").getAsInt() + d(o, "Freight") + d(o, "TaxValue")
				- d(o, "UseCouponValue") - d(o, "UseGiftAmount") - d(o, "BalancePaid"));
	}

	/** The trade password is taken from a request's body only, never from its URL. */
	private boolean tradePasswordOk(JsonObject me, String password) {
		return !empty(s(me, "TradePassword")) && s(me, "TradePassword").equals(password);
	}

	private JsonObject myOrder(JsonObject me, String orderId) {
		JsonObject o = orderId == null ? null : orders.get(orderId);
		return o != null && s(o, "BuyerId").equals(s(me, "UserId")) ? o : null;
	}

	private JsonObject listItem(JsonObject me, String orderId) {
		JsonObject o = myOrder(me, orderId);
		if (o == null)
			return fail(404, "订单不存在");
		JsonObject d = new JsonObject();
		d.addProperty("AccountBalance", d(me, "Balance"));
		d.addProperty("UseCouponValue", d(o, "UseCouponValue"));
		d.addProperty("OrderPrice", money(o.get("Price").getAsDouble() * o.get("ProductsNum").getAsInt()));
		d.addProperty("Freight", d(o, "Freight"));
		d.addProperty("UseGiftAmount", d(o, "UseGiftAmount"));
		d.addProperty("TaxValue", d(o, "TaxValue"));
		d.addProperty("TotalAmount", due(o));
		return ok(d);
	}

	private JsonObject pay(JsonObject me, Req r) {
		JsonObject o = myOrder(me, r.p("TradingId"));
		if (o == null)
			return fail(404, "订单不存在");
		if (!payable(o))
			return fail(409, "订单无需支付");
		double due = due(o);
		if (r.p("TradingAmount") == null || Math.abs(Double.parseDouble(r.p("TradingAmount")) - due) > 0.005)
			return fail(409, "订单金额已变化");
		int payType = r.p("PayType") == null ? 0 : Integer.parseInt(r.p("PayType"));
		double balance = d(me, "Balance");
		JsonObject d = new JsonObject();
		if (payType == 1 || payType == 3) {
			if (!tradePasswordOk(me, s(r.body, "TradingPassword")))
				return fail(403, "交易密码错误");
			double use = payType == 1 ? due : money(r.p("UseAccount") == null ? 0 : Double.parseDouble(r.p("UseAccount")));
			if (use > balance + 0.005)
				return fail(402, "余额不足");
			if (payType == 3 && (use <= 0 || use >= due))
				return fail(400, "余额使用金额不正确");
			me.addProperty("Balance", money(balance - use));
			o.addProperty("BalancePaid", money(d(o, "BalancePaid") + use));
			if (payType == 1) {
				o.addProperty("TradingStatus", 2);
				o.addProperty("PaidInFull", true);
				log("order " + s(o, "OrderId") + " paid from balance");
			} else
				d.addProperty("AlipayEncryptStr", alipayOrder(o, due - use));
		} else if (payType == 2)
			d.addProperty("AlipayEncryptStr", alipayOrder(o, due));
		else
			return fail(400, "支付方式不正确");
		return ok(d);
	}

	// the order string the Alipay SDK takes; the stand-in PayTask never pays it
	private String alipayOrder(JsonObject o, double amount) {
		// The partner field is a fixed placeholder, and sign is the fixed AlipayRquestSign value
		// from the data file rather than an RSA signature computed over this string. The result
		// has the shape the Alipay SDK reads but carries no signature made for this order.
		return "partner=\"YOUR_ALIPAY_PARTNER_ID\"&out_trade_no=\"" + s(o, "OrderId") + "\"&subject=\"" + s(o, "ProductDes")
				+ "\"&body=\"" + s(o, "ProductDes") + "\"&total_fee=\"" + String.format(Locale.US, "%.2f", money(amount))
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&sign=\""
				+ s(data, "AlipayRquestSign") + "\"&sign_type=\"RSA\"";
	}

	private JsonObject orderJson(JsonObject o) {
		JsonObject j = o.deepCopy();
		JsonObject seller = users.get(s(o, "SellerId"));
		j.addProperty("SellerLoginId", s(seller, "UserName"));
		j.addProperty("SellerLogoUrl", s(seller, "UserLogo"));
		return j;
	}

	// ---- pages

	private String page(HttpExchange ex, String path, Map<String, String> q, int[] status) {
		JsonObject me = users.get(q.get("UserId"));
		if (me == null || !isTokenValid(s(me, "UserId"), q.get("AccessToken")))
			me = null;
		String app = HOST + "/forMimevioApp/";
		StringBuilder b = new StringBuilder();
		if (path.equals("/alipay/return") || path.equals("/alipay/returnfail")) {
			// Alipay's return: finds or creates the user of the Alipay account and ends on LoginResult
			String alipayId = q.get("user_id");
			String result = "Result=False";
			if (path.equals("/alipay/return") && "T".equals(q.get("is_success")) && !empty(alipayId)) {
				JsonObject info = thirdParty("AlipayId", alipayId, "alipay_").getAsJsonObject("Data");
				result = "Result=True&UserId=" + s(info, "UserId") + "&AccessToken=" + s(info, "AccessToken");
			}
			ex.getResponseHeaders().set("Location", HOST + "/alipay/LoginResult?" + result);
			status[0] = 302;
			return html("Alipay", "<p>Redirecting</p>");
		}
		if (path.equals("/alipay/loginresult"))
			return html("Alipay", "<p>" + ("True".equals(q.get("Result")) ? "Logged in" : "Login failed") + "</p>");
		path = path.substring("/formimevioapp/".length());
		if (path.equals("home") || path.equals("hot")) {
			b.append(me == null ? "<p>Not logged in</p>" : "<p>Hello " + esc(s(me, "UserName")) + "</p>");
			for (JsonElement e : data.getAsJsonArray("products")) {
				JsonObject p = e.getAsJsonObject();
				if (!s(p, "Catalog").equals(path))
					continue;
				String url = app + "product/pid?ProductId=" + s(p, "ProductId");
				b.append("<p><a href=\"").append(url).append("&needJumpFlag=1&title=").append(enc(s(p, "Name")))
						.append("&shareTitle=").append(enc(s(p, "Name"))).append("&sharePicUrl=&shareUrl=").append(enc(url))
						.append("&price=").append(s(p, "Price")).append("\">").append(esc(s(p, "Name"))).append(" ￥")
						.append(s(p, "Price")).append("</a></p>");
			}
			if (me != null)
				b.append("<p><a href=\"").append(app).append("chatList\">Messages (")
						.append(pushQty(me).getAsJsonObject("Data").get("TalkQty").getAsInt()).append(" unread)</a></p>");
			return html(path.equals("home") ? "Flash sales" : "Global sales", b.toString());
		}
		if (path.equals("product/pid")) {
			for (JsonElement e : data.getAsJsonArray("products")) {
				JsonObject p = e.getAsJsonObject();
				if (!s(p, "ProductId").equals(q.get("ProductId")))
					continue;
				JsonObject seller = users.get(s(p, "SellerId"));
				JsonObject contact = new JsonObject();
				contact.addProperty("ToId", s(seller, "UserId"));
				contact.addProperty("ToLoginId", s(seller, "UserName"));
				contact.addProperty("ToLogoUrl", s(seller, "UserLogo"));
				b.append("<p>￥").append(s(p, "Price")).append(" from ").append(esc(s(seller, "UserName"))).append("</p>");
				b.append("<p><a href=\"").append(app).append("chatDetail?param=").append(enc(contact.toString()))
						.append("\">Ask the seller</a></p>");
				b.append("<p><a href=\"").append(app).append("share?shareTip=").append(enc(s(p, "Name")))
						.append("&shareTitle=").append(enc(s(p, "Name"))).append("&sharePicUrl=&shareUrl=")
						.append(enc(app + "product/pid?ProductId=" + s(p, "ProductId"))).append("\">Share</a></p>");
				return html(s(p, "Name"), b.toString());
			}
		} else if (path.equals("shoppingbag") || path.equals("personal") || path.equals("orders")) {
			if (me == null)
				return html("Please log in", "<p><a href=\"" + app + path + "?hasLogin=0\">Log in</a></p>");
			if (path.equals("personal")) {
				b.append("<p>").append(esc(s(me, "UserName"))).append(" ").append(esc(s(me, "Phone"))).append("</p>");
				b.append("<p>Balance ￥").append(String.format(Locale.US, "%.2f", d(me, "Balance"))).append("</p>");
				b.append("<p><a href=\"").append(app).append("orders?needJumpFlag=1&title=Orders\">My orders</a></p>");
				b.append("<p><a href=\"").append(app).append("chatList\">Messages</a></p>");
				b.append("<p><button onclick=\"Ymt.chooseImage(JSON.stringify({userId:'").append(s(me, "UserId"))
						.append("',url:'").append(HOST).append("/api/upload/image'}))\">Upload image</button></p>")
						.append("<p id=\"up\"></p><script>function onCallBack(r){document.getElementById('up').innerHTML=r;}</script>");
			}
			for (JsonObject o : orders.values())
				if (s(o, "BuyerId").equals(s(me, "UserId")) && (payable(o) || path.equals("orders")))
					b.append("<p>").append(s(o, "OrderId")).append(" ").append(esc(s(o, "ProductDes"))).append(payable(o)
							? String.format(Locale.US, " ￥%.2f <a href=\"%s\">Pay</a>", due(o), app + (path.equals("orders")
									? "orders/toPay?tid=" + s(o, "OrderId") : "orders?needJumpFlag=1&title=Orders")) : " paid").append("</p>");
			return html(path.equals("personal") ? "Me" : path.equals("orders") ? "Orders" : "Shopping bag", b.toString());
		} else if (path.equals("orders/successful")) {
			JsonObject o = me == null ? null : myOrder(me, q.get("tid"));
			if (o != null)
				return html("Payment", "<p>Order " + s(o, "OrderId") + (payable(o) ? " is not paid yet" : " is paid") + "</p>");
		} else if (path.equals("updatelogin")) {
			return html("Login", me == null ? "<p>Logged out</p>" : "<p>Logged in as " + esc(s(me, "UserName")) + "</p>");
		} else if (path.equals("download") || path.equals("qa")) {
			return html("Mimevio", "<p>Mimevio " + newestVersion + "</p>");
		}
		status[0] = 404;
		return html("Not found", "<p>Not found</p>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	// ---- helpers

	private static void log(String text) {
		System.out.println("[backend] " + text);
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject j = new JsonObject();
		j.addProperty("Code", 200);
		j.addProperty("Msg", "");
		j.add("Data", data);
		return j;
	}

	private static JsonObject fail(int code, String msg) {
		JsonObject j = new JsonObject();
		j.addProperty("Code", code);
		j.addProperty("Msg", msg);
		return j;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static double d(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	private static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static int compareVersions(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\.");
		String[] y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int v = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (u != v)
				return u < v ? -1 : 1;
		}
		return 0;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				} catch (Exception e) {
					map.put(key, value);
				}
			}
		return map;
	}

	// a JSON object body, or form fields
	private static JsonObject parseBody(String body) {
		try {
			JsonElement e = JsonParser.parseString(body);
			if (e.isJsonObject())
				return e.getAsJsonObject();
		} catch (RuntimeException e) {
			// not JSON
		}
		JsonObject j = new JsonObject();
		for (Map.Entry<String, String> p : params(body.trim().length() == 0 ? null : body).entrySet())
			j.addProperty(p.getKey(), p.getValue());
		return j;
	}

	// the first part of a multipart body that carries a file
	private static byte[] filePart(String contentType, byte[] body) {
		int at = contentType.indexOf("boundary=");
		if (at < 0)
			return null;
		String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("--" + boundary).getBytes(ISO);
		byte[] blank = "\r\n\r\n".getBytes(ISO);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, blank, start);
			if (next < 0 || headersEnd < 0)
				return null;
			String headers = new String(body, start, headersEnd - start, ISO).toLowerCase(Locale.US);
			if (headersEnd < next && (headers.contains("filename=") || headers.contains("content-type: image")
					|| headers.contains("application/octet-stream")))
				return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			pos = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
