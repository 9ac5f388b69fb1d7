/*
 * Posts a text file's content to a remote entity service, saves the raw reply as .PRE and extracts
 * typed mentions from it into a tab-separated .nlist. The service address comes from the
 * constructor, while text reading and posting are inherited from BaseNer.
 */
package edu.cmu.lti.encore.nlp;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class TrifeedNer extends BaseNer {
	
	private String trifeedUrl = "http://ner-service.example/process.jsp";
	
	/**
	 * Group 1 is the type attribute and group 2 the value text of each entity element.
	 */
	private Pattern p = Pattern.compile("<entity .+? type=\"(.+?)\"><value>(.+?)</value>");

	
	public TrifeedNer(String trifeedUrl){
		this.trifeedUrl = trifeedUrl;
	}
	
	public void run(String plainTextFile) throws Exception{
		
		String docText = this.getText(new File(plainTextFile));
		
		String outputFile = plainTextFile + ".PRE";

		String out3 = plainTextFile + ".nlist";
		File ftest = new File(outputFile);
		// An existing .PRE ends the call without rebuilding .nlist.
		if(ftest.exists()){
			return;
		}

		// retry the request up to 50 times while the service answers ERROR
		String[] Params = { "content" };
		String[] Vals = { docText };
		int eCount = 0;
		String nDoc;
		do {
			nDoc = httpPost(trifeedUrl, Params, Vals);
			if (nDoc.equals("ERROR") == true) {
				eCount++;
				try {
					// With 500 ms between tries, the retry loop waits about 25 seconds at most,
					// and an interrupt only cuts one pause short.
					Thread.sleep(500l);
				} catch (InterruptedException e) {
				}
			}
		} while (nDoc.equals("ERROR") == true && eCount < 50);
		if (nDoc.equals("ERROR") == false){
			Writer writer = new FileWriter(outputFile);
			writer.write(nDoc);
			writer.close();
		}
		
			String xmlout = FileUtils.readFileToString(new File(outputFile));
			Writer writer = new FileWriter(out3);
			Matcher m = p.matcher(xmlout);
			while(m.find()){
				String mentionCat = m.group(1);
				String mention = m.group(2);
				// Entities typed "time" are left out of the list.
				if(mentionCat.equals("time"))
					continue;
				String xmlMention = mention + "\t" + mentionCat + "\n";
				writer.write(xmlMention);
			}
			writer.close();
		
	}
	
}
