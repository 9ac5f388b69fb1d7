/*
 * Stand-in for arkref.analysis.Preprocess of ARKref, which no registry serves: go() resolves the
 * text of path.txt with Stanford CoreNLP's deterministic coreference (standin.Coref) and keeps
 * the result in path.coref, "S<TAB>sentence" lines and then
 * "M<TAB>chain<TAB>sentence number<TAB>first token<TAB>type<TAB>mention" lines, which
 * Document.loadFiles and the analysis steps read.
 */
package arkref.analysis;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.Coref;

public class Preprocess {
	/** the path without its .txt extension, the base of the files of the analysis */
	public static String shortPath(String path) {
		return path.replaceAll("\\.txt\\z", "");
	}

	public static boolean alreadyPreprocessed(String shortPath) {
		return new File(shortPath + ".coref").exists();
	}

	/** the type of a mention as a WordNet supersense: persons, locations, groups, or artifacts */
	static String type(Coref.Mention m) {
		if (m.ner.equals("PERSON")) return "noun.person";
		if (m.ner.equals("LOCATION")) return "noun.location";
		if (m.ner.equals("ORGANIZATION")) return "noun.group";
		return m.animate ? "noun.person" : "noun.artifact";
	}

	public static void go(String shortPath) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(shortPath + ".txt")), StandardCharsets.UTF_8);
		Coref.Text t = Coref.resolve(text);
		StringBuilder sb = new StringBuilder();
		for (String s : t.sentences) sb.append("S\t").append(s.replaceAll("\\s+", " ")).append('\n');
		for (Coref.Mention m : t.mentions)
			sb.append("M\t").append(m.chain).append('\t').append(m.sentNum).append('\t').append(m.begin).append('\t')
				.append(type(m)).append('\t').append(m.text.replaceAll("\\s+", " ")).append('\n');
		Files.write(Paths.get(shortPath + ".coref"), sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
