/*
 * Runs the Illinois LBJ NER tagger on a text file into .PRE, then reads its bracketed output and
 * writes each mention to .nlist. Each mention gets a full category name, the same names the
 * Stanford pattern uses.
 */
package edu.cmu.lti.encore.nlp;

import LbjTagger.NerTagger;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class UiucNER {

	private static Map<String, String> cats = new HashMap<String, String>();

	/**
	 * Matches output such as "[PER John Smith  ]": group 1 is the short label, and group 6 is the
	 * text before the two spaces and the closing bracket.
	 */
	private static Pattern p = Pattern
			.compile("\\[((PER)|(LOC)|(ORG)|(MISC)) (.+?)  \\]");

	public static void init() {
		cats.put("PER", "PERSON");
		cats.put("LOC", "LOCATION");
		cats.put("ORG", "ORGANIZATION");
		cats.put("MISC", "MISCELLANEOUS");
	}

	public static void run(String plainTextFile) throws Exception {
		// Refilling the map on each call just puts the same four entries again.
		init();
		String outputFile = plainTextFile + ".PRE";
		String out3 = plainTextFile + ".nlist";
		File ftest = new File(outputFile);
		if (ftest.exists()) {
		}
		System.out.println("Running UIUC NER on " + plainTextFile);

		String[] lbjArr = new String[] { "-annotate", plainTextFile, outputFile, "true",
				"Config/allFeatures.config" };
		// The tagger reads its features from a config path relative to the working directory, and
		// it must finish writing outputFile before that file is read below.
		NerTagger.main(lbjArr);

		Writer w3 = new FileWriter(new File(out3));
		String xmlout = FileUtils.readFileToString(new File(outputFile));
		Matcher m = p.matcher(xmlout);
		while (m.find()) {
			String mentionCat = m.group(1);
			String mention = m.group(6);
			String xmlMention = mention + "\t" + cats.get(mentionCat) + "\n";
			w3.write(xmlMention);
		}
		w3.close();
	}

}
