/*
 * Stand-in for arkref.analysis.RefsToEntities of ARKref, which no registry serves: puts the
 * mentions that share a first mention into one entity of the document's entity graph.
 */
package arkref.analysis;

import arkref.data.Document;
import arkref.data.Mention;

public class RefsToEntities {
	public static void go(Document d) {
		for (Mention m : d.mentions) d.entGraph().add(m.antecedent, m);
	}
}
