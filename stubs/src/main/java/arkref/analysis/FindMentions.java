/*
 * Stand-in for arkref.analysis.FindMentions of ARKref, which no registry serves: takes the
 * mentions that Preprocess found into the document, not yet linked.
 */
package arkref.analysis;

import arkref.data.Document;
import arkref.data.Mention;

public class FindMentions {
	public static void go(Document d) {
		for (String[] f : d.rows("M")) d.mentions.add(new Mention(d.sentence(Integer.parseInt(f[2])), f[5], f[4]));
	}
}
