/*
 * A stand-in for the band's update server (getter.php) and for Facebook's FQL feed, serving the
 * data files in stubs/data on a loopback port, for tests and local runs:
 *   POST /getter.php    method = getNews | getBlog | getLive | getImageURLs | checkForUpdates
 *                       (news.json, blog.json, live.json, images.json)
 *   GET  /fql?q=QUERY   a multiquery "{...}" gives photos and posts (fb_photos.json, fb_posts.json),
 *                       any other query the newest post's created_time
 *   GET  /images/NAME   the files in stubs/data/images
 * The files are read on every request, and "{server}" in them becomes http://127.0.0.1:PORT.
 * Feeds and image lists are answered newest first, the sizes of each photo widest first.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StubServer {

	private static final String JSON = "application/json; charset=utf-8";
	private static final String TEXT = "text/plain; charset=utf-8";

	private final File dataDir;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final String base;

	private StubServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					route(ex, ex.getRequestURI().getPath());
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, TEXT, String.valueOf(e));
				} finally {
					ex.close();
				}
			}
		});
	}

	/** Starts serving the data files in dataDir on 127.0.0.1 and a free port. */
	public static StubServer start(File dataDir) throws IOException {
		if (!dataDir.isDirectory()) {
			throw new FileNotFoundException("no data directory: " + dataDir.getAbsolutePath());
		}
		StubServer stub = new StubServer(dataDir);
		stub.server.start();
		return stub;
	}

	public String getUpdateAddress() {
		return base + "/getter.php";
	}

	public String getFacebookAddress() {
		return base + "/fql";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = start(new File(args.length > 0 ? args[0] : "stubs/data"));
		System.out.println("update server: " + stub.getUpdateAddress());
		System.out.println("facebook FQL:  " + stub.getFacebookAddress());
	}

	private void route(HttpExchange ex, String path) throws IOException, JSONException {
		String name = path.startsWith("/images/") ? path.substring("/images/".length()) : "";
		File image = new File(new File(dataDir, "images"), name);
		if (path.equals("/getter.php")) {
			getter(ex, params(ex));
		} else if (path.equals("/fql")) {
			fql(ex, params(ex).get("q"));
		} else if (name.matches("[\\w-]+\\.\\w+") && image.isFile()) {
			send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream",
					Files.readAllBytes(image.toPath()));
		} else {
			send(ex, 404, TEXT, "not found: " + path);
		}
	}

	private void getter(HttpExchange ex, Map<String, String> p) throws IOException, JSONException {
		String method = p.get("method");
		if ("getNews".equals(method)) {
			feed(ex, "news.json", "newsFeed", "postTime", p.get("lastUpdate"));
		} else if ("getBlog".equals(method)) {
			feed(ex, "blog.json", "blogFeed", "postTime", p.get("lastUpdate"));
		} else if ("getLive".equals(method)) {
			feed(ex, "live.json", "liveFeed", "eventDate", p.get("lastUpdate"));
		} else if ("getImageURLs".equals(method)) {
			JSONObject images = (JSONObject) read("images.json");
			JSONObject out = new JSONObject();
			for (String list : new String[] {"promotion", "blog", "news"}) {
				out.put(list, sorted(images.getJSONArray(list), "imageDate"));
			}
			send(ex, 200, JSON, out.toString());
		} else if ("checkForUpdates".equals(method)) {
			JSONObject out = new JSONObject();
			out.put("BlogDate", newer(feedOf("blog.json", "blogFeed", "postTime"), "postTime", p.get("lastBlogUpdate")));
			out.put("NewsDate", newer(feedOf("news.json", "newsFeed", "postTime"), "postTime", p.get("lastNewsUpdate")));
			out.put("LiveDate", newer(feedOf("live.json", "liveFeed", "eventDate"), "eventDate", p.get("lastLiveUpdate")));
			send(ex, 200, JSON, out.toString());
		} else {
			send(ex, 400, TEXT, "unknown method: " + method);
		}
	}

	/** Answers the whole feed if its newest entry is newer than last, else 204 with no body. */
	private void feed(HttpExchange ex, String file, String name, String key, String last)
			throws IOException, JSONException {
		JSONArray items = feedOf(file, name, key);
		if (newer(items, key, last) == JSONObject.NULL) {
			ex.sendResponseHeaders(204, -1);
		} else {
			send(ex, 200, JSON, new JSONObject().put(name, items).toString());
		}
	}

	/** The feed's entries, newest first. */
	private JSONArray feedOf(String file, String name, String key) throws IOException, JSONException {
		return sorted(((JSONObject) read(file)).getJSONArray(name), key);
	}

	/** The newest date of a sorted feed if it is newer than last, else JSON null. */
	private static Object newer(JSONArray items, String key, String last) throws JSONException {
		String newest = items.length() == 0 ? "" : items.getJSONObject(0).getString(key);
		return newest.compareTo(last == null ? "" : last) > 0 ? newest : JSONObject.NULL;
	}

	private void fql(HttpExchange ex, String q) throws IOException, JSONException {
		if (q == null || q.trim().isEmpty()) {
			send(ex, 400, TEXT, "missing q");
			return;
		}
		JSONArray posts = sorted((JSONArray) read("fb_posts.json"), "created_time");
		JSONArray data = new JSONArray();
		if (q.trim().startsWith("{")) {
			JSONArray photos = (JSONArray) read("fb_photos.json");
			for (int i = 0; i < photos.length(); i++) {
				JSONObject photo = photos.getJSONObject(i);
				photo.put("images", sorted(photo.getJSONArray("images"), "width"));
			}
			// JSONHandler reads the photos from data[0] and the posts from data[1].
			data.put(new JSONObject().put("name", "photos").put("fql_result_set", photos));
			data.put(new JSONObject().put("name", "posts").put("fql_result_set", posts));
		} else if (posts.length() > 0) {
			data.put(new JSONObject().put("created_time", posts.getJSONObject(0).get("created_time")));
		}
		send(ex, 200, JSON, new JSONObject().put("data", data).toString());
	}

	/** A copy of list ordered by key, largest first: numbers by value, anything else as text. */
	private static JSONArray sorted(JSONArray list, final String key) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			items.add(list.getJSONObject(i));
		}
		Collections.sort(items, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				Object x = a.opt(key), y = b.opt(key);
				if (x instanceof Number && y instanceof Number) {
					return Long.compare(((Number) y).longValue(), ((Number) x).longValue());
				}
				return String.valueOf(y).compareTo(String.valueOf(x));
			}
		});
		return new JSONArray(items);
	}

	/** Parses a data file, with this server's address in place of {server}. */
	private Object read(String name) throws IOException, JSONException {
		byte[] bytes = Files.readAllBytes(new File(dataDir, name).toPath());
		return new JSONTokener(new String(bytes, StandardCharsets.UTF_8).replace("{server}", base)).nextValue();
	}

	/** The parameters of the query string and of the form-encoded (UTF-8) body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
