/*
 * Stand-in for LBJ2.nlp.SentenceSplitter of the Illinois LBJ library, which no registry serves:
 * splits lines of text into sentences with Stanford CoreNLP (standin.Pos).
 */
package LBJ2.nlp;

import java.util.ArrayList;
import java.util.List;

import edu.stanford.nlp.ling.CoreLabel;
import standin.Pos;

public class SentenceSplitter {
	List<Sentence> sentences = new ArrayList<Sentence>();

	public SentenceSplitter(String[] lines) {
		String text = String.join("\n", lines);
		for (List<CoreLabel> s : Pos.sentences(text))
			sentences.add(new Sentence(text.substring(s.get(0).beginPosition(), s.get(s.size() - 1).endPosition()), s));
	}

	public Sentence[] splitAll() {
		return sentences.toArray(new Sentence[0]);
	}
}
