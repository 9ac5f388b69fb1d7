/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.pos.POSTagger of the Illinois LBJ POS tagger, which no
 * registry serves: tags a Token by tagging its whole sentence with Stanford CoreNLP's English POS
 * model (standin.Pos); the tags of the last sentence are kept for its other tokens.
 */
package edu.illinois.cs.cogcomp.lbj.pos;

import java.util.List;

import LBJ2.nlp.seg.Token;
import edu.stanford.nlp.ling.CoreLabel;
import standin.Pos;

public class POSTagger {
	private List<CoreLabel> sentence = null;
	private List<String> tags = null;

	public String discreteValue(Object o) {
		Token t = (Token) o;
		if (t.sentence != sentence) {
			sentence = t.sentence;
			tags = Pos.tags(sentence);
		}
		return tags.get(t.index);
	}
}
