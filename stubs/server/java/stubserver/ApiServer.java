/*
 * Stand-in for the servers the app talks to and that cannot be reached here: the textbook API server
 * (api.example), the update server (update.publisher.example) and the log server (device.example).
 * One small HTTP server on 127.0.0.1 (com.sun.net.httpserver) does the work of every endpoint the app
 * calls: it checks user names and passwords, issues a session id and requires it
 * back in the cookie header, serves profiles, the subscribed books (fileDigest is the MD5 of the file it
 * serves), book files with Range, covers, recalled books, exercises with attachments and page ranges,
 * withdrawn exercises, the update XML of its configured version and the APK; it stores device reports,
 * exercise results, logs and uploaded note packages, and lists the packages back by book (own) and by
 * class (shared). The app reaches it through the JVM proxy setting (http.proxyHost/http.proxyPort), so
 * requests arrive with absolute URIs and are dispatched by path; the files it hands out are on
 * http://files.example/ and travel the same way. Seed data: stubs/server/data. What it stores is kept in
 * the store folder (notes/<noteId>/<noteId>_<uploaded fileName>, a name of its own that the lists give as
 * fileName, and one JSON file per kind).
 * Alone: java stubserver.ApiServer <dataDir> <storeDir> [port]
 */
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ApiServer {
	private static final String FILES = "http://files.example";
	private static final List<String> KINDS = List.of("notes", "logs", "results", "devices");
	/** The endpoints whose requests carry the session cookie, and are refused without it. */
	private static final Set<String> SESSION_PATHS = Set.of("/interface/getTextbookUser.action", "/jws/res/getSubscribeList.jws",
			"/interface/delTextbookExerciseCodes.action", "/interface/fetchTextbookExerciseList.action",
			"/interface/queryPageRangeResult.action", "/jws/notes/getSelfNoteList.jws", "/jws/notes/getNoteList.jws",
			"/jws/notes/upload.jws");

	private final File data;
	private final File store;
	private final List<JSONObject> users;
	private final List<JSONObject> books;
	private final List<JSONObject> exercises;
	private final List<JSONObject> pages;
	private final String secret;
	private final String apk;
	private final Set<String> recalled = ConcurrentHashMap.newKeySet();
	private final Set<String> withdrawn = ConcurrentHashMap.newKeySet();
	private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
	private final Map<String, List<JSONObject>> stored = new HashMap<>();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final HttpServer http;
	private volatile int updateVersion;
	private volatile boolean refuseLogs;
	private final AtomicInteger refusedLogBatches = new AtomicInteger();

	/** Starts on a free port of 127.0.0.1. */
	public static ApiServer start(File dataDir, File storeDir) throws IOException {
		return start(dataDir, storeDir, 0);
	}

	public static ApiServer start(File dataDir, File storeDir, int port) throws IOException {
		return new ApiServer(dataDir, storeDir, port);
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = start(new File(args[0]), new File(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("API stand-in on 127.0.0.1:" + server.port());
	}

	private ApiServer(File data, File store, int port) throws IOException {
		this.data = data;
		this.store = store;
		users = JSON.parseArray(read(new File(data, "users.json")), JSONObject.class);
		books = JSON.parseArray(read(new File(data, "books.json")), JSONObject.class);
		JSONObject ex = JSON.parseObject(read(new File(data, "exercises.json")));
		exercises = ex.getJSONArray("exercises").toJavaList(JSONObject.class);
		pages = ex.getJSONArray("pages").toJavaList(JSONObject.class);
		secret = ex.getString("secret");
		JSONObject update = JSON.parseObject(read(new File(data, "update.json")));
		updateVersion = update.getIntValue("version");
		apk = update.getString("apk");
		books.stream().filter(b -> b.getBooleanValue("recalled")).forEach(b -> recalled.add(b.getString("bookId")));
		exercises.stream().filter(e -> e.getBooleanValue("withdrawn")).forEach(e -> withdrawn.add(e.getString("exerciseCode")));
		for (String kind : KINDS) {
			File file = new File(store, kind + ".json");
			stored.put(kind, file.exists() ? JSON.parseArray(read(file), JSONObject.class) : new ArrayList<>());
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The version the update XML announces; the app asks to update when it is above its versionCode. */
	public void setUpdateVersion(int version) {
		updateVersion = version;
	}

	/** While set, the log intake refuses each batch ({"code":503}) and stores none of it. */
	public void refuseLogs(boolean refuse) {
		refuseLogs = refuse;
	}

	public int refusedLogBatches() {
		return refusedLogBatches.get();
	}

	/** A recalled book leaves the subscription list and is listed as recalled. */
	public void recall(String bookId) {
		recalled.add(bookId);
	}

	/** A withdrawn exercise leaves the exercise lists and is listed as withdrawn. */
	public void withdraw(String exerciseCode) {
		withdrawn.add(exerciseCode);
	}

	/** Uploaded note packages: noteId, bookId, classId, caption, fileName, userName, userId, share, timeCreated, downloadUrl. */
	public List<JSONObject> notes() {
		return list("notes");
	}

	public List<JSONObject> logs() {
		return list("logs");
	}

	public List<JSONObject> results() {
		return list("results");
	}

	public List<JSONObject> devices() {
		return list("devices");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] raw = ex.getRequestBody().readAllBytes();
			String body = new String(raw, UTF_8);
			JSONObject user = SESSION_PATHS.contains(path) ? user(ex) : null;
			JSONObject profile = user == null ? null : user.getJSONObject("profile");
			Object answer = switch (path) {
			case "/jws/login.jws" -> login(ex, JSON.parseObject(body));
			case "/interface/getTextbookUser.action" -> ok().fluentPut("data", profile);
			case "/jws/deviceData.jws" -> add("devices", List.of(JSON.parseObject(body)), ok());
			case "/jws/res/getSubscribeList.jws" -> ok().fluentPut("data", subscribed(user));
			case "/jws/res/getCalledBookList.jws" -> ok().fluentPut("data", recalled);
			case "/interface/delTextbookExerciseCodes.action" -> ok().fluentPut("data",
					withdrawn.stream().map(c -> new JSONObject().fluentPut("exerciseCode", c)).toList());
			case "/interface/fetchTextbookExerciseList.action" -> ok().fluentPut("data", exercises(JSON.parseObject(q.get("info"))));
			case "/interface/queryPageRangeResult.action" -> ok().fluentPut("bookExercisePageslist", pages(JSON.parseObject(q.get("info"))));
			case "/interface/uploadUserExerciseResult.action" -> add("results", JSON.parseArray(q.get("info"), JSONObject.class), ok());
			case "/jws/notes/getSelfNoteList.jws" -> notes(q, n -> n.getString("userId").equals(profile.getString("userId")));
			case "/jws/notes/getNoteList.jws" -> notes(q, n -> n.getBooleanValue("share") && n.getString("classId").equals(q.get("classId")));
			case "/jws/notes/upload.jws" -> upload(profile, q, raw);
			case "/device/receiveBatch.json" -> logs(JSON.parseArray(body, JSONObject.class));
			case "/reader-shanghai-android/sh_etextbook_update.xml" -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><value>0</value><version>"
					+ updateVersion + "</version><downloadUrl>" + FILES + "/apk/" + apk + "</downloadUrl></update>";
			default -> file(ex, path);
			};
			if (answer instanceof String xml) {
				send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(UTF_8));
			} else if (answer != null) {
				send(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(answer).getBytes(UTF_8));
			}
		} catch (Fail e) {
			send(ex, e.status, "text/plain; charset=UTF-8", e.getMessage().getBytes(UTF_8));
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private JSONObject login(HttpExchange ex, JSONObject body) {
		for (JSONObject u : users) {
			if (u.getString("userName").equals(body.getString("userName")) && u.getString("password").equals(body.getString("password"))) {
				String session = UUID.randomUUID().toString().replace("-", "");
				sessions.put(session, u);
				ex.getResponseHeaders().set("SESSION-ID", session);
				return ok();
			}
		}
		return new JSONObject(true).fluentPut("result", -1).fluentPut("message", "用户名或密码错误");
	}

	/** The user of the session named by the cookie header ("sessionId=<id>"); 401 without one. */
	private JSONObject user(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		for (String part : cookie == null ? new String[0] : cookie.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals("sessionId") && sessions.containsKey(kv[1])) {
				return sessions.get(kv[1]);
			}
		}
		throw new Fail(401, "not signed in");
	}

	private List<JSONObject> subscribed(JSONObject user) throws IOException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject b : books) {
			if (user.getJSONArray("books").contains(b.getString("bookId")) && !recalled.contains(b.getString("bookId"))) {
				File file = new File(data, "books/" + b.getString("file"));
				File cover = new File(data, "covers/" + b.getString("cover"));
				JSONObject book = (JSONObject) b.clone();
				book.keySet().removeAll(List.of("file", "cover", "recalled"));
				list.add(book.fluentPut("zipHttpUrl", FILES + "/books/" + file.getName()).fluentPut("coverUrl", FILES + "/covers/" + cover.getName())
						.fluentPut("FileSize", file.length()).fluentPut("fileDigest", md5(Files.readAllBytes(file.toPath())))
						.fluentPut("coverDigest", md5(Files.readAllBytes(cover.toPath()))));
			}
		}
		return list;
	}

	/** The course's exercises changed after lastUpdateTime (all without it); the request must carry a valid verificationCode. */
	private List<JSONObject> exercises(JSONObject info) {
		String code = md5(("" + info.getString("userCode") + info.getString("courseCode") + info.getString("timestamp") + secret).getBytes(UTF_8));
		if (!code.equalsIgnoreCase(info.getString("verificationCode"))) {
			throw new Fail(403, "bad verificationCode");
		}
		String since = info.getString("lastUpdateTime");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject e : exercises) {
			if (e.getString("courseCode").equals(info.getString("courseCode")) && !withdrawn.contains(e.getString("exerciseCode"))
					&& (since == null || since.isEmpty() || e.getString("lastupdatetime").compareTo(since) > 0)) {
				JSONObject exercise = (JSONObject) e.clone();
				exercise.remove("withdrawn");
				exercise.put("attachments", e.getJSONArray("attachments").toJavaList(JSONObject.class).stream()
						.map(a -> ((JSONObject) a.clone()).fluentPut("filePath", FILES + "/" + a.getString("filePath"))).toList());
				list.add(exercise);
			}
		}
		return list;
	}

	/** The book's exercise page ranges changed after createTime (all when it is empty). */
	private List<JSONObject> pages(JSONObject info) {
		String since = info.getString("createTime");
		return pages.stream().filter(p -> p.getString("bookId").equals(info.getString("bookId"))
				&& (since == null || since.isEmpty() || p.getString("lastUpdateTime").compareTo(since) > 0)).toList();
	}

	private JSONObject logs(List<JSONObject> batch) {
		if (refuseLogs) {
			refusedLogBatches.incrementAndGet();
			return new JSONObject(true).fluentPut("code", 503).fluentPut("message", "log intake closed");
		}
		return add("logs", batch, new JSONObject().fluentPut("code", 200));
	}

	private JSONObject notes(Map<String, String> q, Predicate<JSONObject> which) {
		return ok().fluentPut("data", list("notes").stream().filter(n -> n.getString("bookId").equals(q.get("bookId")) && which.test(n)).toList());
	}

	private JSONObject upload(JSONObject profile, Map<String, String> q, byte[] zip) {
		String fileName = new File(q.getOrDefault("fileName", "")).getName();
		if (fileName.isEmpty() || zip.length == 0) {
			throw new Fail(400, "fileName and a body are required");
		}
		synchronized (stored) {
			String noteId = String.valueOf(stored.get("notes").size() + 1);
			String name = noteId + "_" + fileName;                       // each package under a name of its own
			File file = new File(store, "notes/" + noteId + "/" + name);
			file.getParentFile().mkdirs();
			try {
				Files.write(file.toPath(), zip);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			JSONObject note = new JSONObject(true).fluentPut("noteId", noteId).fluentPut("bookId", q.get("bookId"))
					.fluentPut("classId", q.get("classId")).fluentPut("caption", q.get("caption")).fluentPut("fileName", name)
					.fluentPut("userName", profile.getString("realName")).fluentPut("userId", profile.getString("userId"))
					.fluentPut("share", "1".equals(q.get("share")))
					.fluentPut("timeCreated", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
					.fluentPut("downloadUrl", FILES + "/notes/" + noteId + "/" + name);
			return add("notes", List.of(note), ok().fluentPut("noteId", noteId));
		}
	}

	/** Books, covers, exercise files and the APK from the data folder, note packages from the store; Range gives 206 or 416. */
	private Object file(HttpExchange ex, String path) throws IOException {
		String top = path.replaceFirst("^/([^/]*).*", "$1");
		File root = top.equals("notes") ? store : data;
		File file = new File(root, path.substring(1));
		if (!List.of("books", "covers", "files", "apk", "notes").contains(top) || path.contains("..") || !file.isFile()) {
			throw new Fail(404, "not found: " + path);
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		int from = 0;
		int to = bytes.length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null) {
			String[] r = range.replaceFirst("^bytes=", "").split("-", -1);
			from = Integer.parseInt(r[0].trim());
			to = r[1].isBlank() ? to : Math.min(to, Integer.parseInt(r[1].trim()));
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
				throw new Fail(416, "Requested Range Not Satisfiable");
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		send(ex, range == null ? 200 : 206, type == null ? "application/octet-stream" : type, Arrays.copyOfRange(bytes, from, to + 1));
		return null;
	}

	private JSONObject add(String kind, List<JSONObject> items, JSONObject answer) {
		synchronized (stored) {
			List<JSONObject> list = stored.get(kind);
			list.addAll(items);
			try {
				Files.createDirectories(store.toPath());
				Files.writeString(new File(store, kind + ".json").toPath(), JSON.toJSONString(list, SerializerFeature.PrettyFormat));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return answer;
	}

	private List<JSONObject> list(String kind) {
		synchronized (stored) {
			return new ArrayList<>(stored.get(kind));
		}
	}

	private static JSONObject ok() {
		return new JSONObject(true).fluentPut("result", 0);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
		}
		return q;
	}

	private static String md5(byte[] bytes) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
