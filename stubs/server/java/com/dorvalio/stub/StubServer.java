/*
 * Stub server: a small working replacement of the news portal's servers, for the tests and the
 * launcher. It stands in for
 *  - the portal's JSON-RPC services at api.newsportal.example: news (/news/service/iphone/jsonrpc),
 *    comments (/comment/service/jsonrpc), polls (/vote/service/jsonrpc) and feedback
 *    (/feedback/service/jsonrpc), plus the download of the current app version;
 *  - the CMS service at t.newsportal.example/api/Service_for_Cms.php (phone codes, accounts,
 *    login, password change, blog posts);
 *  - the image hosts: the images themselves (any path ending .jpg or .png) and the photo resize
 *    paths /news/service/photo/resize/<W>x<H>/<Base64 of the original image URL>;
 *  - the weather XML host flash.weather.com.cn (/wmaps/xml/<city>.xml).
 * The news, polls, weather, air quality, version and seed accounts and comments come from
 * /stubserver/seed.json on the class path; the images from /stubserver/img/. What users send
 * (phone codes, accounts, comments, votes, feedback, posts) is kept in memory and every answer is
 * computed from the seed and from it. The app reaches the server as its HTTP proxy (start() sets
 * http.proxyHost and http.proxyPort), so the absolute URLs written in the app stay as they are.
 */
