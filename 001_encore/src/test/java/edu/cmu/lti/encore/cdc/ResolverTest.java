package edu.cmu.lti.encore.cdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.lti.encore.data.Chain;
import edu.cmu.lti.encore.data.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Chain files about two men named John Smith, a painter and a footballer, and a singer named
 * Mary Jones: TRAIN learns from the set folders, whose name/number parts tell the person.
 */
public class ResolverTest {
	/**
	 * Relative paths, here and below, resolve against the module folder the tests run from.
	 */
	static final String DATA = "src/test/resources/cdc/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** trains as the README shows, and puts the model and ranges where TEST reads them */
	@BeforeClass
	public static void train() throws Exception {
		// Runs once before all tests, and the other tests read the models it leaves.
		train(DATA + "train");
	}

	static void train(String folder) throws Exception {
		new Resolver(Resolver.BATCH, Resolver.TRAIN, Resolver.ARK).run(folder);
		// TRAIN writes tr6 files under output/, while TEST reads tr5 files from models/. These
		// copies join the two, and the ranges name matches paramsFile.
		Files.copy(Paths.get("output/tr6.txt.scale.model"), Paths.get("models/tr5.txt.scale.model"), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(Paths.get("output/tr6_params.txt"), Paths.get("models/tr5_params.txt"), StandardCopyOption.REPLACE_EXISTING);
	}

	/** the file names of each entity's chains, from output that must be well-formed XML */
	static TreeSet<String> entities(Resolver r) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		r.output(new PrintStream(out));
		// The output is parsed only so that malformed XML fails the test. The sets are cut from
		// the raw text.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
		TreeSet<String> set = new TreeSet<String>();
		// The piece after the last closing tag holds no chains; the isEmpty check drops it.
		for (String entity : out.toString().split("</entity>")) {
			TreeSet<String> files = new TreeSet<String>();
			for (String part : entity.split("<chain file=")) {
				// getName drops the folders and, with them, the attribute's opening quote.
				if (part.contains(".txt.ARK")) files.add(new File(part.substring(0, part.indexOf(".txt.ARK"))).getName());
			}
			// TreeSet strings like "[f1, f2]" inside an outer TreeSet give one order, whatever
			// order the clusters come out in.
			if (!files.isEmpty()) set.add(files.toString());
		}
		return set;
	}

	@Test
	public void testGroupsTheChainsOfEachPersonAndSurvivesWriteAndRead() throws Exception {
		Resolver r = new Resolver(Resolver.BATCH, Resolver.TEST, Resolver.ARK);
		r.run(DATA + "test");
		assertEquals("[[f1, f2], [p1, p2]]", entities(r).toString());

		String saved = tmp.newFile("clusters.ser").getPath();
		// Writing and then reading into a new Resolver must keep the same clusters.
		r.write(saved);
		Resolver back = new Resolver();
		back.read(saved);
		assertEquals("[[f1, f2], [p1, p2]]", entities(back).toString());
	}

	/**
	 * A second document of the first painter, beside a.txt: the first training pair is then a
	 * same-person pair, and svm-predict heads its output "labels 1 0" in place of "labels 0 1".
	 */
	@Test
	public void testGroupsTheChainsWhicheverLabelTheTrainingPairsMeetFirst() throws Exception {
		File folder = tmp.newFolder("train");
		org.apache.commons.io.FileUtils.copyDirectory(new File(DATA + "train"), folder);
		for (String ext : new String[] { ".txt", ".txt.ARK.NE" })
			Files.copy(Paths.get(DATA + "train/set2/John_Smith/1/a" + ext), Paths.get(folder + "/set1/John_Smith/1/a2" + ext));
		try {
			train(folder.getPath());
			Resolver r = new Resolver(Resolver.BATCH, Resolver.TEST, Resolver.ARK);
			r.run(DATA + "test");
			// Even with the label columns in this order, the clusters below must come out the
			// same.
			assertEquals("labels 1 0", Files.readAllLines(Paths.get("output/tr6.txt.scale.output")).get(0));
			assertEquals("[[f1, f2], [p1, p2]]", entities(r).toString());
		} finally {
			// Retrains from the shared data even when this test fails, so later tests get the
			// usual models back.
			train();
		}
	}

