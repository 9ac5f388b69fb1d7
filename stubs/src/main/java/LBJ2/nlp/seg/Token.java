/*
 * Stand-in for LBJ2.nlp.seg.Token of the Illinois LBJ library, which no registry serves: one word
 * (form) with the sentence it stands in, which the POS tagger stand-in reads for context.
 */
package LBJ2.nlp.seg;

import java.util.List;

import edu.stanford.nlp.ling.CoreLabel;

public class Token {
	public String form;
	public List<CoreLabel> sentence;
	public int index;

	public Token(List<CoreLabel> sentence, int index) {
		this.sentence = sentence;
		this.index = index;
		form = sentence.get(index).word();
	}
}