package com.dorvalio.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {

	private static final String NEWS_HOST = "api.newsportal.example";
	private static final String CMS_HOST = "t.newsportal.example";
	private static final String WEATHER_HOST = "flash.weather.com.cn";
	private static final String RESIZE_PATH = "/news/service/photo/resize/";
	private static final String DOWNLOAD_PATH = "/download/";
	private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] USER_KEYS = { "uid", "username", "gender", "password", "secques",
			"regtime", "rzm", "lastvisit", "lastvisit_format", "lastip", "mblogs", "introduction",
			"photo", "regtime_format", "province", "province_name", "city", "city_name", "regip",
			"msn", "qq", "email", "styleid", "contacter", "nickname", "groupid", "lastpost",
			"lastpost_format", "lastmbid", "mobile", "quiet", "newfavtopics", "favoriteNum", "auth",
			"prompts", "regfrom", "event_ad", "headIcon", "distributions", "followers", "followees",
			"active", "admingid", "topicNum", "iconCount", "gender_Zh", "smsnotice", "userType" };

	/** A JSON-RPC error, answered as {"id":..,"error":{"code":..,"message":..}}. */
	private static class RpcError extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		RpcError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final HttpServer server;
	private final int port;
	private final ExecutorService executor;
	private final String imageHost, linkHost, videoHost;
	private final JSONObject version, aqi, weather;
	/** Channel → records, newest first. */
	private final Map<String, List<JSONObject>> news = new LinkedHashMap<String, List<JSONObject>>();
	/** Polls as seeded; their tallies are kept in {@link #tallies}. */
	private final List<JSONObject> polls = new ArrayList<JSONObject>();
	private final Map<String, int[]> tallies = new HashMap<String, int[]>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final List<JSONObject> accounts = new ArrayList<JSONObject>();
	private final Map<String, String> phoneCodes = new HashMap<String, String>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final List<JSONObject> posts = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private int lastCommentId, lastUid;

	private StubServer(JSONObject seed) throws IOException {
		imageHost = seed.getString("imageHost");
		linkHost = seed.getString("linkHost");
		videoHost = seed.getString("videoHost");
		version = seed.getJSONObject("version");
		aqi = seed.getJSONObject("aqi");
		weather = seed.getJSONObject("weather");
		long now = System.currentTimeMillis() / 1000;
		JSONObject channels = seed.getJSONObject("news");
		for (String channel : channels.keySet()) {
			List<JSONObject> records = new ArrayList<JSONObject>();
			for (Object item : channels.getJSONArray(channel)) {
				records.add(newsRecord((JSONObject) item, now));
			}
			records.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("date")).reversed());
			news.put(channel, records);
		}
		for (Object item : seed.getJSONArray("polls")) {
			JSONObject poll = (JSONObject) item;
			JSONArray options = poll.getJSONArray("options");
			int[] counts = new int[options.size()];
			for (int i = 0; i < counts.length; i++) {
				counts[i] = options.getJSONArray(i).getIntValue(1);
			}
			poll.put("createTime", now - poll.getLongValue("daysAgo") * 86400);
			polls.add(poll);
			tallies.put(poll.getString("id"), counts);
		}
		for (Object item : seed.getJSONArray("accounts")) {
			JSONObject account = (JSONObject) item;
			createAccount(account.getString("username"), account.getString("password"),
					account.getString("nickname"), "127.0.0.1", now);
		}
		for (Object item : seed.getJSONArray("comments")) {
			JSONObject c = (JSONObject) item;
			addComment(c.getString("contentIndexId"), null, c.getString("username"),
					c.getString("nickname"), c.getString("content"), "127.0.0.1",
					now - c.getLongValue("minutesAgo") * 60);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		port = server.getAddress().getPort();
		server.createContext("/", this::handle);
	}

	/**
	 * Starts the server on a free port of 127.0.0.1 and makes it the JVM's HTTP proxy.
	 */
	public static StubServer start() {
		try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
			if (in == null) {
				throw new IllegalStateException("/stubserver/seed.json is not on the class path");
			}
			StubServer stub = new StubServer(JSON.parseObject(new String(in.readAllBytes(),
					StandardCharsets.UTF_8)));
			stub.server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(stub.port()));
			System.clearProperty("http.nonProxyHosts");
			return stub;
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public int port() {
		return port;
	}

	/** Stops the server and takes the proxy setting away again. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** The last phone code sent to this phone and not used yet, or null. */
	public synchronized String codeFor(String phone) {
		return phoneCodes.get(phone);
	}

	/** Sets the version getVer reports; with an empty file name it names no download. */
	public synchronized void setVersion(String ver, String file) {
		version.put("ver", ver);
		version.put("file", file);
	}

	public synchronized List<JSONObject> posts() {
		return new ArrayList<JSONObject>(posts);
	}

	public synchronized List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	public synchronized List<JSONObject> comments() {
		return new ArrayList<JSONObject>(comments);
	}

	public synchronized List<JSONObject> accounts() {
		return new ArrayList<JSONObject>(accounts);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			}
			String path = uri.getRawPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
			if (NEWS_HOST.equals(host) && path.endsWith("/jsonrpc")) {
				String service = path.equals("/news/service/iphone/jsonrpc") ? "news"
						: path.matches("/(comment|vote|feedback)/service/jsonrpc") ? path.split("/")[1] : null;
				if (service != null) {
					send(exchange, 200, "application/json; charset=UTF-8", rpc(service, body, ip));
					return;
				}
			}
			if (CMS_HOST.equals(host) && path.equals("/api/Service_for_Cms.php")) {
				send(exchange, 200, "application/json; charset=UTF-8", rpc("cms", body, ip));
				return;
			}
			if (WEATHER_HOST.equals(host) && path.matches("/wmaps/xml/\\w+\\.xml")) {
				String city = path.substring("/wmaps/xml/".length(), path.length() - 4);
				if (weather.containsKey(city)) {
					send(exchange, 200, "text/xml; charset=UTF-8", weatherXml(city));
					return;
				}
			}
			if (NEWS_HOST.equals(host) && path.equals(DOWNLOAD_PATH + version.getString("file"))) {
				send(exchange, 200, "application/vnd.android.package-archive", apk());
				return;
			}
			byte[] image = null;
			if (path.contains(RESIZE_PATH)) {
				image = resized(path.substring(path.indexOf(RESIZE_PATH) + RESIZE_PATH.length()));
			} else if (path.endsWith(".jpg") || path.endsWith(".png")) {
				image = image(path);
			}
			if (image != null) {
				send(exchange, 200, "image/png", image);
				return;
			}
			send(exchange, 404, "text/plain; charset=UTF-8", ("Not found: " + host + path).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ---------------------------------------------------------------- JSON-RPC

	/** Parses {"method":m,"params":[p],"id":id} and answers {"id":id,"result":r} or an error. */
	private byte[] rpc(String service, byte[] body, String ip) {
		JSONObject reply = new JSONObject(true);
		JSONObject request;
		try {
			request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			request = null;
		}
		if (request == null) {
			reply.put("id", null);
			reply.put("error", error(-32700, "Parse error"));
		} else {
			reply.put("id", request.get("id"));
			Object params = request.get("params");
			JSONObject p = params instanceof JSONArray && !((JSONArray) params).isEmpty()
					&& ((JSONArray) params).get(0) instanceof JSONObject ? ((JSONArray) params).getJSONObject(0)
					: params instanceof JSONObject ? (JSONObject) params : new JSONObject();
			try {
				synchronized (this) {
					reply.put("result", call(service, String.valueOf(request.get("method")), p, ip));
				}
			} catch (RpcError e) {
				reply.put("error", error(e.code, e.getMessage()));
			}
		}
		return JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
	}

	private static JSONObject error(int code, String message) {
		return obj("code", code, "message", message);
	}

	/** An ordered JSON object of the given key, value pairs. */
	private static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	private Object call(String service, String method, JSONObject p, String ip) throws RpcError {
		switch (service + "." + method) {
		case "news.getContentList":
			return getContentList(p);
		case "news.getContentById":
			if (article(p.getString("contentIndexId")) == null) {
				throw new RpcError(-32602, "No content " + p.getString("contentIndexId"));
			}
			return article(p.getString("contentIndexId"));
		case "news.getAqi":
			return getAqi(p.getString("area"));
		case "news.getVer":
			return obj("ver", version.getString("ver"), "url", version.getString("file").isEmpty() ? ""
					: "http://" + NEWS_HOST + DOWNLOAD_PATH + version.getString("file"));
		case "comment.getLastComment":
			return page(comments, p);
		case "comment.getCommentList":
			return page(commentsOf(p.getString("contentIndexId")), p);
		case "comment.getCommentCount":
			return String.valueOf(commentsOf(p.getString("contentIndexId")).size());
		case "comment.comment":
			return comment(p, ip);
		case "vote.getVoteList":
			List<JSONObject> records = new ArrayList<JSONObject>();
			for (JSONObject poll : polls) {
				records.add(voteRecord(poll));
			}
			return page(records, p);
		case "vote.vote":
			return vote(p.getString("voteId"), p.getJSONArray("options"));
		case "vote.getVote":
			return voteRecord(findPoll(p.getString("voteId")));
		case "feedback.feedback":
			return feedback(p, ip);
		case "cms.sendPhoneCode":
			return sendPhoneCode(p.getString("phone"));
		case "cms.reg":
			return reg(p, ip);
		case "cms.login":
			return login(p.getString("username"), p.getString("password"), ip);
		case "cms.updatePassword":
			return updatePassword(p);
		case "cms.postBlog":
			return postBlog(p);
		default:
			throw new RpcError(-32601, "Method not found: " + method);
		}
	}

	/** {"record":[...]} for currentPage/perPageCount, with a "page" block when paging is asked. */
	private static JSONObject page(List<JSONObject> all, JSONObject p) {
		int perPage = p.getIntValue("perPageCount");
		int current = Math.max(1, p.getIntValue("currentPage"));
		List<JSONObject> records = all;
		if (perPage > 0) {
			int from = Math.min(all.size(), (current - 1) * perPage);
			records = all.subList(from, Math.min(all.size(), from + perPage));
		}
		JSONObject result = new JSONObject(true);
		if (p.getBooleanValue("paging") && perPage > 0) {
			result.put("page", obj("currentPage", String.valueOf(current), "perPageCount", String.valueOf(perPage),
					"totalCount", String.valueOf(all.size()),
					"totalPage", String.valueOf((all.size() + perPage - 1) / perPage)));
		}
		result.put("record", new ArrayList<JSONObject>(records));
		return result;
	}

	// ---------------------------------------------------------------- news

	/** Turns a seed item into the record the app reads; dates are counted back from now. */
	private JSONObject newsRecord(JSONObject s, long now) {
		String id = s.getString("id");
		String title = s.getString("title");
		String description = s.getString("desc");
		String text = s.containsKey("text") ? s.getString("text") : description;
		String video = s.containsKey("video") ? videoHost + "/v/" + s.getString("video") + ".mp4" : "";
		JSONObject r = obj("contentIndexId", id, "title", title, "titleText", title, "description", description,
				"descriptionText", description, "content", "<p>" + text + "</p>", "contentText", text,
				"source", "示例网", "editor", "", "author", "", "journalist", "", "keyword", "", "audio", "",
				"link", linkHost + "/n/" + id + ".html", "nodeId", s.containsKey("nodeId") ? s.getString("nodeId") : "",
				"video", video, "videoMp4", video, "videoTitle", video.isEmpty() ? "" : title);
		JSONArray images = new JSONArray();
		if (s.containsKey("daysAgo")) {
			LocalDate day = LocalDate.now().minusDays(s.getLongValue("daysAgo"));
			r.put("date", String.valueOf(day.atTime(8, 0).atZone(ZoneId.systemDefault()).toEpochSecond()));
			r.put("dateline", day.toString());
			for (Object item : s.getJSONArray("images")) {
				images.add(obj("id", id + "_" + images.size(),
						"url", imageHost + "/photo/" + ((JSONObject) item).getString("img") + ".jpg",
						"title", ((JSONObject) item).getString("title"), "contentIndexId", id));
			}
			r.put("image", images.getJSONObject(0).getString("url"));
		} else {
			r.put("date", String.valueOf(now - s.getLongValue("hoursAgo") * 3600));
			r.put("image", imageHost + "/news/" + s.getString("img") + ".jpg");
		}
		r.put("images", images);
		if (s.containsKey("district")) {
			r.put("district", s.getString("district"));
		}
		r.put("top", s.containsKey("top") ? s.getString("top") : "0");
		return r;
	}

	/**
	 * A channel's records, newest first: only the given day's for a dateline, only those of the
	 * listed districts (and the city-wide ones) for a county, only the carousel's for top="1".
	 */
	private JSONObject getContentList(JSONObject p) throws RpcError {
		List<JSONObject> all = news.containsKey(p.getString("channel")) ? news.get(p.getString("channel"))
				: new ArrayList<JSONObject>();
		String day = p.containsKey("dateline") ? day(p.getString("dateline")) : null;
		Set<String> districts = new HashSet<String>();
		for (String d : String.valueOf(p.getString("county")).split(",")) {
			if (d.trim().matches("\\d+")) {
				districts.add(String.valueOf(Integer.parseInt(d.trim())));
			}
		}
		boolean top = "1".equals(p.getString("top"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : all) {
			if ((day == null || day.equals(r.getString("dateline")))
					&& (districts.isEmpty() || !r.containsKey("district") || districts.contains(r.getString("district")))
					&& (!top || "1".equals(r.getString("top")))) {
				found.add(r);
			}
		}
		return page(found, p);
	}

	/** yyyy-MM-dd or yyyy-M-d as yyyy-MM-dd. */
	private static String day(String dateline) throws RpcError {
		try {
			String[] parts = dateline.trim().split("-");
			return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
					Integer.parseInt(parts[2])).toString();
		} catch (RuntimeException e) {
			throw new RpcError(-32602, "Invalid dateline: " + dateline);
		}
	}

	/** The record of any channel with this id, or null. */
	private JSONObject article(String contentIndexId) {
		for (List<JSONObject> records : news.values()) {
			for (JSONObject r : records) {
				if (r.getString("contentIndexId").equals(contentIndexId)) {
					return r;
				}
			}
		}
		return null;
	}

	/** {"api":value,"quality":band} for the city, null for a city without a station. */
	private JSONObject getAqi(String area) {
		if (area == null || !aqi.containsKey(area)) {
			return null;
		}
		int value = aqi.getIntValue(area);
		String[] bands = { "优", "良", "轻度污染", "中度污染", "重度污染", "重度污染", "严重污染" };
		return obj("api", value, "quality", bands[Math.min(6, Math.max(0, (value - 1) / 50))]);
	}

	private byte[] weatherXml(String city) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + city + " dn=\"day\">\n");
		for (Object item : weather.getJSONArray(city)) {
			JSONObject d = (JSONObject) item;
			xml.append("<city cityname=\"").append(escape(d.getString("centername")));
			for (String key : new String[] { "centername", "tem1", "tem2", "stateDetailed" }) {
				xml.append("\" ").append(key).append("=\"").append(escape(d.getString(key)));
			}
			xml.append("\"/>\n");
		}
		return xml.append("</").append(city).append(">\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** The current version's package: a zip that names its version. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Only version.txt goes into the zip, so the download has no AndroidManifest.xml and
			// no code. Unlike a real Android package, the system installer cannot install it.
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(version.getString("ver").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- images

	/** The image file named by the path's last segment (p3.jpg → img/p3.png), or null. */
	private static byte[] image(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.\\w+$", "");
		try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/img/" + name + ".png")) {
			return in == null || name.isEmpty() ? null : in.readAllBytes();
		}
	}

	/** "<W>x<H>/<Base64 of the image URL>": the image scaled to W x H, or null. */
	private static byte[] resized(String rest) throws IOException {
		int slash = rest.indexOf('/');
		if (slash < 0 || !rest.substring(0, slash).matches("\\d{1,4}x\\d{1,4}")) {
			return null;
		}
		String[] size = rest.substring(0, slash).split("x");
		String url;
		try {
			url = new String(Base64.getDecoder().decode(rest.substring(slash + 1)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		byte[] original = image(url.trim().replaceAll("[?#].*$", ""));
		if (original == null) {
			return null;
		}
		BufferedImage source = ImageIO.read(new ByteArrayInputStream(original));
		int width = Math.max(1, Integer.parseInt(size[0])), height = Math.max(1, Integer.parseInt(size[1]));
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				scaled.setRGB(x, y, source.getRGB(x * source.getWidth() / width, y * source.getHeight() / height));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- comments

	private List<JSONObject> commentsOf(String contentIndexId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : comments) {
			if (c.getString("contentIndexId").equals(contentIndexId)) {
				found.add(c);
			}
		}
		return found;
	}

	/** "true" when the comment was kept, "false" when it has no text or no known article. */
	private String comment(JSONObject p, String ip) {
		String content = p.getString("content");
		if (content == null || content.trim().isEmpty() || article(p.getString("contentIndexId")) == null) {
			return "false";
		}
		addComment(p.getString("contentIndexId"), p.getString("sourceUrl"), p.getString("username"),
				p.getString("nickname"), content, ip, System.currentTimeMillis() / 1000);
		return "true";
	}

	/** Keeps a comment, newest first, with the article's title and online time. */
	private void addComment(String contentIndexId, String sourceUrl, String username, String nickname,
			String content, String ip, long time) {
		JSONObject article = article(contentIndexId);
		JSONObject c = obj("id", String.valueOf(++lastCommentId), "contentIndexId", contentIndexId,
				"title", article.getString("titleText"),
				"sourceUrl", sourceUrl == null || sourceUrl.isEmpty() ? article.getString("link") : sourceUrl,
				"onlineDatetime", format(article.getLongValue("date")), "username", username == null ? "" : username,
				"nickname", nickname == null ? "" : nickname, "content", content, "createTime", String.valueOf(time),
				"createDatetime", format(time), "ip", ip, "area", "上海", "state", "1", "agreeCount", "0",
				"opposeCount", "0", "replyId", "0", "replyContent", "", "opTime", "", "opAdmin", "");
		int at = 0;
		while (at < comments.size() && comments.get(at).getLongValue("createTime") > time) {
			at++;
		}
		comments.add(at, c);
	}

	private static String format(long epochSecond) {
		return DATETIME.format(Instant.ofEpochSecond(epochSecond).atZone(ZoneId.systemDefault()));
	}

	// ---------------------------------------------------------------- polls

	private JSONObject findPoll(String voteId) throws RpcError {
		for (JSONObject poll : polls) {
			if (poll.getString("id").equals(voteId)) {
				return poll;
			}
		}
		throw new RpcError(-32602, "No vote " + voteId);
	}

	/** The poll with its options' counts and percentages from the current tallies. */
	private JSONObject voteRecord(JSONObject poll) {
		int[] counts = tallies.get(poll.getString("id"));
		int total = 0;
		for (int count : counts) {
			total += count;
		}
		long created = poll.getLongValue("createTime"), ends = created + 30 * 86400;
		JSONArray options = new JSONArray();
		for (int i = 0; i < counts.length; i++) {
			options.add(obj("id", poll.getString("id") + "_" + (i + 1),
					"content", poll.getJSONArray("options").getJSONArray(i).getString(0),
					"count", String.valueOf(counts[i]),
					"percent", String.valueOf(total == 0 ? 0 : Math.round(counts[i] * 100f / total))));
		}
		return obj("id", poll.getString("id"), "question", poll.getString("question"), "mode", poll.getString("mode"),
				"safe", "0", "lifetime", "30", "createTime", String.valueOf(created), "startTime", String.valueOf(created),
				"endTime", String.valueOf(ends), "createDatetime", format(created), "startDatetime", format(created),
				"endDatetime", format(ends), "total", String.valueOf(total), "options", options);
	}

	/** Counts the chosen options (1-based); one only in a single-choice poll. */
	private JSONObject vote(String voteId, JSONArray chosen) throws RpcError {
		JSONObject poll = findPoll(voteId);
		int[] counts = tallies.get(voteId);
		Set<Integer> ordinals = new HashSet<Integer>();
		for (int i = 0; chosen != null && i < chosen.size(); i++) {
			String option = chosen.getString(i).trim();
			ordinals.add(option.matches("\\d{1,4}") ? Integer.parseInt(option) : 0);
		}
		if (ordinals.isEmpty()) {
			return obj("code", "0", "message", "请选择投票选项");
		}
		if (ordinals.contains(0) || ordinals.stream().anyMatch(o -> o > counts.length)) {
			return obj("code", "0", "message", "投票选项无效");
		}
		if ("0".equals(poll.getString("mode")) && ordinals.size() > 1) {
			return obj("code", "0", "message", "此投票只能选择一项");
		}
		for (int ordinal : ordinals) {
			counts[ordinal - 1]++;
		}
		return obj("code", "1", "message", "投票成功");
	}

	// ---------------------------------------------------------------- feedback and CMS

	private boolean feedback(JSONObject p, String ip) {
		if (p.getString("content") == null || p.getString("content").trim().isEmpty()) {
			return false;
		}
		JSONObject kept = obj("createTime", String.valueOf(System.currentTimeMillis() / 1000), "ip", ip);
		kept.putAll(p);
		feedback.add(kept);
		return true;
	}

	private JSONObject account(String key, String value) {
		for (JSONObject account : accounts) {
			if (value != null && value.equals(account.getString(key))) {
				return account;
			}
		}
		return null;
	}

	private JSONObject createAccount(String username, String password, String nickname, String ip, long time) {
		JSONObject account = obj("uid", String.valueOf(++lastUid), "username", username, "nickname", nickname,
				"password", md5(password), "regtime", time, "regip", ip);
		accounts.add(account);
		return account;
	}

	private String sendPhoneCode(String phone) {
		if (phone == null || !phone.trim().matches("1\\d{10}")) {
			return "手机号码格式不正确";
		}
		if (account("username", phone.trim()) != null) {
			return "该手机号已注册";
		}
		// No text message goes to the phone. The code is only kept in phoneCodes, where reg checks
		// it and codeFor hands it to the caller. The real service must deliver the code, since its
		// users need it to register.
		phoneCodes.put(phone.trim(), String.format("%06d", random.nextInt(1000000)));
		return "验证码已发送，请注意查收";
	}

	private String reg(JSONObject p, String ip) {
		String phone = String.valueOf(p.getString("username")).trim();
		String password = p.getString("password");
		if (account("username", phone) != null) {
			return "该手机号已注册";
		}
		if (phoneCodes.get(phone) == null || !phoneCodes.get(phone).equals(p.getString("checkCode"))) {
			return "验证码错误";
		}
		if (password == null || password.isEmpty()) {
			return "密码不能为空";
		}
		if (!password.equals(p.getString("repeatPassword"))) {
			return "两次密码不匹配";
		}
		phoneCodes.remove(phone);
		createAccount(phone, password, "用户" + phone.substring(phone.length() - 4), ip,
				System.currentTimeMillis() / 1000);
		return "注册成功";
	}

	/** The user object with every key the app reads, or the failure text. */
	private Object login(String username, String password, String ip) {
		JSONObject account = account("username", username);
		if (account == null || password == null || !md5(password).equals(account.getString("password"))) {
			return "账号或密码有误";
		}
		long now = System.currentTimeMillis() / 1000;
		account.put("lastvisit", now);
		account.put("lastip", ip);
		JSONObject user = new JSONObject(true);
		for (String key : USER_KEYS) {
			user.put(key, "");
		}
		for (String key : new String[] { "uid", "username", "nickname", "password", "regip", "lastip" }) {
			user.put(key, account.getString(key));
		}
		List<JSONObject> blogs = new ArrayList<JSONObject>();
		for (JSONObject post : posts) {
			if (post.getString("uid").equals(account.getString("uid"))) {
				blogs.add(post);
			}
		}
		user.putAll(obj("regtime", account.getString("regtime"), "regtime_format", format(account.getLongValue("regtime")),
				"lastvisit", String.valueOf(now), "lastvisit_format", format(now), "mobile", username,
				"mblogs", String.valueOf(blogs.size()), "topicNum", String.valueOf(blogs.size()),
				"photo", imageHost + "/avatar/avatar.jpg", "headIcon", imageHost + "/avatar/avatar.jpg",
				"province_name", "上海", "city_name", "上海", "gender", "0", "gender_Zh", "保密", "followers", "0",
				"followees", "0", "favoriteNum", "0", "iconCount", "0", "groupid", "0", "userType", "0",
				"active", "1", "regfrom", "mobile"));
		if (!blogs.isEmpty()) {
			JSONObject last = blogs.get(blogs.size() - 1);
			user.putAll(obj("lastmbid", last.getString("id"), "lastpost", last.getString("createTime"),
					"lastpost_format", format(last.getLongValue("createTime"))));
		}
		return user;
	}

	private String updatePassword(JSONObject p) {
		JSONObject account = account("uid", p.getString("uid"));
		if (account == null) {
			account = account("username", p.getString("username"));
		}
		String password = p.getString("newpassword");
		if (account == null) {
			return "用户不存在";
		}
		if (password == null || password.isEmpty()) {
			return "新密码不能为空";
		}
		if (!password.equals(p.getString("repeatPassword"))) {
			return "两次密码不匹配";
		}
		if (p.getString("oldpassword") == null || !md5(p.getString("oldpassword")).equals(account.getString("password"))) {
			return "原密码错误";
		}
		account.put("password", md5(password));
		return "密码修改成功";
	}

	private String postBlog(JSONObject p) {
		if (p.getString("content") == null || p.getString("content").trim().isEmpty()) {
			return "内容不能为空";
		}
		if (account("uid", p.getString("uid")) == null) {
			return "请先登录";
		}
		JSONObject post = obj("id", String.valueOf(posts.size() + 1),
				"createTime", String.valueOf(System.currentTimeMillis() / 1000));
		post.putAll(p);
		posts.add(post);
		return "发布成功";
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
