/*
 * Stand-in for arkref.data.Sentence of ARKref, which no registry serves: one sentence's text.
 */
package arkref.data;

public class Sentence {
	String text;

	Sentence(String text) {
		this.text = text;
	}

	public String text() {
		return text;
	}
}
