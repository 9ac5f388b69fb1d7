/*
 * Shared by the stand-ins of the Illinois LBJ tokenizer and POS tagger: splits text into
 * sentences of tokens with Stanford CoreNLP's PTB tokenizer and tags them with its English POS
 * model from the stanford-corenlp models jar.
 */
package standin;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.ling.HasWord;
import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.process.CoreLabelTokenFactory;
import edu.stanford.nlp.process.DocumentPreprocessor;
import edu.stanford.nlp.process.PTBTokenizer;
import edu.stanford.nlp.tagger.maxent.MaxentTagger;

public class Pos {
	public static final String MODEL = "edu/stanford/nlp/models/pos-tagger/english-left3words-distsim.tagger";
	private static MaxentTagger tagger = null;

	/** the sentences of the text, each a list of tokens that know their place in the text */
	public static List<List<CoreLabel>> sentences(String text) {
		DocumentPreprocessor dp = new DocumentPreprocessor(new StringReader(text));
		dp.setTokenizerFactory(PTBTokenizer.factory(new CoreLabelTokenFactory(), "invertible=true"));
		List<List<CoreLabel>> list = new ArrayList<List<CoreLabel>>();
		for (List<HasWord> s : dp) {
			List<CoreLabel> sent = new ArrayList<CoreLabel>();
			for (HasWord w : s) sent.add((CoreLabel) w);
			list.add(sent);
		}
		return list;
	}

	/** the part-of-speech tags of a sentence's words */
	public static synchronized List<String> tags(List<? extends HasWord> sentence) {
		if (tagger == null) tagger = new MaxentTagger(MODEL);
		List<String> tags = new ArrayList<String>();
		for (TaggedWord tw : tagger.tagSentence(sentence)) tags.add(tw.tag());
		return tags;
	}
}
