/*
 * Tests the deprecated tools. Score floods positive pairs into clusters and measures B-cubed, and
 * Misc writes BART commands, Russian gold lists and unzips listed files. StanfordNer,
 * UiucPosTagger and NEFilter add columns to chain files and filter their rows, and OldWepsResolver
 * works on the WePS data. Two of the tests write texts, tags and models into the shared res and
 * output folders through WepsResolverTest.putTrees and putTexts, so they depend on that tree.
 */
package edu.cmu.lti.encore.deprecated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.lti.encore.data.WepsDoc;
import edu.cmu.lti.encore.nlp.StanfordNER;
import edu.cmu.lti.encore.weps.Htm2Text;
import edu.cmu.lti.encore.weps.WepsResolverTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeprecatedTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** what Score prints for pairs of documents in gold folders JS\1 and JS\2, and their scores */
	String score(String... scores) throws Exception {
		// Two distinct empty temporary files: the pair list and Score's scores, one a line.
		File pairs = tmp.newFile(), out = tmp.newFile();
		// Each id is "path:chain". a and b share the folder JS\1 and c and d share JS\2, so only
		// the second and fourth pairs are of one person.
		String a = "C:\\d\\JS\\1\\a.txt:0", b = "C:\\d\\JS\\1\\b.txt:0", c = "C:\\d\\JS\\2\\c.txt:0", d = "C:\\d\\JS\\2\\d.txt:0";
		// c, of JS\2, comes before b, of JS\1
		Files.write(pairs.toPath(), Arrays.asList(a + "\t" + c, a + "\t" + b, b + "\t" + c, c + "\t" + d));
		// Score i goes with pair line i, so the order of the scores follows the order of the pairs
		// above.
		Files.write(out.toPath(), Arrays.asList(scores));
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped to capture what Score.main prints. It is restored in finally so
		// later output is shown even if main throws.
		System.setOut(new PrintStream(buf));
		try {
			Score.main(new String[] { pairs.getPath(), out.getPath() });
		} finally {
			System.setOut(stdout);
		}
		// The last printed line carries the totals, "Precision: … Recall: … F1: …".
		String[] lines = buf.toString().split("\n");
		return lines[lines.length - 1];
	}

	@Test
	public void scoreFloodsPositivePairsIntoClustersAndMeasuresBcubed() throws Exception {
		// 0, 1, 0, 1 makes only a-b and c-d positive, which is exactly the gold grouping, so every
		// measure is 1.0.
		assertEquals("Precision: 1.0 Recall: 1.0 F1: 1.0", score("0", "1", "0", "1"));
		// a-c and a-b flood into {a,b,c} and leave {d}: precision (2/3+2/3+1/3+1)/4, recall (1+1+1/2+1/2)/4
		assertTrue(score("1", "1", "0", "0").startsWith("Precision: 0.666666666666666"));
		assertTrue(score("1", "1", "0", "0").contains(" Recall: 0.75 "));
	}

	@Test
	public void miscMakesBartCommandsRussianGoldAndUnzipsListedFiles() throws Exception {
		File dir = tmp.newFolder("bart");
		// The paragraph is split over two lines in the XML.
		Files.write(new File(dir, "doc1.xml").toPath(), Arrays.asList("<doc><block class=\"txt\"><p>Ivanov met", "Petrov.</p>", "<p>They spoke.</p></block></doc>"));
		new Misc().makeBartBatch(dir.getPath(), "cmd.sh");
		// The line break inside the first paragraph becomes a space, and each paragraph ends with
		// a newline.
		assertEquals("Ivanov met Petrov.\n They spoke.\n", new String(Files.readAllBytes(new File(dir, "doc1.txt").toPath())));
		// One line per document, which pipes its text to BART's demo server on port 8125 and
		// writes doc1.txt.BART.
		assertEquals(Arrays.asList("cat doc1.txt | POST -t 10000 http://localhost:8125/BARTDemo/ShowText/process/ > doc1.txt.BART"),
			Files.readAllLines(new File(dir, "cmd.sh").toPath()));

		File target = tmp.newFile("targets");
		Files.write(target.toPath(), Arrays.asList("doc1.xml", "doc2.xml"));
		ByteArrayOutputStream gold = new ByteArrayOutputStream();
		new Misc().makeRussianGold(target.getPath(), new PrintStream(gold));
		List<String> lines = Arrays.asList(gold.toString().split("\n"));
		// Each gold line is "surname: full name: [documents]". Ivanov is found in both target
		// files, so exactly one line per person comes out.
		assertTrue(lines.contains("Ivanov: Ivan Ivanov: [doc1.xml, doc2.xml]"));
		assertTrue(lines.contains("Petrov: Pyotr Petrov: [doc1.xml]"));
		assertEquals(2, lines.size());

		File zip = tmp.newFile("docs.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String n : new String[] { "doc1.xml", "doc3.xml" }) {
				z.putNextEntry(new ZipEntry(n));
				z.write(n.getBytes());
			}
		}
		// The list now names "doc1" without its extension, and only doc1.xml is extracted, not
		// doc3.xml.
		Files.write(target.toPath(), Arrays.asList("doc1"));
		File out = tmp.newFolder("unzipped");
		new Misc().unzip(zip.getPath(), target.getPath(), out.getPath());
		assertEquals(Arrays.asList("doc1.xml"), Arrays.asList(out.list()));
	}

	@Test
	public void chainFilesGetNerAndPosColumnsAndThePersonsRows() throws Exception {
		File dir = tmp.newFolder("chains");
		File bart = new File(dir, "a.txt.BART");
		// BART's three columns: the mention, the chain id and the sentence.
		Files.write(bart.toPath(), Arrays.asList("John Smith\tset_1_2\tJohn Smith met Mary Jones in Paris .",
			"Mary Jones\tset_3\tJohn Smith met Mary Jones in Paris .", "he\tset_1_2\tHe smiled ."));
		StanfordNer.runBatch(dir.getPath());
		UiucPosTagger.runBatch(dir.getPath());
		List<String> rows = Files.readAllLines(bart.toPath());
		// NER adds the mention's tags and the sentence's tags, and POS adds the sentence's tags,
		// so the row has six columns.
		assertEquals("John Smith\tset_1_2\tJohn Smith met Mary Jones in Paris .\tJohn/PERSON Smith/PERSON\t"
			+ "John/PERSON Smith/PERSON met/O Mary/PERSON Jones/PERSON in/O Paris/LOCATION ./O\t"
			+ "John/NNP Smith/NNP met/VBD Mary/NNP Jones/NNP in/IN Paris/NNP ./.", rows.get(0));

		// The filter keeps the rows of the chain holding "John Smith", set_1_2 with the name and
		// "he", and drops Mary Jones's set_3.
		new NEFilter("John Smith").runBatch(dir.getPath());
		List<String> ne = Files.readAllLines(new File(dir, "a.txt.BART.NE").toPath());
		assertEquals(2, ne.size());
		assertTrue(ne.get(1).startsWith("he\tset_1_2"));

		// WdcArk's and WdcLbj's ids have no "_": E1 is Maria Lopez's chain; a blank line between rows
		Files.write(new File(dir, "b.txt.ARK").toPath(), Arrays.asList("Maria Lopez\tE1\tMaria Lopez opened a bakery .",
			"the bakery\tE2\tMaria Lopez opened a bakery .", "", "She\tE1\tShe bakes bread ."));
		new NEFilter("Maria Lopez").runBatch(dir.getPath());
		// Maria Lopez and She, the two rows of chain E1. The blank line and the bakery's E2 row
		// are not kept.
		assertEquals(2, Files.readAllLines(new File(dir, "b.txt.ARK.NE").toPath()).size());

		// BART's own three columns, with no NER columns yet: the rows stay as they are
		File plain = new File(dir, "c.txt.BART");
		List<String> three = Arrays.asList("Ann Lee\tset_1\tAnn Lee sings .", "She\tset_1\tShe smiles .");
		Files.write(plain.toPath(), three);
		UiucPosTagger.runBatch(dir.getPath());
		assertEquals(three, Files.readAllLines(plain.toPath()));
	}

	/** the text, NE tags and POS tags of each page, as OldWepsResolver reads them */
	static void putTexts(String tree, String page) throws Exception {
		// The paths are collected before the loop, so the walk is over before the .txt and .txt2
		// files are added to the same tree. The try-with-resources closes the walk.
		List<Path> pages;
		try (Stream<Path> files = Files.walk(Paths.get(tree))) {
			pages = files.filter(p -> p.toString().endsWith(page)).collect(Collectors.toList());
		}
		for (Path p : pages) {
			// Htm2Text writes the page's text beside it and returns that file. The NER and POS
			// taggers then run on the .txt2 copy, the name OldWepsResolver reads.
			File txt = Htm2Text.HtmlParser(p.toFile());
			String txt2 = txt.getPath() + "2";
			Files.copy(txt.toPath(), Paths.get(txt2));
			StanfordNER.run(txt2);
			edu.cmu.lti.encore.nlp.UiucPosTagger.run(txt2);
		}
	}

	@Test
	public void oldWepsResolverReadsTheWeps2PagesOfEachName() throws Exception {
		WepsResolverTest.putTrees(9);
		putTexts("res/weps-2", ".html");
		// seven texts in John Smith's folder, enough for LDA topics
		String js = "res/weps-2/data/test/web_pages/John_Smith/";
		for (String n : new String[] { "6", "7" }) Files.copy(Paths.get(js + "1.txt2"), Paths.get(js + n + ".txt2"));
		OldWepsResolver resolver = new OldWepsResolver();
		resolver.vocabInit();
		java.util.Map<String, List<WepsDoc>> docs = new java.util.TreeMap<String, List<WepsDoc>>();
		resolver.readWeps2Batch("res/weps-2/data/test/web_pages", docs);
		// A TreeMap keeps the names sorted.
		assertEquals("[John_Smith, Mary_Jones]", docs.keySet().toString());
		List<WepsDoc> john = docs.get("John_Smith");
		assertEquals("[John_Smith:1, John_Smith:2, John_Smith:3, John_Smith:4]", john.stream().map(d -> d.docID).sorted().collect(Collectors.toList()).toString());
		for (WepsDoc d : john) {
			// substring(11) drops "John_Smith:" (11 characters), so each document's topic line
			// must name its own .txt2 file, for example 2.txt2 for John_Smith:2.
			assertTrue(d.docID, d.tDist != null && d.tDist.contains("John_Smith/" + d.docID.substring(11) + ".txt2"));
			assertTrue(d.docID, d.urltoks.startsWith("John Smith John_Smith_"));
		}
	}

	@Test
	public void oldWepsResolverTrainsOnWeps1AndClustersEachName() throws Exception {
		WepsResolverTest.putTrees(9);
		// the first training pair of two people: svm-predict heads its output "labels 0 1"
		WepsResolverTest.putDifferentPeopleFirst();
		putTexts("res/weps2007_data_1.1", "index.html");
		// The folder is made first, since the Bob_Ray cluster file is read from it below.
		new File("output/weps").mkdirs();
		OldWepsResolver resolver = new OldWepsResolver();
		resolver.test("res/weps2007_data_1.1/test");
		assertTrue(new File("output/tr10.txt.model").exists());
		String xml = new String(Files.readAllBytes(Paths.get("output/weps/teamb30a2/Bob_Ray.clust.xml")));
		// Pages 001 and 003 form one entity and 002 and 004 another, in either order, each entity
		// with a one-digit id.
		assertTrue(xml, xml.matches("(?s).*<entity id=\"\\d\">\\s*<doc rank=\"00[13]\"/>\\s*<doc rank=\"00[13]\"/>\\s*</entity>.*"));
		assertTrue(xml, xml.matches("(?s).*<entity id=\"\\d\">\\s*<doc rank=\"00[24]\"/>\\s*<doc rank=\"00[24]\"/>\\s*</entity>.*"));
		assertTrue(xml, !xml.contains("rank=\"\""));
		// the noun next to the name is the page's concept
		WepsDoc page = new WepsDoc(1);
		page.name = "Bob_Ray";
		// The POS-tagged sentence puts chef/NN just before Bob/NNP Ray/NNP.
		resolver.concept(page, "the/DT chef/NN Bob/NNP Ray/NNP cooks/VBZ");
		assertEquals("chef", page.concept);
	}
}
