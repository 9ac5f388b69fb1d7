package edu.cmu.lti.encore.nlp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Named entities of a text or HTML file from the AlchemyAPI ranked named-entity calls. The
 * service's address is the system property alchemy.url.
 */
public class AdvancedAlchemyNER extends BaseNer {
	/**
	 * It is public and not final, so it can be pointed at another server. It is read on each call.
	 */
	public static String ALCHEMY_URL = System.getProperty("alchemy.url", "http://access.alchemyapi.com/calls");

	private String apiKey;

	public AdvancedAlchemyNER(String apiKey) {
		this.apiKey = apiKey;
	}

	/**
	 * Writes file.nlist, a "mention&lt;TAB&gt;type" line for each entity the service finds in the
	 * file, read as HTML when html is 1 and as plain text when it is 0.
	 */
	public void extractToFiles(String file, int html) throws Exception {
		// Any html value other than 1 takes the plain-text call.
		String call = html == 1 ? "/html/HTMLGetRankedNamedEntities" : "/text/TextGetRankedNamedEntities";
		String[] names = { "apikey", html == 1 ? "html" : "text", "outputMode" };
		String[] values = { apiKey, getText(new File(file)), "xml" };
		String reply = httpPost(ALCHEMY_URL + call, names, values);
		// httpPost answers "ERROR" when the service cannot be reached or gives a status other than
		// 200.
		if (reply.equals("ERROR")) throw new Exception("no answer from " + ALCHEMY_URL + call);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
		// The reply must contain a status element; without one, item(0) is null.
		String status = doc.getElementsByTagName("status").item(0).getTextContent();
		if (!status.equals("OK")) throw new Exception("AlchemyAPI: " + status);
		// The file is opened only after the status is OK, so a failed call writes no file. An
		// existing .nlist is overwritten.
		Writer w = new FileWriter(file + ".nlist");
		NodeList entities = doc.getElementsByTagName("entity");
		for (int i = 0; i < entities.getLength(); i++) {
			Element e = (Element) entities.item(i);
			// Every entity needs text and type children.
			w.write(e.getElementsByTagName("text").item(0).getTextContent() + "\t"
				+ e.getElementsByTagName("type").item(0).getTextContent() + "\n");
		}
		w.close();
	}
}
