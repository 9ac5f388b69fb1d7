/*
 * Shared by the stand-ins of the Illinois LBJ tokenizer and POS tagger: splits text into
 * sentences of tokens with Stanford CoreNLP's tokenizer and sentence splitter and tags them with
 * its English POS model from the stanford-corenlp models jar.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.ling.HasWord;
import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.StanfordCoreNLP;
import edu.stanford.nlp.tagger.maxent.MaxentTagger;
import edu.stanford.nlp.util.CoreMap;

public class Pos {
	public static final String MODEL = "edu/stanford/nlp/models/pos-tagger/english-left3words-distsim.tagger";
	private static MaxentTagger tagger = null;
	private static StanfordCoreNLP splitter = null;

	/**
	 * the sentences of the text, each a list of tokens that know their place in the text; the
	 * tokenizer and sentence splitter are those of the coreference pipeline (standin.Coref)
	 */
	public static synchronized List<List<CoreLabel>> sentences(String text) {
		if (splitter == null) {
			Properties props = new Properties();
			props.setProperty("annotators", "tokenize,ssplit");
			splitter = new StanfordCoreNLP(props);
		}
		Annotation doc = new Annotation(text);
		splitter.annotate(doc);
		List<List<CoreLabel>> list = new ArrayList<List<CoreLabel>>();
		for (CoreMap s : doc.get(CoreAnnotations.SentencesAnnotation.class))
			list.add(s.get(CoreAnnotations.TokensAnnotation.class));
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
