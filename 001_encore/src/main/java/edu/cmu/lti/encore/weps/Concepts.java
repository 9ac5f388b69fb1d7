/*
 * Finds the nouns that sit next to a name in a part-of-speech-tagged document, scores them by how
 * close they are, and keeps them in a ".CONC" file beside the text. On a fresh run, get tags the
 * file and matches runs of NN-tagged tokens just before or just after the name's tokens. It sorts
 * the concepts with Utils.sortByValue and returns the first key as the chosen concept. It copies
 * all pairs into the caller's map and writes them to the cache. Later calls rebuild the same
 * result from the cache file.
 */
package edu.cmu.lti.encore.weps;

import edu.cmu.lti.encore.nlp.UiucPosTagger;
import edu.cmu.lti.encore.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class Concepts {

	public static boolean overwrite = false;
	
	/**
	 * Returns the chosen concept (wconcept when none is found); the concepts and their scores are
	 * put into the passed wconcepts map, whether found afresh or read from the .CONC cache.
	 */
	public static String get(String plainTextFile, String wname, String wconcept,
			Map<String, Integer> wconcepts) throws Exception {

		String outputFile = plainTextFile + ".CONC";
		File ftest = new File(outputFile);
		
		if (!ftest.exists() && overwrite) {
			System.out.println("Concept: " + plainTextFile + " fresh");
		
			String doc = UiucPosTagger.run(plainTextFile);
			String arg = "NN";
			Map<String, Integer> mconcepts = new HashMap<String, Integer>();

			// Each name token may carry any tag, so "John_Smith" becomes "John/\w+ Smith/\w+ ",
			// and the tokens must appear in that order.
			String[] tokens = wname.replace("_", " ").split(" ");
			String pos_instance = "";
			for (String token : tokens)
				pos_instance += token + "/\\w+" + " ";
			pos_instance.trim();

			pos_instance = "(" + pos_instance + ")";
			// In this layout group 2 is the NN run before the name and group 6 the gap after it,
			// while group 11 is the NN run after the name and group 10 the gap before it; the
			// indices used below depend on this exact nesting.
			String regex = "(((\\S+/(NN)( |\\z))+)(.{0,200}?)" + pos_instance
					+ ")|(" + pos_instance + "(.{0,200}?)" + "((\\S+/("
					+ arg + ")( |\\z))+))";
			Pattern pattern1 = Pattern.compile(regex);

			Matcher matcher = pattern1.matcher(doc);

			// Only the first ten matches in the document are used.
			for (int j = 0; j < 10; j++) {

				if (matcher.find()) {

					int target1 = 2;
					int len1 = 6;

					int target2 = 11;
					int len2 = 10;

					if (matcher.group(target1) != null) {

						// The score grows with the gap: an empty gap splits into one piece and
						// scores 2, and a gap "of/IN the/DT " splits into two pieces and scores 3.
						Integer score = matcher.group(len1).split(" ").length + 1;

						String concept = matcher.group(target1);
						// Removing the tags and then any non-word characters leaves only the
						// words; a concept that is empty afterwards is dropped.
						concept = concept.replaceAll("/NN", "");
						concept = concept.replaceAll("[^\\w ]+", "").trim();
						if (concept.equals(""))
							continue;
						mconcepts.put(concept, score);
					}

					if (matcher.group(target2) != null) {

						Integer score = matcher.group(len2).split(" ").length + 1;

						String concept = matcher.group(target2);
						concept = concept.replaceAll("/NN", "");
						concept = concept.replaceAll("[^\\w ]+", "").trim();
						if (concept.equals(""))
							continue;
						mconcepts.put(concept, score);

					}

				} else
					break;

			}
			mconcepts = Utils.sortByValue(mconcepts, 1);

			Iterator<String> im = mconcepts.keySet().iterator();

			// The cache holds the chosen concept on its first line, then one "concept TAB score"
			// line per concept; with no concepts it holds a single space.
			Writer writer = new FileWriter(outputFile);

			if (im.hasNext()) {
				wconcept = im.next();
				wconcepts.putAll(mconcepts);

				writer.write(wconcept + "\n");
				for (String key : wconcepts.keySet())
					writer.write(key + "\t" + wconcepts.get(key) + "\n");

			} else
				writer.write(" ");

			writer.close();
			return wconcept;
		}
		System.out.println("Concept: " + plainTextFile + " found");
		
		String cdoc=FileUtils.readFileToString(new File(outputFile)).trim();
		// A cache holding only the space trims to empty, so the caller's default concept is
		// returned and the map is left untouched.
		if(cdoc.equals(""))
			return wconcept;
		String[] ans=cdoc.split("\\n");
		wconcept=ans[0];
		for(int i=1;i<ans.length;i++)
		{
			// Each line after the first is split back into its concept and score.
			String[] parts=ans[i].split("\\t");
			wconcepts.put(parts[0], Integer.parseInt(parts[1]));
		}
		return wconcept;
	}
	
	
}
