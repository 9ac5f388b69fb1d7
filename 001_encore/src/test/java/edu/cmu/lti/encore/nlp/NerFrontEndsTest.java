/*
 * Runs each named-entity front end on one shared news text and checks the ".nlist" file it writes
 * beside the input: one mention per line, its type after a tab. text() writes TEXT into the
 * temporary folder and returns the path, and nlist() reads the list back from that path. The two
 * Trifeed tests point the tagger at an HTTP server on a free local port, while the other front
 * ends are called directly on the path. The Stanford test also checks an end offset on each line
 * and a ".PRE" file of tagged tokens.
 */
package edu.cmu.lti.encore.nlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.TrifeedService;

/** Each front end on the same text, each writing its .nlist of mention and type lines. */
public class NerFrontEndsTest {
	/**
	 * Merkel appears twice, once in full and once by surname, so the lists must keep repeated
	 * mentions as separate lines in text order.
	 */
	static final String TEXT = "Angela Merkel met Barack Obama in Berlin. Merkel said Germany and the United Nations agree.\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * TemporaryFolder.newFile fails if the file already exists, so a test may call this at most
	 * once.
	 */
	String text() throws Exception {
		File f = tmp.newFile("news.txt");
		Files.write(f.toPath(), TEXT.getBytes());
		return f.getPath();
	}

	/**
	 * Takes the input path, not the list path: the front ends name their list after the input
	 * file.
	 */
	static List<String> nlist(String file) throws Exception {
		return Files.readAllLines(new File(file + ".nlist").toPath());
	}

	@Test
	public void rexFindsEntitiesAndBaseLinguisticsAndConvertsOtherLanguages() throws Exception {
		String in = text(), out = tmp.getRoot() + "/news.rex";
		// The arguments are the work folder, the input, the mode and the output file; in "rex"
		// mode the output starts with a tab-separated header line.
		RexNer.main(new String[] { tmp.getRoot().getPath(), in, "rex", out });
		assertEquals("Entity\tSource\tType", Files.readAllLines(new File(out).toPath()).get(0));
		List<String> nl = nlist(in);
		assertEquals("Angela Merkel\tPERSON", nl.get(0));
		assertTrue(nl.contains("United Nations\tORGANIZATION"));

		// The same output file is reused: "bl" mode replaces it with token, part-of-speech and
		// lemma lines.
		RexNer.main(new String[] { tmp.getRoot().getPath(), in, "bl", out });
		assertTrue(Files.readAllLines(new File(out).toPath()).contains("Token: met\tPOS: VBD\tLemma: meet"));

		File fr = tmp.newFile("fr.txt");
		Files.write(fr.toPath(), TEXT.getBytes());
		// fr.txt holds the same English text, so with the extra language and key arguments the
		// list must come out identical to the first run's.
		RexNer.main(new String[] { tmp.getRoot().getPath(), fr.getPath(), "rex", out, "fr", "key" });
		assertEquals(nl, nlist(fr.getPath()));
	}

	@Test
	public void trifeedPostsTheTextToTheService() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address
		// for the URL.
		HttpServer service = TrifeedService.start(0);
		try {
			String in = text();
			new TrifeedNer("http://localhost:" + service.getAddress().getPort() + "/process.jsp").run(in);
			// This front end keeps the service's lower-case type names, unlike the upper-case
			// types the other front ends write.
			assertEquals(Arrays.asList("Angela Merkel\tperson", "Barack Obama\tperson", "Berlin\tlocation",
				"Merkel\tperson", "Germany\tlocation", "United Nations\torganization"), nlist(in));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			service.stop(0);
		}
	}

	@Test
	public void trifeedLeavesTimesOutOfTheList() throws Exception {
		// This server answers every path with one person and one time entity, so the expected
		// one-line list shows that time mentions are dropped.
		HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		service.createContext("/", ex -> {
			byte[] b = ("<entity id=\"0\" type=\"person\"><value>Ann Lee</value></entity>"
				+ "<entity id=\"1\" type=\"time\"><value>Monday</value></entity>").getBytes();
			// Passing the body length sends a fixed Content-Length rather than a chunked reply.
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		service.start();
		try {
			String in = text();
			new TrifeedNer("http://localhost:" + service.getAddress().getPort() + "/").run(in);
			assertEquals(Arrays.asList("Ann Lee\tperson"), nlist(in));
		} finally {
			service.stop(0);
		}
	}

	@Test
	public void uiucReadsTheBracketedEntities() throws Exception {
		String in = text();
		UiucNER.run(in);
		// The ".PRE" file brackets each entity with its short tag, with two spaces before the
		// closing bracket.
		assertTrue(new String(Files.readAllBytes(new File(in + ".PRE").toPath())).startsWith("[PER Angela Merkel  ] met"));
		assertEquals("Angela Merkel\tPERSON", nlist(in).get(0));
		assertTrue(nlist(in).contains("United Nations\tORGANIZATION"));
	}

	@Test
	public void stanfordListsEachMentionWithItsEndOffset() throws Exception {
		String in = text();
		StanfordNER.run(in);
		List<String> nl = nlist(in);
		// The third number is the end offset, exclusive: "Angela Merkel" spans characters 0 to 12,
		// so it ends at 13.
		assertEquals("Angela Merkel\tPERSON\t13", nl.get(0));
		assertEquals("Barack Obama\tPERSON\t30", nl.get(1));
		// Index 3 is the lone "Merkel": "Angela Merkel met Barack Obama in Berlin. " is 42
		// characters, and the six letters after it end at 48.
		assertEquals("Merkel\tPERSON\t48", nl.get(3));
		assertTrue(new String(Files.readAllBytes(new File(in + ".PRE").toPath())).startsWith("Angela/PERSON Merkel/PERSON met/O"));
	}
}
