/*
 * Stand-in for LBJ2.nlp.seg.PlainToTokenParser of the Illinois LBJ library, which no registry
 * serves: hands out the words of a WordSplitter's sentences as Tokens, then null.
 */
package LBJ2.nlp.seg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import LBJ2.nlp.Sentence;
import LBJ2.nlp.WordSplitter;
import edu.stanford.nlp.ling.CoreLabel;

public class PlainToTokenParser {
	private Iterator<Token> it;

	public PlainToTokenParser(WordSplitter ws) {
		List<Token> tokens = new ArrayList<Token>();
		for (Sentence s : ws.sentences()) {
			List<CoreLabel> words = s.tokens();
			for (int i = 0; i < words.size(); i++) tokens.add(new Token(words, i));
		}
		it = tokens.iterator();
	}

	/** the next token, or null after the last */
	public Object next() {
		return it.hasNext() ? it.next() : null;
	}
}
