/*
 * Stand-in for arkref.analysis.Resolve of ARKref, which no registry serves: links each mention to
 * the first mention of its coreference chain from Preprocess.
 */
package arkref.analysis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import arkref.data.Document;
import arkref.data.Mention;

public class Resolve {
	public static void go(Document d) {
		List<String[]> rows = d.rows("M");
		Map<String, Mention> first = new HashMap<String, Mention>();
		for (int i = 0; i < rows.size(); i++) {
			Mention m = d.mentions.get(i);
			m.antecedent = first.computeIfAbsent(rows.get(i)[1], k -> m);
		}
	}
}
