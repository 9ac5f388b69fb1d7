/*
 * Stand-in for arkref.data.Document of ARKref, which no registry serves: a preprocessed text (see
 * Preprocess), its sentences, mentions and entity graph.
 */
package arkref.data;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Document {
	List<String[]> rows = new ArrayList<String[]>();
	List<Sentence> sentences = new ArrayList<Sentence>();
	public List<Mention> mentions = new ArrayList<Mention>();
	EntityGraph graph = new EntityGraph();

	public static Document loadFiles(String shortPath) throws Exception {
		Document d = new Document();
		for (String line : Files.readAllLines(Paths.get(shortPath + ".coref"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", -1);
			d.rows.add(f);
			if (f[0].equals("S")) d.sentences.add(new Sentence(f[1]));
		}
		return d;
	}

	/** the rows of the preprocessed file of one kind, S or M */
	public List<String[]> rows(String kind) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] f : rows) if (f[0].equals(kind)) list.add(f);
		return list;
	}

	public Sentence sentence(int i) {
		return sentences.get(i);
	}

	public EntityGraph entGraph() {
		return graph;
	}
}
