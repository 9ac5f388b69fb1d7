/*
 * Runs the WePS person-name pipeline end to end on small training and evaluation trees copied into
 * res/. The result URLs in those trees are rewritten to point at a local HTTP server. The pipeline
 * runs twice, once with an added training name that makes the first training pair a
 * different-person pair. Each run checks the SVM feature and prediction files and the John Smith
 * clustering written under output/weps2. The remaining tests check single pieces in a temporary
 * folder: LDA topics, link similarity, HTML-to-text conversion, a failing title run, and reading
 * of truth files.
 */
package edu.cmu.lti.encore.weps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cmu.lti.encore.data.WepsDoc;
import edu.cmu.lti.encore.util.Utils;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * A WePS-1 training tree (Alan Park, one chef; Zoe Lin, a chef and a pilot) and a WePS-2
 * evaluation tree (John Smith, a painter and a footballer, and a discarded page; Mary Jones, a
 * singer and a lawyer), put where WepsResolver reads them, their result URLs on a local server.
 */
public class WepsResolverTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static void putTrees(int port) throws Exception {
		// Deleting both trees first means each run starts from the resources alone: the Abe Lin
		// pages added by a previous run, and files the pipeline wrote there, are gone.
		for (String dir : new String[] { "res/weps-2", "res/weps2007_data_1.1" }) FileUtils.deleteDirectory(new File(dir));
		FileUtils.copyDirectory(new File("src/test/resources/weps/res"), new File("res"));
		try (Stream<Path> files = Files.walk(Paths.get("res"))) {
			// Casting the stream's iterator method to Iterable lets a for-each loop walk it, and
			// the try-with-resources closes the directory walk. Every html or xml file gets the
			// literal "PORT" replaced by the server's port.
			for (Path p : (Iterable<Path>) files.filter(p -> p.toString().matches(".*(html|xml)"))::iterator)
				Files.write(p, new String(Files.readAllBytes(p)).replace("PORT", "" + port).getBytes());
		}
		new File("res/weps2007_data_1.1/test/truth_files/official_annotation").mkdirs();
		new File("output/weps2").mkdirs();
	}

	/**
	 * A training name that sorts first, Abe Lin, with Zoe Lin's chef page 1 and pilot page 3: the
	 * first training pair is then a different-person pair and svm-predict heads its output
	 * "labels 0 1" where Alan Park's same-person first pair gives "labels 1 0".
	 */
	public static void putDifferentPeopleFirst() throws Exception {
		String pages = "res/weps2007_data_1.1/training/web_pages/";
		for (String f : new String[] { "raw/001/index.html", "raw/001/index.txt.ATT", "raw/003/index.html", "raw/003/index.txt.ATT", "Zoe_Lin.xml" }) {
			// Both the path and the content swap "Zoe" for "Abe", giving Zoe_Lin/raw/001 →
			// Abe_Lin/raw/001 and Zoe_Lin.xml → Abe_Lin.xml.
			Path to = Paths.get(pages + "Abe_Lin", f.replace("Zoe", "Abe"));
			Files.createDirectories(to.getParent());
			Files.write(to, new String(Files.readAllBytes(Paths.get(pages + "Zoe_Lin", f))).replace("Zoe", "Abe").getBytes());
		}
		// Ranks 1 and 3 sit in different entities, so every pair from this name is a
		// different-person pair.
		Files.write(Paths.get("res/weps2007_data_1.1/training/truth_files/Abe_Lin.clust.xml"), ("<clustering name=\"Abe Lin\">"
			+ "<entity id=\"0\"><doc rank=\"1\"/></entity><entity id=\"1\"><doc rank=\"3\"/></entity></clustering>").getBytes());
	}

	@Test
	public void clustersThePagesOfEachNameIntoItsPeople() throws Exception {
		// The same pipeline runs without and then with Abe Lin; only the order of svm-predict's
		// label header must change.
		for (boolean differentFirst : new boolean[] { false, true }) {
			resolve(differentFirst);
			String labels = Files.readAllLines(Paths.get("output/osn0.txt.output")).get(0);
			assertEquals(differentFirst ? "labels 0 1" : "labels 1 0", labels);
			// feature 8 compares the pages' concepts, found afresh for the evaluation pages
			assertTrue(!new String(Files.readAllBytes(Paths.get("output/osn0.txt"))).contains(" 8:0.2 "));
			// feature 7 compares the concept chosen for each page
			assertTrue(Files.readAllLines(Paths.get("output/osn0.txt")).stream().map(l -> l.split(" ")[7]).distinct().count() > 1);
			String john = new String(Files.readAllBytes(Paths.get("output/weps2/team30a2/John_Smith.xml")));
			assertTrue(john, john.startsWith("<clustering name=\"John Smith\">\n\t<entity id=\"2\">"));
			// Pages 1 and 2 must share one entity and pages 3 and 4 another, with ranks written as
			// three digits.
			assertTrue(john, john.matches("(?s).*<entity id=\"\\d\">\\s*<doc rank=\"00[12]\"/>\\s*<doc rank=\"00[12]\"/>\\s*</entity>.*"));
			assertTrue(john, john.matches("(?s).*<entity id=\"\\d\">\\s*<doc rank=\"00[34]\"/>\\s*<doc rank=\"00[34]\"/>\\s*</entity>.*"));
			assertTrue(john, !john.contains("rank=\"005\"") && !john.contains("rank=\"000\""));
		}
		// After both runs, the concept file for page 1 and the title file for John Smith's
		// metadata exist in the evaluation tree.
		assertTrue(new File("res/weps-2/data/test/web_pages/John_Smith/1.txt.CONC").exists());
		assertTrue(new File("res/weps-2/data/test/metadata/John_Smith.xml.tit").exists());
	}

	private void resolve(boolean differentFirst) throws Exception {
		// Every path returns the same small page titled "Home page", which is what the rewritten
		// result URLs fetch.
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/", ex -> {
			byte[] b = "<html><head><title>Home page</title></head></html>".getBytes();
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		site.start();
		try {
			putTrees(site.getAddress().getPort());
			if (differentFirst) putDifferentPeopleFirst();
			// This static switch is set before the pipeline starts and stays set for the rest of
			// the test run.
			Concepts.overwrite = true;
			// the README's caller: the model from the training tree's pairs, then the test
			WepsResolver r = new WepsResolver();
			r.train("res/weps-2/data/test/web_pages");
			Map<String, List<WepsDoc>> train = new TreeMap<String, List<WepsDoc>>();
			// A TreeMap keeps the names sorted, so Abe Lin comes before Alan Park and supplies the
			// first training pair.
			r.readWepsBatch("res/weps2007_data_1.1/training", train, 500);
			r.makeFeatures(train, "output/tr10.txt");
			// The model is trained from the features file just written, and test then runs on the
			// evaluation tree.
			Utils.svmtrain("output/tr10.txt");
			r.test("res/weps-2/data/test/web_pages");
		} finally {
			site.stop(0);
		}
	}

	@Test
	public void ldaTopicsTellPaintersFromFootballersAndAreCached() throws Exception {
		String[] texts = { "painter paints portraits oil canvas gallery art museum exhibition brush colour landscape sketch studio artist watercolour frame critic collector auction",
			"football goal match striker club league stadium referee penalty keeper coach season fans trophy tackle midfield defender pitch transfer" };
		// Folders 1 to 7 alternate between the two vocabularies: 1, 3, 5 and 7 are painting texts,
		// and 2, 4 and 6 are football texts.
		for (int i = 0; i < 7; i++) {
			StringBuilder sb = new StringBuilder();
			// Seeding with i makes every word sequence the same on each run.
			Random rnd = new Random(i);
			String[] w = texts[i % 2].split(" ");
			for (int k = 0; k < 200; k++) sb.append(w[rnd.nextInt(w.length)]).append(' ');
			File d = tmp.newFolder("" + (i + 1));
			Files.write(new File(d, "index.txt").toPath(), Arrays.asList(sb.toString()));
		}
		// The second pass trains on the same folder after the first pass and must produce the same
		// seven entries and the same ordering.
		for (int run = 0; run < 2; run++) {
			Map<String, String> m = new HashMap<String, String>();
			LDA lda = new LDA();
			lda.train(tmp.getRoot(), "X", m);
			assertEquals(7, m.size());
			// Folders 1 and 3 share a topic and 1 and 2 do not, so a smaller sim value means more
			// alike here.
			assertTrue(lda.sim(m.get("X:1"), m.get("X:3")) < lda.sim(m.get("X:1"), m.get("X:2")));
		}
	}

	@Test
	public void linkSimilarityCountsDirectAndSharedLinks() throws Exception {
		WepsDoc a = new WepsDoc(1), b = new WepsDoc(1);
		a.url = "http://a/";
		b.url = "http://b/";
		a.links.addAll(Arrays.asList("http://x/", "http://y/"));
		b.links.addAll(Arrays.asList("http://x/", "http://z/", "http://w/", "http://v/", "http://u/"));
		// One shared link, x, between two links and five links gives 0.25; once b also links to
		// a's own URL, the score becomes 1.0.
		assertEquals(0.25, Links.linksim(a, b), 0);
		b.links.add("http://a/");
		assertEquals(1.0, Links.linksim(a, b), 0);
	}

	@Test
	public void anHtmPageGetsItsTextBesideIt() throws Exception {
		File page = tmp.newFile("page.htm");
		Files.write(page.toPath(), Arrays.asList("<html><body><p>Nora Vance paints.</p></body></html>"));
		File txt = Htm2Text.Jsoup(page);
		assertEquals("Nora Vance paints.", new String(Files.readAllBytes(txt.toPath())));
		// The conversion writes the text to a new file and leaves the HTML page unchanged.
		assertTrue(new String(Files.readAllBytes(page.toPath())).startsWith("<html>"));
		assertEquals(new File(page + ".txt"), Htm2Text.HtmlParser(page));
	}

	/** a result whose url has no scheme stops the title run, which leaves no cache to trust later */
	@Test
	public void aTitleRunThatFailsLeavesNoCache() throws Exception {
		File meta = tmp.newFile("Ann_Lee.xml");
		// A URL without a scheme makes java.net.URL throw MalformedURLException, which the title
		// run must let through.
		Files.write(meta.toPath(), Arrays.asList("<doc rank=\"1\" url=\"ann-lee.example/page\" title=\"Ann Lee\"/>"));
		try {
			Links.makeTitleText(meta.getPath(), "Ann_Lee", new HashMap<String, String>(), new HashMap<String, String>(), new HashMap<String, String>());
			fail();
		} catch (MalformedURLException e) {
		}
		// The exception must leave no ".tit" file behind.
		assertFalse(new File(meta + ".tit").exists());
	}

	@Test
	public void discardedPagesGetEntityMinusOne() throws Exception {
		File f = tmp.newFile("Ann_Lee.clust.xml");
		Files.write(f.toPath(), Arrays.asList("<clustering>", "<entity id=\"3\"><doc rank=\"7\"/></entity>",
			"<discarded><doc rank=\"9\"/></discarded>", "</clustering>"));
		Map<String, String> ids = new TreeMap<String, String>();
		WepsResolver.getWepsIds(new String[] { tmp.getRoot().getPath() }, ids);
		// Keys are the name from the file name plus the rank; values are the name plus the entity
		// id, with -1 for the discarded rank 9.
		assertEquals("{Ann_Lee:7=Ann_Lee:3, Ann_Lee:9=Ann_Lee:-1}", ids.toString());
	}
}
