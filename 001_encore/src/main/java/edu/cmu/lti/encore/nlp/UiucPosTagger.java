/*
 * Tags text with the Illinois part-of-speech tagger as space-separated word/tag pairs and caches
 * each file's result in .PRE.POS beside it. run creates the shared tagger, so tagString needs run
 * to have been called first.
 */
package edu.cmu.lti.encore.nlp;

import LBJ2.nlp.SentenceSplitter;
import LBJ2.nlp.WordSplitter;
import LBJ2.nlp.seg.PlainToTokenParser;
import LBJ2.nlp.seg.Token;

import edu.illinois.cs.cogcomp.lbj.pos.POSTagger;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.apache.commons.io.FileUtils;

public class UiucPosTagger {
	
	private static POSTagger utagger = null;

	public static String tagString(String text){
	    String[] str_arr = new String[1];      
	    str_arr[0] = text;

		
		// Text passes through sentence splitting, then word splitting, then token parsing; next
		// returns null after the last token.
		PlainToTokenParser parser = new PlainToTokenParser(new WordSplitter(new SentenceSplitter(str_arr)));

		Token w;
		String ans = "";
		while ((w = (Token) parser.next()) != null) {
			String tag = utagger.discreteValue(w);
			ans += w.form + "/" + tag + " ";
		}
		// trim drops the space after the last pair, and empty text yields "".
		ans = ans.trim();
		return ans;
	
	}
	
	public static String run(String plainTextFile) throws Exception {
		
		if(utagger == null)
			utagger = new POSTagger();
		
		String outputFile = plainTextFile + ".PRE.POS";
		File ftest = new File(outputFile);
		// A cached result is returned as it is, without tagging again.
		if(ftest.exists()){
			System.out.println("POS: " + plainTextFile + " found");
			return FileUtils.readFileToString(new File(outputFile));
		}
		System.out.println("POS: " + plainTextFile + " fresh");
		
		String tDoc = "";
		try {
			String doc = FileUtils.readFileToString(new File(plainTextFile));
			tDoc = tagString(doc).trim();
			Writer writer = new FileWriter(outputFile);
			writer.write(tDoc);
			writer.close();
		}catch(Exception ex) {
			ex.printStackTrace();   
			System.out.println("Error running Pos on " + plainTextFile);
		}		
		return tDoc;
	}
}
