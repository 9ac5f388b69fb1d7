/*
 * Stand-in for jwsl.WordNotFoundException of the jwsl WordNet similarity library, which no
 * registry serves: thrown for a word that WordNet does not hold.
 */
package jwsl;

public class WordNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public WordNotFoundException(String word) {
		super("word not found in WordNet: " + word);
	}
}
