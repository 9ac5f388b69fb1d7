/*
 * Stand-in for the AlchemyAPI named-entity web service, which cannot be reached from here: a small
 * HTTP server on localhost that answers the ranked named-entity calls for text
 * (/calls/text/TextGetRankedNamedEntities, form field "text") and for HTML
 * (/calls/html/HTMLGetRankedNamedEntities, form field "html") in that API's XML reply form, the
 * entities found by Stanford NER. Start: java standin.AlchemyService [port], 8090 by default.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Jsoup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AlchemyService {
	static final Map<String, String> TYPES = Map.of("PERSON", "Person", "ORGANIZATION", "Organization",
		"LOCATION", "Location");

	/** the form fields of a posted body */
	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	static void reply(HttpExchange ex, int status, String body, String type) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** the reply to one call: the entities of the text, most mentioned first */
	static String entities(String text) {
		Map<String, int[]> count = new LinkedHashMap<String, int[]>();
		Map<String, String> type = new HashMap<String, String>();
		for (Ner.Entity e : Ner.entities(text)) {
			count.computeIfAbsent(e.text, k -> new int[1])[0]++;
			type.putIfAbsent(e.text, TYPES.getOrDefault(e.type, e.type));
		}
		int max = 1;
		for (int[] c : count.values()) max = Math.max(max, c[0]);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<results>\n"
			+ "  <status>OK</status>\n  <language>english</language>\n  <entities>\n");
		final int top = max;
		count.entrySet().stream().sorted((a, b) -> b.getValue()[0] - a.getValue()[0]).forEach(e -> sb
			.append("    <entity>\n      <type>").append(type.get(e.getKey())).append("</type>\n")
			.append(String.format("      <relevance>%.3f</relevance>\n", (double) e.getValue()[0] / top))
			.append("      <count>").append(e.getValue()[0]).append("</count>\n")
			.append("      <text>").append(escape(e.getKey())).append("</text>\n    </entity>\n"));
		return sb.append("  </entities>\n</results>\n").toString();
	}

	static String error(String status) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<results>\n  <status>ERROR</status>\n"
			+ "  <statusInfo>" + status + "</statusInfo>\n</results>\n";
	}

	/** an HTTP server on localhost only; port 0 takes a free port */
	static HttpServer localServer(int port) throws IOException {
		return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = localServer(port);
		server.createContext("/calls/text/TextGetRankedNamedEntities", ex -> {
			Map<String, String> f = form(ex);
			reply(ex, 200, f.containsKey("text") ? entities(f.get("text")) : error("content-is-empty"), "text/xml");
		});
		server.createContext("/calls/html/HTMLGetRankedNamedEntities", ex -> {
			Map<String, String> f = form(ex);
			reply(ex, 200, f.containsKey("html") ? entities(Jsoup.parse(f.get("html")).text()) : error("content-is-empty"), "text/xml");
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		Ner.classifier();
		start(port);
		System.out.println("AlchemyAPI stand-in on http://localhost:" + port + "/calls");
	}
}
