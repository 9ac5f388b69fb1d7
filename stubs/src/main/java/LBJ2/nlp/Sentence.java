/*
 * Stand-in for LBJ2.nlp.Sentence of the Illinois LBJ library, which no registry serves: one
 * sentence of a text, its words found by Stanford CoreNLP's tokenizer (standin.Pos).
 */
package LBJ2.nlp;

import java.util.ArrayList;
import java.util.List;

import edu.stanford.nlp.ling.CoreLabel;

public class Sentence {
	public String text;
	List<CoreLabel> tokens;

	public List<CoreLabel> tokens() {
		return tokens;
	}

	Sentence(String text, List<CoreLabel> tokens) {
		this.text = text;
		this.tokens = tokens;
	}

	/** the words of the sentence */
	public List<String> wordSplit() {
		List<String> words = new ArrayList<String>();
		for (CoreLabel t : tokens) words.add(t.word());
		return words;
	}
}
