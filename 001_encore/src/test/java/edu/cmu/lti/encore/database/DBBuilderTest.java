/*
 * Runs the feed pipeline on a local RSS file, adds one hand-written item, and builds the entity
 * XML from the item folder with DBBuilder, against a local HTTP server that answers the AlchemyAPI
 * calls. The test then checks that the XML groups mentions into types and clusters, that entities
 * recur across items, and that the XML is well-formed.
 */
package edu.cmu.lti.encore.database;

import static org.junit.Assert.assertTrue;

import edu.cmu.lti.encore.feed.BasicFeedRetrieval;
import edu.cmu.lti.encore.nlp.AdvancedAlchemyNER;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.AlchemyService;

public class DBBuilderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void clustersTheEntitiesOfTheFeedItemsAcrossItems() throws Exception {
		// Port 0 lets the system pick a free port. ALCHEMY_URL is a public static field that
		// extractToFiles reads on each call, so setting it after the server starts sends every
		// call here.
		HttpServer alchemy = AlchemyService.start(0);
		AdvancedAlchemyNER.ALCHEMY_URL = "http://localhost:" + alchemy.getAddress().getPort() + "/calls";
		try {
			File list = tmp.newFile("feedList.txt");
			Files.write(list.toPath(), Arrays.asList("file:res/news.rss"));
			String folder = tmp.newFolder("feed").getPath();
			BasicFeedRetrieval feeds = new BasicFeedRetrieval(list.getPath());
			// The order matters: each step reads the list the step before it filled, from URLs to
			// feed bytes to items to files. The "file:" URL is read through URL.openStream.
			feeds.loadFeeds();
			feeds.getFeeds();
			feeds.parseFeeds();
			feeds.outputFeeds(folder);
			// Items are numbered from 1, so item3.txt exists only if at least three items were
			// parsed.
			assertTrue(new File(folder, "item3.txt").exists());
			// an item whose title ends with the name that starts its text: one entity over the line break
			Files.write(new File(folder, "item4.txt").toPath(), Arrays.asList("Grant for Priya Castellane", "",
				"Priya Castellane joined the Wellcome Trust in Leeds."));

			File out = new File(tmp.getRoot(), "feed.xml");
			new DBBuilder().run(folder, out.getPath());
			String xml = new String(Files.readAllBytes(out.toPath()));
			// (?s) lets "." cross line breaks. The Merkel cluster must hold at least two entity
			// elements, the first with one or more mentions.
			assertTrue(xml, xml.matches("(?s).*<type name=\"Person\">.*<cluster name=\"(Angela )?Merkel\">\n"
				+ "\t<entity id=\"(Angela )?Merkel\">\n(\t<mention>(Angela )?Merkel</mention>\n)+\t</entity>\n"
				+ "\t<entity id=\"(Angela )?Merkel\">.*"));
			assertTrue(xml.contains("<type name=\"Organization\">"));
			assertTrue(xml, xml.contains("<mention>Wellcome Trust</mention>") && xml.contains("<mention>Leeds</mention>"));
			// The Microsoft cluster has an entity from one item followed by a second entity with
			// the same id.
			assertTrue(xml.contains("<cluster name=\"Microsoft\">\n\t<entity id=\"Microsoft\">\n\t<mention>Microsoft</mention>\n"
				+ "\t</entity>\n\t<entity id=\"Microsoft\">"));
			// well-formed XML
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
		} finally {
			// The server is stopped in finally, so it stops even when an assertion fails.
			alchemy.stop(0);
		}
	}
}
