/*
 * Stand-in for arkref.data.Mention of ARKref, which no registry serves: a mention, its sentence,
 * its type (a WordNet supersense such as noun.person) and the mention it refers back to; node()
 * stands for its parse node, whose yield is the mention's words.
 */
package arkref.data;

public class Mention {
	/** the mention's parse node */
	public class Node {
		public String yield() {
			return text;
		}
	}

	Sentence sentence;
	String text, type;
	public Mention antecedent;

	public Mention(Sentence sentence, String text, String type) {
		this.sentence = sentence;
		this.text = text;
		this.type = type;
	}

	public Node node() {
		return new Node();
	}

	public Sentence getSentence() {
		return sentence;
	}

	public String neType() {
		return type;
	}
}
