/*
 * Shared by the stand-ins of outside named-entity services and taggers: finds the named entities
 * of a text with Stanford NER's English three-class model (PERSON, LOCATION, ORGANIZATION) from
 * the stanford-corenlp models jar.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import edu.stanford.nlp.ie.AbstractSequenceClassifier;
import edu.stanford.nlp.ie.crf.CRFClassifier;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.util.Triple;

public class Ner {
	public static final String MODEL = "edu/stanford/nlp/models/ner/english.all.3class.distsim.crf.ser.gz";
	private static AbstractSequenceClassifier<CoreLabel> classifier = null;

	/** one found entity: its text, its type and where it stands in the text */
	public static class Entity {
		public String text, type;
		public int begin, end;
	}

	public static synchronized AbstractSequenceClassifier<CoreLabel> classifier() {
		if (classifier == null) {
			try {
				classifier = CRFClassifier.getClassifier(MODEL);
			} catch (Exception e) {
				throw new IllegalStateException("cannot load " + MODEL, e);
			}
		}
		return classifier;
	}

	/** the entities of the text, in the order they stand */
	public static List<Entity> entities(String text) {
		List<Entity> list = new ArrayList<Entity>();
		for (Triple<String, Integer, Integer> t : classifier().classifyToCharacterOffsets(text)) {
			Entity e = new Entity();
			e.type = t.first();
			e.begin = t.second();
			e.end = t.third();
			e.text = text.substring(e.begin, e.end).replaceAll("\\s+", " ");
			list.add(e);
		}
		return list;
	}
}
