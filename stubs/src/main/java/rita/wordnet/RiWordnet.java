/*
 * Stand-in for rita.wordnet.RiWordnet of the RiTa library, which no registry serves: the
 * constructor the project calls; the WordNet it would open is JWNL's, which the caller has
 * initialised.
 */
package rita.wordnet;

public class RiWordnet {
	public Object parent;

	public RiWordnet(Object parent) {
		this.parent = parent;
	}
}
