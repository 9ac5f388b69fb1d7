/*
 * Runs the density clusterer on mentions and on entities. In both cases the pairwise similarities
 * come from a file, one per line, in lower-triangle order: (1,0), (2,0), (2,1) and so on. The
 * result lists are filled in place. The last test checks the word-level score Similarity.jwWords
 * and the initials test Similarity.abbrv.
 */
package edu.cmu.lti.encore.weps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.cmu.lti.encore.data.Entity;
import edu.cmu.lti.encore.data.Mention;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DensityClustererTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only the text is set, which is all the clusterer needs to name a cluster after its first
	 * mention.
	 */
	static Mention mention(String text) {
		Mention m = new Mention();
		m.text = text;
		return m;
	}

	@Test
	public void groupsCloseMentionsAndLeavesNoiseAsSingletons() throws Exception {
		List<Mention> ms = Arrays.asList(mention("a"), mention("b"), mention("c"), mention("d"));
		// similarities of the lower triangle (1,0) (2,0) (2,1) (3,0) (3,1) (3,2): a, b, c close, d far
		File f = tmp.newFile("sims");
		Files.write(f.toPath(), Arrays.asList("0.9", "0.7", "0.8", "0.1", "0.2", "0.1"));
		List<Entity> clusters = new ArrayList<Entity>();
		// With 0.4 and 2, a, b and c (pairwise 0.9, 0.7, 0.8) form one cluster named "a". d, whose
		// similarities are at most 0.2, is left as a singleton named "d".
		new DensityClusterer().run(ms, clusters, "doc", f.getPath(), "Person", 0.4, 2);
		assertEquals(2, clusters.size());
		assertEquals(3, clusters.get(0).mentions.size());
		assertEquals("a", clusters.get(0).name);
		assertEquals("d", clusters.get(1).name);
		assertEquals(1, clusters.get(1).mentions.size());
	}

	/** Paris the city and Paris the person: the file holds the one same-type pair's similarity */
	@Test
	public void entitiesOfDifferentTypesAreNeverNeighbours() throws Exception {
		// Only entities 0 and 2 share a type, so the file has one line, for the pair (2,0).
		List<Entity> es = Arrays.asList(new Entity("d1", "Location"), new Entity("d2", "Person"), new Entity("d3", "Location"));
		File f = tmp.newFile("sims");
		Files.write(f.toPath(), Arrays.asList("0.9")); // (2,0)
		List<List<Entity>> lists = new ArrayList<List<Entity>>();
		// This overload fills plain lists of entities; runC below fills Cluster objects. Both must
		// give the pair {d1, d3} first and d2 alone second.
		new DensityClusterer().run(es, lists, f.getPath(), 0.4, 2);
		assertEquals(2, lists.size());
		assertEquals(Arrays.asList(es.get(0), es.get(2)), lists.get(0));
		List<edu.cmu.lti.encore.data.Cluster> clusters = new ArrayList<edu.cmu.lti.encore.data.Cluster>();
		new DensityClusterer().runC(es, clusters, f.getPath(), 0.4, 2);
		assertEquals(2, clusters.size());
		assertEquals(Arrays.asList(es.get(1)), clusters.get(1).entities);
	}

	@Test
	public void jwWordsScoresNamesAbbreviationsAndWords() {
		assertTrue(Similarity.jwWords("Angela Merkel", "Angela Merkel") > 0.99);
		// Initials matching each word score exactly 1.0. abbrv needs one letter per word, in
		// order: "JK" is one short and "JFC" ends on the wrong letter.
		assertEquals(1.0, Similarity.jwWords("J.F.K.", "John F Kennedy"), 0);
		assertTrue(Similarity.jwWords("Merkel", "Angela Merkel") > 0.6);
		assertTrue(Similarity.jwWords("Paris", "Microsoft") < 0.6);
		assertTrue(Similarity.abbrv("JFK", "John F Kennedy"));
		assertFalse(Similarity.abbrv("JK", "John F Kennedy"));
		assertFalse(Similarity.abbrv("JFC", "John F Kennedy"));
	}
}
