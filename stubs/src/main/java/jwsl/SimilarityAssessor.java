/*
 * Stand-in for jwsl.SimilarityAssessor of the jwsl WordNet similarity library, which no registry
 * serves. It computes the Jiang-Conrath similarity of two nouns through JWNL: 1 / (IC(s1) + IC(s2)
 * - 2 IC(lcs)) for the closest pair of their senses, where the information content IC(c) =
 * -log p(c) comes from WordNet's sense-tagged counts (cntlist.rev in the folder named by the
 * system property wordnet.dir, /usr/share/wordnet by default), each count added to its synset and
 * to all the synset's hypernyms. Constructing it needs no JWNL; getSimilarity needs JWNL
 * initialised.
 */
package jwsl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.didion.jwnl.JWNLException;
import net.didion.jwnl.data.IndexWord;
import net.didion.jwnl.data.POS;
import net.didion.jwnl.data.Pointer;
import net.didion.jwnl.data.PointerType;
import net.didion.jwnl.data.Synset;
import net.didion.jwnl.dictionary.Dictionary;

public class SimilarityAssessor {
	/** the smallest distance used, so that a word and itself score 1/MIN_DISTANCE */
	public static final double MIN_DISTANCE = 0.1;
	private static Map<Long, Double> counts = null;
	private static double total = 0;
	private static Map<Long, Set<Long>> ancestors = new HashMap<Long, Set<Long>>();

	public SimilarityAssessor() {
	}

	/** the similarity of the two words under the metric; only "Jiang" is known */
	public double getSimilarity(String word1, String word2, String metric) throws WordNotFoundException {
		if (!metric.equals("Jiang")) throw new IllegalArgumentException("unknown metric " + metric);
		try {
			double best = 0;
			for (Synset s1 : senses(word1))
				for (Synset s2 : senses(word2)) best = Math.max(best, jcn(s1, s2));
			return best;
		} catch (JWNLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the noun senses of a word, its base form looked up as WordNet does */
	static Synset[] senses(String word) throws JWNLException, WordNotFoundException {
		IndexWord iw = Dictionary.getInstance().lookupIndexWord(POS.NOUN, word);
		if (iw == null) throw new WordNotFoundException(word);
		return iw.getSenses();
	}

	/** the Jiang-Conrath similarity of two noun synsets */
	public static synchronized double jcn(Synset s1, Synset s2) throws JWNLException {
		if (counts == null) loadCounts();
		Set<Long> a2 = ancestors(s2);
		double icLcs = 0;
		for (long c : ancestors(s1)) if (a2.contains(c)) icLcs = Math.max(icLcs, ic(c));
		return 1 / Math.max(MIN_DISTANCE, ic(s1.getOffset()) + ic(s2.getOffset()) - 2 * icLcs);
	}

	static double ic(long offset) {
		Double n = counts.get(offset);
		return -Math.log(((n == null ? 0 : n) + 1) / (total + 1));
	}

	/** the offsets of the synset and of all its hypernyms, instance hypernyms included */
	static Set<Long> ancestors(Synset s) throws JWNLException {
		Set<Long> set = ancestors.get(s.getOffset());
		if (set != null) return set;
		set = new HashSet<Long>();
		set.add(s.getOffset());
		for (Pointer p : s.getPointers())
			if (p.getType() == PointerType.HYPERNYM || p.getType() == PointerType.INSTANCE_HYPERNYM)
				set.addAll(ancestors(p.getTargetSynset()));
		ancestors.put(s.getOffset(), set);
		return set;
	}

	/** reads "lemma%1:...: sense_number count" noun lines and adds each count up the hierarchy */
	private static void loadCounts() throws JWNLException {
		counts = new HashMap<Long, Double>();
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(System.getProperty("wordnet.dir", "/usr/share/wordnet"), "cntlist.rev"));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read WordNet's cntlist.rev", e);
		}
		Map<String, Synset[]> senses = new HashMap<String, Synset[]>();
		for (String line : lines) {
			String[] parts = line.split(" ");
			int i = parts[0].indexOf("%1:");
			if (i < 0) continue;
			String lemma = parts[0].substring(0, i).replace('_', ' ');
			Synset[] ss = senses.get(lemma);
			if (ss == null) {
				IndexWord iw = Dictionary.getInstance().getIndexWord(POS.NOUN, lemma);
				ss = iw == null ? new Synset[0] : iw.getSenses();
				senses.put(lemma, ss);
			}
			int n = Integer.parseInt(parts[1]);
			if (n > ss.length) continue;
			double count = Double.parseDouble(parts[2]);
			total += count;
			for (long c : ancestors(ss[n - 1])) counts.merge(c, count, Double::sum);
		}
	}
}