	/** the same text twice: every word is in every document, so every TF-IDF weight is 0 */
	@Test
	public void chainsOfWordsInEveryDocumentGetNumbersForFeatures() throws Exception {
		File folder = tmp.newFolder("same");
		for (String n : new String[] { "1", "2" }) {
			new File(folder, "John_Smith/" + n).mkdirs();
			for (String ext : new String[] { ".txt", ".txt.ARK.NE" })
				Files.copy(Paths.get(DATA + "train/set1/John_Smith/1/a" + ext), Paths.get(folder + "/John_Smith/" + n + "/a" + ext));
		}
		new Resolver(Resolver.BATCH, Resolver.TRAIN, Resolver.ARK).run(folder.getPath());
		String feats = new String(Files.readAllBytes(Paths.get("output/tr6.txt")));
		// With every weight 0, the features must still be written and hold no NaN.
		assertTrue(feats, !feats.isEmpty() && !feats.contains("NaN"));
	}

	@Test
	public void onlineClustersEachDocumentAsItComes() throws Exception {
		Resolver r = new Resolver(Resolver.ONLINE, Resolver.TEST, Resolver.ARK);
		r.run(DATA + "test");
		assertEquals("[[f1, f2], [p1, p2]]", entities(r).toString());
		// Online mode writes its predictions as osl3, not tr6.
		assertTrue(new File("output/osl3.txt.scale.output").exists());
	}

	@Test
	public void theInstanceIsTheNamedRunWhoseWordsRecurMost() throws Exception {
		Document doc = new Document();
		Chain c = new Chain(10);
		c.mentions.addAll(Arrays.asList("Smith", "he", "the painter John Smith"));
		// ne_mentions run parallel to mentions, with one tagged word per token.
		c.ne_mentions.addAll(Arrays.asList("Smith/PERSON", "he/O", "the/O painter/O John/PERSON Smith/PERSON"));
		doc.chains.put(0, c);
		Chain none = new Chain(10);
		none.mentions.add("the painter");
		none.ne_mentions.add("the/O painter/O");
		doc.chains.put(1, none);
		new Resolver().makeInstances(doc);
		assertEquals("John Smith", doc.chains.get(0).instance);
		assertEquals(Arrays.asList("true", "true"), doc.chains.get(0).inst_bool);
		// The chain with no PERSON word is removed, so one chain is left.
		assertEquals(1, doc.chains.size());
	}

	/** the clusters that makeClusters makes of the pairs of gold lines and their predictions */
	@SuppressWarnings("unchecked")
	List<String> clusters(List<String> predictions, List<String> gold) throws Exception {
		File dir = tmp.newFolder();
		File f = new File(dir, "p.txt");
		Files.write(Paths.get(f + ".scale.output"), predictions);
		Files.write(Paths.get(dir + "/p_g.txt"), gold);
		Resolver r = new Resolver();
		r.makeClusters(f.getPath());
		String saved = dir + "/c.ser";
		r.write(saved);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
			// The written file starts with the cluster list, and each string holds one cluster's
			// chains.
			return (List<String>) in.readObject();
		}
	}

	@Test
	public void positivePairsMergeClustersAndNegativePairsOnlyPlaceChains() throws Exception {
		// With "labels 0 1" the last number is the chance of 1. a-b (0.9) joins, c-d (0.2) only
		// places both, d-b (0.7) brings d to a and b, and e-a (0.1) leaves e alone.
		assertEquals(Arrays.asList("c:0", "d:0 a:0 b:0", "e:0"), clusters(Arrays.asList("labels 0 1", "1 0.1 0.9", "0 0.8 0.2", "1 0.3 0.7", "0 0.9 0.1"),
			Arrays.asList("a:0\tb:0\tx\tx", "c:0\td:0\tx\tx", "d:0\tb:0\tx\tx", "e:0\ta:0\tx\tx")));
		// chain 1 of a document is not chain 12 of it
		assertEquals(Arrays.asList("d:12 e:0", "d:1 g:0", "f:0"), clusters(Arrays.asList("labels 0 1", "1 0.1 0.9", "0 0.8 0.2", "1 0.2 0.8"),
			Arrays.asList("d:12\te:0\tx\tx", "d:1\tf:0\tx\tx", "d:1\tg:0\tx\tx")));
	}
}
