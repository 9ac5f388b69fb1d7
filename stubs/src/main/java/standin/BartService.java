/*
 * Stand-in for the BART coreference web demo, which no registry serves: a small HTTP server on
 * localhost at /BARTDemo/ShowText/process/ that answers a posted text with one
 * "mention<TAB>chain id<TAB>sentence" line a mention, the chains found by Stanford CoreNLP's
 * deterministic coreference (standin.Coref); a request without a body gets an empty answer.
 * Start: java standin.BartService [port], 8125 by default, the port WdcBart calls.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class BartService {
	public static HttpServer start(int port) throws IOException {
		HttpServer server = AlchemyService.localServer(port);
		server.createContext("/BARTDemo/ShowText/process/", ex -> {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			StringBuilder sb = new StringBuilder();
			if (!text.isBlank()) {
				Coref.Text t = Coref.resolve(text);
				for (Coref.Mention m : t.mentions)
					sb.append(m.text).append("\tset_").append(m.chain).append('\t').append(t.sentences.get(m.sentNum)).append('\n');
			}
			AlchemyService.reply(ex, 200, sb.toString(), "text/plain");
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8125;
		Coref.resolve("Start.");
		start(port);
		System.out.println("BART stand-in on http://localhost:" + port + "/BARTDemo/ShowText/process/");
	}
}
