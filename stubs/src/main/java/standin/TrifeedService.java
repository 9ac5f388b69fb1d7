/*
 * Stand-in for the Trifeed named-entity web service, which cannot be reached from here: a small
 * HTTP server on localhost that takes a posted form field "content" and answers with an XML list
 * of the entities Stanford NER finds, each as <entity id=".." type=".."><value>..</value></entity>.
 * Start: java standin.TrifeedService [port], 8091 by default; the service is at /process.jsp.
 */
package standin;

import java.io.IOException;

import com.sun.net.httpserver.HttpServer;

public class TrifeedService {
	public static HttpServer start(int port) throws IOException {
		HttpServer server = AlchemyService.localServer(port);
		server.createContext("/process.jsp", ex -> {
			String text = AlchemyService.form(ex).get("content");
			if (text == null) {
				AlchemyService.reply(ex, 400, "ERROR", "text/plain");
				return;
			}
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<entities>\n");
			int id = 0;
			for (Ner.Entity e : Ner.entities(text))
				sb.append("<entity id=\"").append(id++).append("\" type=\"").append(e.type.toLowerCase())
					.append("\"><value>").append(AlchemyService.escape(e.text)).append("</value></entity>\n");
			AlchemyService.reply(ex, 200, sb.append("</entities>\n").toString(), "text/xml");
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		Ner.classifier();
		start(port);
		System.out.println("Trifeed stand-in on http://localhost:" + port + "/process.jsp");
	}
}
