/*
 * Stand-in for LbjTagger.NerTagger of the Illinois named-entity tagger, which no registry serves:
 * "-annotate in out ..." writes the text of in to out with each entity that Stanford NER finds
 * bracketed as "[PER John Smith  ]" (PER, LOC, ORG or MISC); the configuration is not read.
 */
package LbjTagger;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import standin.Ner;

public class NerTagger {
	static final Map<String, String> TAGS = Map.of("PERSON", "PER", "LOCATION", "LOC", "ORGANIZATION", "ORG");

	public static void main(String[] args) throws Exception {
		if (args.length < 3 || !args[0].equals("-annotate"))
			throw new IllegalArgumentException("usage: -annotate in out [bracket] [config]");
		String text = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		int at = 0;
		for (Ner.Entity e : Ner.entities(text)) {
			sb.append(text, at, e.begin).append('[').append(TAGS.getOrDefault(e.type, "MISC")).append(' ')
				.append(e.text).append("  ]");
			at = e.end;
		}
		sb.append(text.substring(at));
		Files.write(Paths.get(args[2]), sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
