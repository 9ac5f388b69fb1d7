/*
 * Shared by the stand-ins of the coreference systems (ARKref, the Illinois coreference packages
 * and the BART web demo): resolves the coreference of a text with Stanford CoreNLP's
 * deterministic coreference (the dcoref annotator, with its parser and English NER models from
 * the stanford-corenlp models jar).
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import edu.stanford.nlp.coref.data.CorefChain;
import edu.stanford.nlp.coref.CorefCoreAnnotations;
import edu.stanford.nlp.coref.data.Dictionaries;
import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.StanfordCoreNLP;
import edu.stanford.nlp.util.CoreMap;

public class Coref {
	/** one mention: its chain, sentence, token span (end exclusive) and head within the sentence */
	public static class Mention {
		public int chain, sentNum, begin, end, head;
		public String text, ner, type;
		public boolean animate;
	}

	/** a resolved text: its sentences, their tokens (with POS and NER) and the mentions in text order */
	public static class Text {
		public List<String> sentences = new ArrayList<String>();
		public List<List<CoreLabel>> tokens = new ArrayList<List<CoreLabel>>();
		public List<Mention> mentions = new ArrayList<Mention>();
	}

	private static StanfordCoreNLP pipeline = null;

	public static synchronized Text resolve(String text) {
		if (pipeline == null) {
			Properties props = new Properties();
			props.setProperty("annotators", "tokenize,ssplit,pos,lemma,ner,parse,dcoref");
			props.setProperty("ner.model", Ner.MODEL);
			props.setProperty("ner.useSUTime", "false");
			props.setProperty("ner.applyNumericClassifiers", "false");
			props.setProperty("ner.applyFineGrained", "false");
			props.setProperty("ner.buildEntityMentions", "false");
			pipeline = new StanfordCoreNLP(props);
		}
		Annotation doc = new Annotation(text);
		pipeline.annotate(doc);
		Text t = new Text();
		for (CoreMap s : doc.get(CoreAnnotations.SentencesAnnotation.class)) {
			t.tokens.add(s.get(CoreAnnotations.TokensAnnotation.class));
			t.sentences.add(s.get(CoreAnnotations.TextAnnotation.class));
		}
		for (CorefChain chain : doc.get(CorefCoreAnnotations.CorefChainAnnotation.class).values()) {
			for (CorefChain.CorefMention cm : chain.getMentionsInTextualOrder()) {
				Mention m = new Mention();
				m.chain = chain.getChainID();
				m.sentNum = cm.sentNum - 1;
				m.begin = cm.startIndex - 1;
				m.end = cm.endIndex - 1;
				m.head = cm.headIndex - 1;
				m.text = cm.mentionSpan;
				m.ner = t.tokens.get(m.sentNum).get(m.head).ner();
				m.type = cm.mentionType.name();
				m.animate = cm.animacy == Dictionaries.Animacy.ANIMATE;
				t.mentions.add(m);
			}
		}
		t.mentions.sort((a, b) -> a.sentNum != b.sentNum ? a.sentNum - b.sentNum : a.begin - b.begin);
		return t;
	}
}
