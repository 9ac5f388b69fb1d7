/*
 * Stand-in for LBJ2.nlp.WordSplitter of the Illinois LBJ library, which no registry serves: the
 * words of each sentence that a SentenceSplitter found.
 */
package LBJ2.nlp;

import java.util.List;

public class WordSplitter {
	public SentenceSplitter splitter;

	public WordSplitter(SentenceSplitter splitter) {
		this.splitter = splitter;
	}

	public List<Sentence> sentences() {
		return splitter.sentences;
	}
}
