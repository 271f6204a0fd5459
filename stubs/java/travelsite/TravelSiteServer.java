// Stand-in for the travel site's server (it can't be had here): a small working replacement over
// stubs/places.txt. The app keeps its URLs; http.proxyHost/http.proxyPort send them here, and the
// handlers read the path and query of the absolute request URI. Run: java TravelSiteServer.java <port>
package travelsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class TravelSiteServer {

	static class Place {
		String muIdx, name;
		double lat, lng;
		int type;
	}

	static final Map<String, Place> places = new LinkedHashMap<String, Place>();
	static final Map<String, String> users = new HashMap<String, String>();
	/** seq -> "gone:mu_idx" / "wish:mu_idx" */
	static final Map<String, Set<String>> registered = new ConcurrentHashMap<String, Set<String>>();
	/** seq -> push registration id */
	public static final Map<String, String> pushIds = new ConcurrentHashMap<String, String>();
	/** s_id -> "file name:size" of each uploaded file */
	public static final Map<String, List<String>> uploads = new ConcurrentHashMap<String, List<String>>();

	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("travel site server on 127.0.0.1:" + args[0]);
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized void start(int port) throws IOException {
		if (server != null)
			return;
		load(Paths.get("stubs", "places.txt").toString());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", TravelSiteServer::handle);
		server.start();
	}

	static void load(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("place")) {
				Place p = new Place();
				p.muIdx = f[1];
				p.name = f[2];
				p.lat = Double.parseDouble(f[3]);
				p.lng = Double.parseDouble(f[4]);
				p.type = Integer.parseInt(f[5]);
				places.put(p.muIdx, p);
			} else if (f[0].equals("user")) {
				users.put(f[1], f[2]);
			} else if (f[0].equals("reg")) {
				register(f[1], f[3], f[2]);
			}
		}
	}

	/** Keeps a registration; false when that seq already registered that place so. */
	static boolean register(String seq, String kind, String muIdx) {
		return registered.computeIfAbsent(seq, k -> ConcurrentHashMap.newKeySet()).add(kind + ":" + muIdx);
	}

	static boolean isRegistered(String seq, String kind, String muIdx) {
		Set<String> set = registered.get(seq);
		return set != null && set.contains(kind + ":" + muIdx);
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static Map<String, String> query(URI uri) {
		Map<String, String> q = new HashMap<String, String>();
		if (uri.getRawQuery() != null)
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String unit(Place p, String name, String extra) {
		return "<UNIT><mu_idx>" + p.muIdx + "</mu_idx><name>" + xml(name) + "</name><lat>" + p.lat + "</lat><lng>" + p.lng
				+ "</lng><type>" + p.type + "</type>" + extra + "</UNIT>";
	}

	static boolean near(Place p, Map<String, String> q) {
		return distance(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")), p.lat, p.lng) <= Double.parseDouble(q.get("meter"));
	}

	static String placeList(Map<String, String> q) {
		String seq = q.getOrDefault("seq", "");
		int kind = Integer.parseInt(q.getOrDefault("kind", "0"));
		boolean goneOn = "1".equals(q.get("gone")), wishOn = "1".equals(q.get("wish_go"));
		StringBuilder out = new StringBuilder("<LIST>");
		for (Place p : places.values()) {
			boolean gone = isRegistered(seq, "gone", p.muIdx), wish = isRegistered(seq, "wish", p.muIdx);
			if (!near(p, q) || (kind != 0 && p.type != kind) || ((goneOn || wishOn) && !(goneOn && gone || wishOn && wish)))
				continue;
			out.append(unit(p, p.name, "<gone>" + (gone ? 1 : 0) + "</gone><wish>" + (wish ? 1 : 0) + "</wish>"));
		}
		return out.append("</LIST>").toString();
	}

	static String neighborList(Map<String, String> q) {
		String seq = q.getOrDefault("seq", "");
		StringBuilder out = new StringBuilder("<LIST>");
		for (String other : new TreeSet<String>(registered.keySet())) {
			if (other.equals(seq))
				continue;
			for (Place p : places.values()) {
				boolean match = ("1".equals(q.get("gone")) && isRegistered(other, "gone", p.muIdx))
						|| ("1".equals(q.get("wish_go")) && isRegistered(other, "wish", p.muIdx));
				if (match && near(p, q))
					out.append(unit(p, users.getOrDefault(other, other),
							"<img>http://www.nearby-service.example/layout/nearby/user_img.php?seq=" + other + "</img>"));
			}
		}
		return out.append("</LIST>").toString();
	}

	/** A small picture per user, in a colour of its own. */
	static byte[] userImage(String seq) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((seq.hashCode() & 0xff) / 255f, 0.8f, 0.8f));
		g.fillRect(0, 0, 32, 32);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** Keeps the file name and size of a multipart POST for its s_id. */
	static String upload(HttpExchange ex, Map<String, String> q) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + ex.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
		int name = text.indexOf("filename=\"");
		int start = text.indexOf("\r\n\r\n", name) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		if (name < 0 || start < 4 || end < 0)
			return "<DATA><RESULT>FAIL</RESULT></DATA>";
		String file = text.substring(name + 10, text.indexOf('"', name + 10));
		uploads.computeIfAbsent(q.getOrDefault("s_id", ""), k -> new ArrayList<String>()).add(file + ":" + (end - start));
		return "<DATA><RESULT>SUCCESS</RESULT></DATA>";
	}

	static void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		Map<String, String> q = query(uri);
		String path = uri.getPath();
		String answer = null;
		byte[] bytes = null;
		String type = "text/xml; charset=UTF-8";
		try {
			if ("POST".equals(ex.getRequestMethod()) && String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/form-data")) {
				answer = upload(ex, q);
			} else if (path.equals("/layout/nearby/map/place_list.php")) {
				answer = placeList(q);
			} else if (path.equals("/layout/nearby/map/neighbor_place_list.php")) {
				answer = neighborList(q);
			} else if (path.equals("/layout/nearby/ajax/ajax_set_gone_wish.php")) {
				String kind = "1".equals(q.get("wish")) ? "wish" : "gone";
				boolean added = places.containsKey(q.get("mu_idx")) && register(q.getOrDefault("seq", ""), kind, q.get("mu_idx"));
				answer = "<DATA><RESULT>" + (added ? "SUCCESS" : "FAIL") + "</RESULT></DATA>";
			} else if (path.equals("/layout/mobile/common/notification/notification_set.php")) {
				pushIds.put(q.getOrDefault("seq", ""), q.get("registration_id"));
				answer = "<DATA><result node=\"OK\"/></DATA>";
			} else if (path.equals("/layout/nearby/session_set.php")) {
				answer = "<DATA><result node=\"OK\"/></DATA>";
			} else if (path.equals("/layout/nearby/user_img.php") && users.containsKey(q.get("seq"))) {
				bytes = userImage(q.get("seq"));
				type = "image/png";
			}
		} catch (RuntimeException e) {
			answer = null;
		}
		if (answer != null)
			bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + answer).getBytes(StandardCharsets.UTF_8);
		if (bytes == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
		}
		ex.close();
	}
}
