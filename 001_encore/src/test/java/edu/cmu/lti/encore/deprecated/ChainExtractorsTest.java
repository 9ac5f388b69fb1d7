package edu.cmu.lti.encore.deprecated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.cmu.lti.encore.cdc.Resolver;
import edu.cmu.lti.encore.data.Chain;
import edu.cmu.lti.encore.weps.WepsResolverTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.BartService;

/** Each extractor on one text; cdc.Resolver must read what it writes. */
public class ChainExtractorsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void forgetTheSystem() {
		// Sys.instance is static and outlives a test, so it is cleared after each one.
		Sys.instance = null;
	}

	/** runs the system on a text about John Smith and returns its chain file, read by cdc.Resolver */
	edu.cmu.lti.encore.data.Document extract(Sys sys, String ext) throws Exception {
		File doc = tmp.newFile("a.txt");
		Files.write(doc.toPath(), Arrays.asList("John Smith is a painter in Paris. He paints portraits of the city.",
			"Mary Jones met him at the Louvre. She liked his work."));
		sys.runBatch(tmp.getRoot().getPath());
		// The chain file is a.txt plus the extractor's suffix.
		return new Resolver(Resolver.BATCH, Resolver.TEST, ext).makeChains(new File(doc + "." + ext));
	}

	static void nameAndPronounInOneChain(edu.cmu.lti.encore.data.Document d) {
		for (Chain c : d.chains.values())
			if (c.mentions.contains("John Smith")) {
				assertTrue(c.mentions.toString(), c.mentions.contains("He"));
				// A chain keeps its POS-tagged sentences, the first being the sentence of the
				// name.
				assertTrue(c.pos_sentences.get(0).startsWith("John/NNP Smith/NNP is/VBZ"));
				return;
			}
		throw new AssertionError("no chain of John Smith");
	}

	@Test
	public void arkChainsNamesWithTheirPronounsAndRunsOverWepsPages() throws Exception {
		nameAndPronounInOneChain(extract(WdcArk.getInstance(), "ARK"));

		WepsResolverTest.putTrees(9);
		// Cleared so getInstance gives a fresh system for the WePS run.
		Sys.instance = null;
		WdcArk.getInstance().runWepsBatch("res/weps2007_data_1.1/training/web_pages");
		assertTrue(new File("res/weps2007_data_1.1/training/web_pages/Kim_Wu/raw/002/index.txt.ARK").length() > 0);
	}

	@Test
	public void lbjChainsNamesWithTheirPronouns() throws Exception {
		nameAndPronounInOneChain(extract(WdcLbj.getInstance(), "LBJ"));
		// a file that cannot be read leaves no output that would mark it done
		File gone = new File(tmp.getRoot(), "gone.txt");
		Sys.instance.run(gone);
		// No output is written for a file that does not exist.
		assertFalse(new File(gone + ".LBJ").exists());
	}

	/**
	 * startServer runs BART's server from the folder that bart.dir names; here a server class of
	 * the test's own, which signals that it is loaded and then writes more than a pipe holds to
	 * both of its streams before it ends.
	 */
	@Test(timeout = 120000)
	public void bartsServerStartsFromItsFolderAndKeepsWriting() throws Exception {
		File dir = tmp.newFolder("bart");
		File src = new File(dir, "BARTServer.java");
		Files.write(src.toPath(), Arrays.asList("package elkfed.webdemo;", "public class BARTServer {",
			"  public static void main(String[] args) throws Exception {",
			"    System.err.println(\"stage 0: 2\");",
			"    for (int i = 0; i < 10000; i++) { System.out.println(\"serving line \" + i); System.err.println(\"serving line \" + i); }",
			"    new java.io.File(\"done\").createNewFile();", "  }", "}"));
		// Compiles into bart.dir under the package's folders; 0 means it compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), src.getPath()));
		WdcBart sys = (WdcBart) WdcBart.getInstance();
		// server is static, so it is reset here; startServer must leave it at 1.
		WdcBart.server = 0;
		System.setProperty("bart.dir", dir.getPath());
		try {
			sys.startServer();
			assertEquals(1, (int) WdcBart.server);
			// The child must end within a minute. It writes 10000 lines to each stream and blocks
			// unless both are drained.
			assertTrue(sys.srvThrd.child.waitFor(60, TimeUnit.SECONDS));
			// done is a relative path, so it shows the server ran with bart.dir as its working
			// folder.
			assertTrue(new File(dir, "done").exists());
		} finally {
			System.clearProperty("bart.dir");
			// Kills the child if it is still running, so it does not outlive the test.
			if (sys.srvThrd != null && sys.srvThrd.child != null) sys.srvThrd.child.destroy();
		}
	}

	@Test
	public void bartChainsNamesWithTheirPronounsThroughTheDemoServer() throws Exception {
		// A fixed port, which must be free when the test runs.
		HttpServer bart = BartService.start(8125);
		try {
			WdcBart sys = (WdcBart) WdcBart.getInstance();
			sys.startServer();
			assertEquals(1, (int) WdcBart.server);
			nameAndPronounInOneChain(extract(sys, "BART"));

			// a paragraph wrapped over two lines: its words stay apart, and the chain keeps "Lopez"
			File dir = tmp.newFolder("wrapped");
			Files.write(new File(dir, "b.txt").toPath(), Arrays.asList("Maria Lopez opened a bakery in the village. She bakes bread.",
				"Lopez won a prize."));
			sys.runBatch(dir.getPath());
			List<String> mentions = new ArrayList<String>();
			String chain = null;
			// Rows are mention, chain id and sentence. Only rows after the name's row are
			// collected, by the name's chain id.
			for (String row : Files.readAllLines(new File(dir, "b.txt.BART").toPath())) {
				String[] cols = row.split("\t");
				if (cols[0].equals("Maria Lopez")) chain = cols[1];
				if (cols[1].equals(chain)) mentions.add(cols[0]);
			}
			assertTrue(mentions.toString(), mentions.containsAll(Arrays.asList("Maria Lopez", "She", "Lopez")));
		} finally {
			bart.stop(0);
		}
	}
}
