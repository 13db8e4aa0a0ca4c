/*
 * Stand-in for the conference web server, for test runs only. It is not the real server: it is a
 * small plain HTTP server on 127.0.0.1 that answers the requests the app makes (entry page
 * keyword check, login/reconnect XML, member list XML, presence forward page, browser pages,
 * document-share page info, page images, PDF and image upload) from an in-memory set-up that the
 * run gives it, and records every request it gets.
 */
package jp.ne.melriro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Web server stand-in. Paths the app builds from its base URL ({@code m_url}, which keeps the
 * entry path, e.g. {@code http://127.0.0.1:port/Main}) are matched by their ending, so
 * {@code /Main/client/common_xml.php} and {@code /client/common_xml.php} are the same page.
 */
public class WebServerStub {

	/** Marker text the app looks for in the entry page. */
	public static final String KEYWORD = "LIVEONVISUALCOMMUNICATIONSYSTEMCOPYRIGHT2004JAPANMEDIASYSTEMSCORP";
	/** Marker text that allows screen rotation when found in the entry page. */
	public static final String ROTATABLE = "MODE_SMARTPHONE_DISPLAY_ROTATABLE";
	/** File name the app treats as a page-share ("book") page-info XML. */
	public static final String PAGE_INFO_NAME = "xxxxxpage_infoxxxxx.xml";
	/** Salt of the presence-forward auth key (same as the app's). */
	private static final String AUTH_SALT = "auth-salt.example";

	/** One recorded request. */
	public static final class Request {
		private final String m_method;
		private final String m_uri;

		Request(String method, String uri) {
			m_method = method;
			m_uri = uri;
		}

		/** HTTP method, e.g. GET or POST. */
		public String method() {
			return m_method;
		}

		/** Path and query as sent (not decoded). */
		public String uri() {
			return m_uri;
		}

		@Override
		public String toString() {
			return m_method + " " + m_uri;
		}
	}

	/** A registered user. */
	private static final class User {
		final String m_id;
		final String m_password;
		final String m_name;

		User(String id, String password, String name) {
			m_id = id;
			m_password = password;
			m_name = name;
		}
	}

	/** One member of a room, as listed in the member list XML. */
	private static final class Member {
		final String m_userId;
		final String m_userType;
		final boolean m_main;

		Member(String userId, String userType, boolean main) {
			m_userId = userId;
			m_userType = userType;
			m_main = main;
		}
	}

	/** A room. Its CommonParam values are built from its fields plus the extra values set on it. */
	public static final class Room {
		private final int m_topRoomId;
		private final int m_roomId;
		private final String m_name;
		private final int m_category;
		private final int m_capacity;
		private final String m_owner;
		private final Map<String, String> m_extra = Collections.synchronizedMap(new LinkedHashMap<>());
		private final Map<String, String> m_roomInfo = Collections.synchronizedMap(new LinkedHashMap<>());
		private final List<Member> m_members = new CopyOnWriteArrayList<>();
		private volatile boolean m_deleted;

		Room(int topRoomId, int roomId, String name, int category, int capacity, String owner) {
			m_topRoomId = topRoomId;
			m_roomId = roomId;
			m_name = name;
			m_category = category;
			m_capacity = capacity;
			m_owner = owner;
		}

		/** Sets a feature flag, e.g. {@code flag("TEXTBOXMODE", "Y")}. */
		public Room flag(String key, String value) {
			m_extra.put(key, value);
			return this;
		}

		/** Sets any other CommonParam value; it also replaces a built-in one (e.g. SAMPLERATE). */
		public Room param(String key, String value) {
			m_extra.put(key, value);
			return this;
		}

		/** Adds one ROOMINFO entry. */
		public Room info(String key, String value) {
			m_roomInfo.put(key, value);
			return this;
		}

		/** Puts a user in the room's member list ({@code userType} e.g. "S0"). */
		public Room member(String userId, String userType, boolean main) {
			m_members.add(new Member(userId, userType, main));
			return this;
		}

		/** Marks the room deleted (login XML answers status 2) or present again. */
		public Room deleted(boolean deleted) {
			m_deleted = deleted;
			return this;
		}

		/** The room's extra CommonParam values and flags (live map). */
		public Map<String, String> extra() {
			return m_extra;
		}

		public int topRoomId() {
			return m_topRoomId;
		}

		public int roomId() {
			return m_roomId;
		}
	}

	/** A page-share document: page images and an optional PDF. */
	public final class Document {
		private final int m_id;
		private final String m_name;
		private final List<byte[]> m_pages;
		private final String m_pageExt;
		private final byte[] m_pdf;

		Document(int id, String name, List<byte[]> pages, String pageExt, byte[] pdf) {
			m_id = id;
			m_name = name;
			m_pages = pages;
			m_pageExt = pageExt;
			m_pdf = pdf;
		}

		/** Absolute URL of the page-info XML. */
		public String pageInfoUrl() {
			return docUrl() + PAGE_INFO_NAME;
		}

		/** Absolute URL of page {@code index} (0-based). */
		public String pageUrl(int index) {
			return docUrl() + "page" + (index + 1) + "." + m_pageExt;
		}

		/** Absolute URL of the PDF, or null when the document has none. */
		public String pdfUrl() {
			return m_pdf == null ? null : docUrl() + "document.pdf";
		}

		public String name() {
			return m_name;
		}

		private String docUrl() {
			return baseUrl() + "/doc/" + m_id + "/";
		}
	}

	private final HttpServer m_server;
	private final ExecutorService m_executor;
	private final Map<String, User> m_users = new ConcurrentHashMap<>();
	private final Map<String, Room> m_rooms = new ConcurrentHashMap<>();
	private final Map<Integer, Document> m_documents = new ConcurrentHashMap<>();
	private final Set<String> m_entries = ConcurrentHashMap.newKeySet();
	private final List<Request> m_requests = new CopyOnWriteArrayList<>();
	private volatile String m_coreHost = "127.0.0.1";
	private volatile int m_corePort;
	private volatile boolean m_rotatable;
	private volatile String m_entryError;
	private volatile boolean m_down;
	private int m_nextDocId = 1;

	/**
	 * Starts the server on 127.0.0.1.
	 *
	 * @param port port to bind, 0 for any free port
	 */
	public WebServerStub(int port) throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "WebServerStub");
			t.setDaemon(true);
			return t;
		});
		m_server.setExecutor(m_executor);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	/** The port the server listens on. */
	public int port() {
		return m_server.getAddress().getPort();
	}

	/** {@code http://127.0.0.1:<port>} without a trailing slash. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** Stops the server. */
	public void stop() {
		m_server.stop(0);
		m_executor.shutdownNow();
	}

	// ---------------------------------------------------------------- set-up

	/**
	 * Registers an entry page path (e.g. "/Main") and returns its absolute URL. Use a path whose
	 * last segment has no '.', since the app cuts such a segment and the port with it.
	 */
	public String addEntry(String path) {
		m_entries.add(normalize(path));
		return baseUrl() + path;
	}

	/** Whether the entry page carries the rotation marker. */
	public void setRotatable(boolean rotatable) {
		m_rotatable = rotatable;
	}

	/** Makes the entry page answer {@code error:<message>}; null answers the normal page again. */
	public void setEntryError(String message) {
		m_entryError = message;
	}

	/** While down, every request gets 503 (as a server that cannot be reached). */
	public void setDown(boolean down) {
		m_down = down;
	}

	/** Names the core stand-in sent as ME_HOST / ME_PORT. */
	public void setCore(String host, int port) {
		m_coreHost = host;
		m_corePort = port;
	}

	public void addUser(String id, String password, String name) {
		m_users.put(id, new User(id, password, name));
	}

	/** Adds a room and returns it for further set-up. */
	public Room addRoom(int topRoomId, int roomId, String name, int category, int capacity, String owner) {
		Room room = new Room(topRoomId, roomId, name, category, capacity, owner);
		m_rooms.put(topRoomId + "/" + roomId, room);
		return room;
	}

	/** Adds a document with the given JPEG pages; {@code pdf} may be null. */
	public synchronized Document addDocument(String name, byte[] pdf, byte[]... pages) {
		List<byte[]> list = new ArrayList<>();
		Collections.addAll(list, pages);
		Document doc = new Document(m_nextDocId++, name, list, "jpg", pdf);
		m_documents.put(doc.m_id, doc);
		return doc;
	}

	/** Adds a document with {@code pageCount} small generated JPEG pages; {@code pdf} may be null. */
	public Document addDocument(String name, int pageCount, byte[] pdf) {
		byte[][] pages = new byte[pageCount][];
		for (int i = 0; i < pageCount; i++) {
			pages[i] = makeJpeg(i);
		}
		return addDocument(name, pdf, pages);
	}

	/** Every request received so far, oldest first. */
	public List<Request> requests() {
		return new ArrayList<>(m_requests);
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String rawQuery = ex.getRequestURI().getRawQuery();
			m_requests.add(new Request(ex.getRequestMethod(), rawQuery == null ? path : path + "?" + rawQuery));
			Map<String, String> q = parseQuery(rawQuery);

			if (m_down) {
				send(ex, 503, "text/plain; charset=UTF-8", "down");
			} else if (path.endsWith("/client/common_xml.php")) {
				send(ex, 200, "text/xml; charset=UTF-8", commonXml(q.get("uid"), q.get("trid"), q.get("rid")));
			} else if (path.endsWith("/client/user_list_xml.php")) {
				send(ex, 200, "text/xml; charset=UTF-8", userListXml(q.get("trid"), q.get("rid")));
			} else if (path.endsWith("/client/forward_login.php") || path.endsWith("/client/forward_schedule.php")) {
				String page = path.substring(path.lastIndexOf("/forward_") + 9, path.length() - 4);
				send(ex, 200, "text/html; charset=UTF-8", presencePage(page, q));
			} else if (path.endsWith("/call.php") || path.endsWith("/accept_url.php")) {
				send(ex, 200, "text/html; charset=UTF-8",
						html(path.substring(path.lastIndexOf('/') + 1), "<p>" + esc(rawQuery == null ? "" : rawQuery) + "</p>"));
			} else if ((path.endsWith("/uploader/") || path.endsWith("/uploader")) && "POST".equals(ex.getRequestMethod())) {
				upload(ex);
			} else if (path.startsWith("/doc/")) {
				document(ex, path);
			} else if (m_entries.contains(normalize(path))) {
				String error = m_entryError;
				send(ex, 200, "text/html; charset=UTF-8", error != null ? "error:" + error : entryPage());
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "not found");
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- pages

	private String entryPage() {
		return html("Entry", "<!-- " + KEYWORD + " -->\n"
				+ (m_rotatable ? "<!-- " + ROTATABLE + " -->\n" : "")
				+ "<p>Entry</p>");
	}

	/** Login / reconnect XML. uid, trid and rid are taken as given. */
	private String commonXml(String uid, String trid, String rid) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CommonParam>\n");
		Room room = m_rooms.get(trid + "/" + rid);
		if (uid == null || !m_users.containsKey(uid)) {
			tag(sb, "status", "1");
		} else if (room == null || room.m_deleted) {
			tag(sb, "status", "2");
		} else {
			Map<String, String> p = new LinkedHashMap<>();
			p.put("status", "0");
			p.put("ME_HOST", m_coreHost);
			p.put("ME_PORT", Integer.toString(m_corePort));
			p.put("SAMPLERATE", "2");
			p.put("COMPANYID", Integer.toString(room.m_topRoomId));
			p.put("CLASSID", Integer.toString(room.m_roomId));
			p.put("CLASSNAME", room.m_name);
			p.put("CATEGORY", Integer.toString(room.m_category));
			p.put("VERSION_NO", "1");
			p.put("OWNER", room.m_owner == null ? "" : room.m_owner);
			p.put("MAXPARTICIPANT", Integer.toString(room.m_capacity));
			p.put("ROOMINFO", URLEncoder.encode(roomInfoJson(room), StandardCharsets.UTF_8));
			p.put("OPTION_STR", "{}");
			p.put("MODE_CALL_USER_TYPE", "0");
			synchronized (room.m_extra) {
				p.putAll(room.m_extra);
			}
			for (Map.Entry<String, String> e : p.entrySet()) {
				tag(sb, e.getKey(), e.getValue());
			}
		}
		return sb.append("</CommonParam>\n").toString();
	}

	private static String roomInfoJson(Room room) {
		StringBuilder sb = new StringBuilder("[");
		synchronized (room.m_roomInfo) {
			for (Map.Entry<String, String> e : room.m_roomInfo.entrySet()) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append("{\"key\":\"").append(jsonEsc(e.getKey()))
						.append("\",\"val\":\"").append(jsonEsc(e.getValue())).append("\"}");
			}
		}
		return sb.append(']').toString();
	}

	/** Member list XML of a room; status 1 when the room is unknown or deleted. */
	private String userListXml(String trid, String rid) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<UserList>\n");
		Room room = m_rooms.get(trid + "/" + rid);
		if (room == null || room.m_deleted) {
			tag(sb, "status", "1");
		} else {
			tag(sb, "status", "0");
			for (Member m : room.m_members) {
				User u = m_users.get(m.m_userId);
				sb.append("<user>");
				tag(sb, "id", m.m_userId);
				tag(sb, "name", u == null ? m.m_userId : u.m_name);
				tag(sb, "usertype", m.m_userType);
				tag(sb, "main", m.m_main ? "1" : "0");
				sb.append("</user>\n");
			}
		}
		return sb.append("</UserList>\n").toString();
	}

	/**
	 * Presence-forward page ({@code client/forward_login.php} or {@code client/forward_schedule.php},
	 * query {@code uid, authkey, nm}). With a good auth key it lists the user's rooms, each with a button
	 * that calls the app's {@code AndroidObject.EnteringRoom} in the argument order the app reads
	 * (uid as arg 3, password 4, name 5, top room id 6, room id 7).
	 */
	private String presencePage(String page, Map<String, String> q) {
		String id = q.get("uid");
		User user = id == null ? null : m_users.get(id);
		if (user == null || !md5Hex(user.m_id + AUTH_SALT + user.m_password).equals(q.get("authkey"))) {
			return html("Presence", "<p>auth error</p>");
		}
		StringBuilder sb = new StringBuilder("<p>" + esc(page) + ": " + esc(user.m_name) + "</p>\n<ul>\n");
		for (Room room : m_rooms.values()) {
			if (room.m_deleted || room.m_members.stream().noneMatch(m -> m.m_userId.equals(id))) {
				continue;
			}
			String call = "AndroidObject.EnteringRoom('" + room.m_roomId + "'," + room.m_category + ",'"
					+ jsEsc(user.m_id) + "','" + jsEsc(user.m_password) + "','" + jsEsc(user.m_name) + "',"
					+ room.m_topRoomId + "," + room.m_roomId + ",'',0,'',0,'')";
			sb.append("<li><button id=\"room_").append(room.m_topRoomId).append('_').append(room.m_roomId)
					.append("\" onclick=\"").append(esc(call)).append("\">").append(esc(room.m_name))
					.append("</button></li>\n");
		}
		return html("Presence", sb.append("</ul>").toString());
	}

	// ---------------------------------------------------------------- documents

	private void document(HttpExchange ex, String path) throws IOException {
		// /doc/<id>/<file>
		String[] parts = path.split("/");
		Document doc = null;
		if (parts.length == 4) {
			try {
				doc = m_documents.get(Integer.parseInt(parts[2]));
			} catch (NumberFormatException e) {
				doc = null;
			}
		}
		String file = parts.length == 4 ? parts[3] : "";
		if (PAGE_INFO_NAME.equals(file)) {
			send(ex, 200, "text/xml; charset=UTF-8", pageInfoXml(doc));
			return;
		}
		if (doc != null && file.equals("document.pdf") && doc.m_pdf != null) {
			send(ex, 200, "application/pdf", doc.m_pdf);
			return;
		}
		if (doc != null && file.startsWith("page") && file.endsWith("." + doc.m_pageExt)) {
			try {
				int n = Integer.parseInt(file.substring(4, file.length() - doc.m_pageExt.length() - 1));
				if (n >= 1 && n <= doc.m_pages.size()) {
					send(ex, 200, imageType(doc.m_pageExt), doc.m_pages.get(n - 1));
					return;
				}
			} catch (NumberFormatException e) {
				// falls through to 404
			}
		}
		send(ex, 404, "text/plain; charset=UTF-8", "not found");
	}

	/** Page-info XML; ErrorNo 1 for an unknown document. */
	private String pageInfoXml(Document doc) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SharFileInfo>\n");
		if (doc == null) {
			tag(sb, "ErrorNo", "1");
		} else {
			tag(sb, "ErrorNo", "0");
			tag(sb, "pagecnt", Integer.toString(doc.m_pages.size()));
			if (doc.m_pdf != null) {
				tag(sb, "PDFPath", doc.pdfUrl());
			}
			sb.append("<pagelist>\n");
			for (int i = 0; i < doc.m_pages.size(); i++) {
				tag(sb, "url", doc.pageUrl(i));
			}
			sb.append("</pagelist>\n");
		}
		return sb.append("</SharFileInfo>\n").toString();
	}

	/**
	 * Multipart upload: stores the {@code file[]} part as a one-page document and answers
	 * {@code <image name>:<page-info URL>}.
	 */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			send(ex, 400, "text/plain; charset=UTF-8", "no boundary");
			return;
		}
		String boundary = type.substring(b + 9).split(";")[0].trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int headStart = pos + delim.length + 2;		// after "\r\n"
			int headEnd = indexOf(body, sep, headStart);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			if ("file[]".equals(headerParam(head, "name"))) {
				String fileName = headerParam(head, "filename");
				if (fileName == null) {
					fileName = "image.jpg";
				}
				byte[] data = new byte[next - (headEnd + 4)];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				String ext = fileName.lastIndexOf('.') >= 0
						? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "jpg";
				Document doc;
				synchronized (this) {
					doc = new Document(m_nextDocId++, fileName, new ArrayList<>(List.of(data)), ext, null);
					m_documents.put(doc.m_id, doc);
				}
				// The app keeps the text after the first ':', so the name must not hold one.
				send(ex, 200, "text/plain; charset=UTF-8", fileName.replace(':', '_') + ":" + doc.pageInfoUrl());
				return;
			}
			pos = next + 2;
		}
		send(ex, 400, "text/plain; charset=UTF-8", "no file");
	}

	private static String headerParam(String head, String name) {
		String key = "; " + name + "=\"";
		int i = head.indexOf(key);
		if (i < 0) {
			return null;
		}
		int start = i + key.length();
		int end = head.indexOf('"', start);
		return end < 0 ? null : head.substring(start, end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String imageType(String ext) {
		switch (ext) {
			case "png":
				return "image/png";
			case "gif":
				return "image/gif";
			default:
				return "image/jpeg";
		}
	}

	/** A small plain-coloured JPEG, one colour per page index. */
	private static byte[] makeJpeg(int index) {
		int[] colors = {0x3060c0, 0xc06030, 0x30a050, 0xa0a030, 0x8040a0};
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 160; x++) {
				boolean frame = x < 8 || y < 8 || x >= 152 || y >= 112;
				img.setRGB(x, y, frame ? 0xffffff : colors[index % colors.length]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	private static String normalize(String path) {
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return p.isEmpty() ? "/" : p;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> map = new HashMap<>();
		if (rawQuery == null) {
			return map;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void tag(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(esc(value == null ? "" : value))
				.append("</").append(name).append(">\n");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + esc(title)
				+ "</title></head>\n<body>\n" + body + "\n</body></html>\n";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String jsEsc(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

	private static String jsonEsc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** Lowercase hex MD5 of the text in the platform charset, as the app computes it. */
	private static String md5Hex(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte d : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
				sb.append(String.format("%02x", d & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
