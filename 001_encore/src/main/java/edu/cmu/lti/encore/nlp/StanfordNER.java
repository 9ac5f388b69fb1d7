/*
 * Runs a Stanford CRF sequence classifier over plain-text files, writing word/label lines to .PRE
 * and a tab-separated mention list to .nlist; runString applies the same tagger to a string. All
 * three entry points share one static classifier, loaded on first use from serializedClassifier,
 * so changing that path only takes effect before the first call. Each file is classified twice:
 * once as inline XML that the pattern mines for mentions, and once as token lists for .PRE. The
 * two-argument run skips files already done and also writes sentences containing a word of a
 * person's name to .PRE.NE.
 */
package edu.cmu.lti.encore.nlp;

import edu.cmu.lti.encore.util.ReadWriteTextFile;
import edu.stanford.nlp.ie.AbstractSequenceClassifier;
import edu.stanford.nlp.ie.crf.CRFClassifier;
import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StanfordNER {


	public static String serializedClassifier = "models/classifiers/all.3class.distsim.crf.ser.gz";
	public static AbstractSequenceClassifier classifier = null;
	
	/**
	 * Group 1 is the label and group 6 the mention text. \1 requires the closing tag to match the
	 * opening one, and the reluctant .+? keeps adjacent mentions apart. Because . does not match
	 * line breaks, a mention split across lines is not captured.
	 */
	private static Pattern p = Pattern.compile("<((PERSON)|(LOCATION)|(ORGANIZATION)|(MISCELLANEOUS))>(.+?)</\\1>");
	
	public static String runString(String text) throws Exception{
		if(classifier==null)
			classifier = CRFClassifier.getClassifierNoExceptions(serializedClassifier);
		return classifier.classifyToString(text);
	}
	
	// runs the stanford NER and saves to .PRE, the sentences mentioning the person to .PRE.NE
	// also saves nlist files
	public static void run(String wepsNameID, File file){
		
		// Every "html" in the absolute path is replaced, so /data/html/a.html is read as
		// /data/txt/a.txt.
		String plainTextFile = file.getAbsolutePath().replaceAll("html", "txt");
		
		String outputFile = plainTextFile + ".PRE";
		String out2 = outputFile + ".NE";
		String out3 = plainTextFile + ".nlist";
		File ftest = new File(outputFile);
		// An existing .PRE marks the file as done; the catch block deletes it so that a failed run
		// is tried again next time.
		if(ftest.exists()){
			System.out.println("NER: " + file + " found");
			return;
		}
		System.out.println("NER: " + file + " fresh");
		

		if(classifier==null)
			classifier = CRFClassifier.getClassifierNoExceptions(serializedClassifier);
		
		try {
			// load the name of the person
			String flName = wepsNameID.replace("_"," ");
			// "John_Smith" gives parts {"John","Smith"}; a sentence is kept when any of its words
			// equals either part exactly, case included.
			String[] parts = flName.split(" ");

			Writer writer = new FileWriter(new File(outputFile));
			Writer w2 = new FileWriter(new File(out2));
			Writer w3 = new FileWriter(new File(out3));

			String xmlout = classifier.classifyWithInlineXML(ReadWriteTextFile.getContents(new File(plainTextFile)));
			Matcher m = p.matcher(xmlout);
			while(m.find()){
				String mentionCat = m.group(1);
				String mention = m.group(6);
				
				String xmlMention = mention + "\t" + mentionCat + "\n";
				w3.write(xmlMention);
			}
			w3.close();

			// writes the tagged words and collects the sentences mentioning the person
			List<List<CoreLabel>> out = classifier.classifyFile(plainTextFile);
			List<List<CoreLabel>> outn = new ArrayList<List<CoreLabel>>();
			for (List<CoreLabel> sentence : out) {
				for (CoreLabel word : sentence) {
					// contains compares sentence contents, so each sentence is added at most once
					// even when the name occurs in it several times.
					if((word.word().equals(parts[0]) || word.word().equals(parts[1])) && !outn.contains(sentence)){
						outn.add(sentence);
					}
					writer.write(word.word() + '/' + word.get(CoreAnnotations.AnswerAnnotation.class) + ' ');
				}
				writer.write("\n");
			}

			for (List<CoreLabel> sentence : outn) {
				for (CoreLabel word : sentence) {
					w2.write(word.word() + '/' + word.get(CoreAnnotations.AnswerAnnotation.class) + ' ');
				}
				w2.write("\n");
			}

			writer.close();
			w2.close();
		}catch (Exception ex) {
			ex.printStackTrace();
			ftest.delete();
			System.out.println("Error running NER on " + file.getAbsolutePath());
		}
	}
	
	// runs the stanford NER and saves to .PRE
	// also saves nlist files with mention end offsets
	public static void run(String plainTextFile){
		
		String outputFile = plainTextFile + ".PRE";
		String out3 = plainTextFile + ".nlist";
		File ftest = new File(outputFile);
		if(ftest.exists()){
		}
		System.out.println("Running Stanford NER on " + plainTextFile);
		

		if(classifier==null)
			classifier = CRFClassifier.getClassifierNoExceptions(serializedClassifier);

		try {
			Writer writer = new FileWriter(new File(outputFile));
			Writer w3 = new FileWriter(new File(out3));
			String doc = ReadWriteTextFile.getContents(new File(plainTextFile));
			// An empty input still leaves empty .PRE and .nlist files behind.
			if (doc.equals("")){
				writer.close();
				w3.close();
				return;
			}else{
			String xmlout = classifier.classifyWithInlineXML(doc);
			Matcher m = p.matcher(xmlout);
			String cdoc = new String(doc);
			int cpos = 0;
			while(m.find()){
				String mentionCat = m.group(1);
				String mention = m.group(6);
				
				// Each search starts after the previous mention, so repeated names map to
				// successive occurrences. A mention the text does not hold as the tagger wrote it
				// has no offset to give and is left out.
				int pos = cdoc.indexOf(mention);
				if (pos == -1)
					continue;
				cdoc = cdoc.substring(pos + mention.length());
				cpos += pos + mention.length();
				
				// Offsets are end positions in the original text: if "Ann met Bob. Ann left." is
				// tagged Ann, Bob, Ann, the lines carry 3, 11 and 16.
				String xmlMention = mention + "\t" + mentionCat + "\t" + cpos + "\n";
				w3.write(xmlMention);
			}
			w3.close();

			// writes the tagged words
			List<List<CoreLabel>> out = classifier.classifyFile(plainTextFile);
			for (List<CoreLabel> sentence : out) {
				for (CoreLabel word : sentence) {
					writer.write(word.word() + '/' + word.get(CoreAnnotations.AnswerAnnotation.class) + ' ');
				}
				writer.write("\n");
			}

			writer.close();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			ftest.delete();
			System.out.println("Error running NER on " + plainTextFile);
		}
	}
	
}
