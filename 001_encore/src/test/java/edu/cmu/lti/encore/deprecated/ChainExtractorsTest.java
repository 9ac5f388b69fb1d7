package edu.cmu.lti.encore.deprecated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.lti.encore.cdc.Resolver;
import edu.cmu.lti.encore.data.Chain;
import edu.cmu.lti.encore.weps.WepsResolverTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		Sys.instance = null;
	}

	/** runs the system on a text about John Smith and returns its chain file, read by cdc.Resolver */
	edu.cmu.lti.encore.data.Document extract(Sys sys, String ext) throws Exception {
		File doc = tmp.newFile("a.txt");
		Files.write(doc.toPath(), Arrays.asList("John Smith is a painter in Paris. He paints portraits of the city.",
			"Mary Jones met him at the Louvre. She liked his work."));
		sys.runBatch(tmp.getRoot().getPath());
		return new Resolver(Resolver.BATCH, Resolver.TEST, ext).makeChains(new File(doc + "." + ext));
	}

	static void nameAndPronounInOneChain(edu.cmu.lti.encore.data.Document d) {
		for (Chain c : d.chains.values())
			if (c.mentions.contains("John Smith")) {
				assertTrue(c.mentions.toString(), c.mentions.contains("He"));
				assertTrue(c.pos_sentences.get(0).startsWith("John/NNP Smith/NNP is/VBZ"));
				return;
			}
		throw new AssertionError("no chain of John Smith");
	}

	@Test
	public void arkChainsNamesWithTheirPronounsAndRunsOverWepsPages() throws Exception {
		nameAndPronounInOneChain(extract(WdcArk.getInstance(), "ARK"));

		WepsResolverTest.putTrees(9);
		Sys.instance = null;
		WdcArk.getInstance().runWepsBatch("res/weps2007_data_1.1/training/web_pages");
		assertTrue(new File("res/weps2007_data_1.1/training/web_pages/Kim_Wu/raw/002/index.txt.ARK").length() > 0);
	}

	@Test
	public void lbjChainsNamesWithTheirPronouns() throws Exception {
		nameAndPronounInOneChain(extract(WdcLbj.getInstance(), "LBJ"));
	}

	@Test
	public void bartChainsNamesWithTheirPronounsThroughTheDemoServer() throws Exception {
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
