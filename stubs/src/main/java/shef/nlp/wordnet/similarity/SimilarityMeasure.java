/*
 * Stand-in for shef.nlp.wordnet.similarity.SimilarityMeasure of the Sheffield WordNet similarity
 * library, which no registry serves: newInstance gives the Jiang-Conrath measure of the jwsl
 * stand-in (jwsl.SimilarityAssessor.jcn), whatever the parameters name; it compares two synsets,
 * or two "word#pos[#sense]" strings (pos n, the default; without a sense, the closest senses).
 */
package shef.nlp.wordnet.similarity;

import java.util.Map;

import jwsl.SimilarityAssessor;
import net.didion.jwnl.JWNLException;
import net.didion.jwnl.data.IndexWord;
import net.didion.jwnl.data.POS;
import net.didion.jwnl.data.Synset;
import net.didion.jwnl.dictionary.Dictionary;

public class SimilarityMeasure {
	public Map<String, String> params;

	public static SimilarityMeasure newInstance(Map<String, String> params) {
		SimilarityMeasure sm = new SimilarityMeasure();
		sm.params = params;
		return sm;
	}

	public double getSimilarity(Synset s1, Synset s2) throws JWNLException {
		return SimilarityAssessor.jcn(s1, s2);
	}

	public double getSimilarity(String w1, String w2) throws JWNLException {
		double best = 0;
		for (Synset s1 : senses(w1))
			for (Synset s2 : senses(w2)) best = Math.max(best, getSimilarity(s1, s2));
		return best;
	}

	/** the senses a "word#pos[#sense]" string names; none for a word WordNet lacks */
	static Synset[] senses(String s) throws JWNLException {
		String[] parts = s.split("#");
		if (parts.length > 1 && !parts[1].equals("n")) throw new IllegalArgumentException("only nouns: " + s);
		IndexWord iw = Dictionary.getInstance().lookupIndexWord(POS.NOUN, parts[0]);
		if (iw == null) return new Synset[0];
		if (parts.length > 2) return new Synset[] { iw.getSense(Integer.parseInt(parts[2])) };
		return iw.getSenses();
	}
}
