/*
 * Gathers per-page title text and outgoing links for person-name search results, and scores how
 * closely two pages are linked. makeTitleText fills three maps keyed by "nameID:rank" and getLinks
 * returns a link list; linksim compares the link lists held by two WepsDoc objects. Each of
 * makeTitleText and getLinks caches its output in a side file next to its input and, when that
 * file exists, reads it back instead of parsing or fetching again, so deleting a cache file forces
 * a fresh run.
 */
package edu.cmu.lti.encore.weps;

import edu.cmu.lti.encore.data.WepsDoc;
import edu.cmu.lti.encore.nlp.StanfordNER;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.htmlparser.beans.LinkBean;

public class Links {

    /**
     * For each result line carrying rank and url attributes, it stores the url, the given title
     * plus the fetched site-root title, and the NER form of both, all under the key wepsNameID +
     * ":" + rank.
     */
    public static void makeTitleText(
	String file, String wepsNameID, 
	Map<String, String> URLs, 
	Map<String, String> URLtoks,
	Map<String, String> URLntoks) throws Exception {

	String doc = FileUtils.readFileToString(new File(file));
	File tFile = new File(file + ".tit");

	if (tFile.exists()) {
	    System.out.println("makeLinks: " + file + " found");

	    // The cache holds four lines per entry, in the order rank, title text, NER text, url,
	    // matching what the fresh path writes below.
	    String[] tLines = 
		FileUtils.readFileToString(tFile).split("[\n\r]");
	    
	    for (int i = 0; i < tLines.length; i+=4) {
		String ID = tLines[i].trim();
		String ans = tLines[i+1];
		String nans = tLines[i+2];
		String url = tLines[i+3];

		URLs.put(wepsNameID+":"+ID, url);
		URLtoks.put(wepsNameID+":"+ID, ans);
		URLntoks.put(wepsNameID+":"+ID, nans);
	    }
	    return;
	}

	System.out.println("makeLinks: " + file + " fresh");
	Writer wT = new FileWriter(file + ".tit");

	String[] lines = doc.split("[\n\r]");

	Pattern p = Pattern.compile("rank=\"(.+?)\"");
	Pattern p2 = Pattern.compile("url=\"(.+?)\"");
	Pattern p3 = Pattern.compile("title=\"(.+?)\"");
		    
	// A failure part way closes and removes the cache, which the next run would take as whole.
	try {
	for (String line : lines) {
	    Matcher m = p.matcher(line);
	    Matcher m2 = p2.matcher(line);
	    Matcher m3 = p3.matcher(line);

	    // Lines lacking either a rank or a url attribute are skipped; a missing title attribute
	    // only leaves title empty.
	    if (m.find() && m2.find()) {

		String ID = m.group(1);
		String url = m2.group(1);
		URL Url = new URL(url);

		String title = ""; String rtitle = "";
		if (m3.find()) {
		    title = m3.group(1);
		}

		Pattern pRoot = 
		    Pattern.compile("((https?://)?(.*?))((/.*)|\\z)");
		Matcher mR = pRoot.matcher(url);
		if (mR.find()) {
		    String nurl = mR.group(1);
		    URL nUrl = new URL(nurl);
			    
		    try {
			URLConnection connection = nUrl.openConnection(); 			
			connection.addRequestProperty("Referer", "http://referrer.example/page.html");
			
			StringBuilder builder = new StringBuilder();			
			BufferedReader reader = 
			    new BufferedReader(new InputStreamReader(connection.getInputStream()));
			long sTime = System.currentTimeMillis();
			// The 15-second limit is checked only after each line is read, so it caps total
			// reading time between lines, not a single blocked read.
			while((line = reader.readLine()) != null) {
			    if (System.currentTimeMillis() - sTime >= 15000)
				break;  
			    builder.append(line);
			}			
			reader.close();

			// Lines were appended without separators, so a title split across lines still matches
			// as one string.
			String page = builder.toString();
			Pattern pT = Pattern.compile("<title>(.*?)</title>");
			Matcher mT = pT.matcher(page);
			if (mT.find()) {
			    rtitle = mT.group(1);
			}
		    } catch (Exception ex) {
		    }
		}

		String ans = (title + " " + rtitle).trim();
		String nans = (StanfordNER.runString(title)
			       + " "+ StanfordNER.runString(rtitle)).trim();
			    
		URLs.put(wepsNameID+":"+ID, url);
		URLtoks.put(wepsNameID+":"+ID, ans);
		URLntoks.put(wepsNameID+":"+ID, nans);

		// Url.toString() is written rather than the raw string, which is what a cached run later
		// reloads.
		wT.write(ID + "\n" + ans + "\n" + nans + "\n" + Url.toString() + "\n");
			    
		System.out.println(wepsNameID+":"+ID + ": " + ans.trim());
	    }
	}
	} catch (Exception ex) {
	    wT.close();
	    tFile.delete();
	    throw ex;
	}
	wT.close();
    }

    /**
     * A direct link either way scores 1.0; otherwise the score is the count of outer links also in
     * inner, divided by the smaller list size with a floor of 4.
     */
    public static double linksim(WepsDoc outer, WepsDoc inner) throws Exception {

	if (outer.links.contains(inner.url) || inner.links.contains(outer.url))
	    return 1.0;

	List<String> cList = new ArrayList<String>();
	for (String u : outer.links) {
	    if (inner.links.contains(u))
		cList.add(u);
	}
	
	// Example: 10 and 3 links with 2 shared gives 2 / max(3, 4) = 0.5; the floor of 4 stops very
	// short lists from scoring high on one or two shared links.
	double denom = 
	    Math.max(Math.min(outer.links.size(), 
			      inner.links.size()),4);
	
	return cList.size()/denom;
    }

    public static List<String> getLinks(File file) throws Exception {

	// Every "html" in the absolute path becomes "txt2", and ".LNKS" is appended to name the cache
	// file.
	String plainTextFile = 
	    file.getAbsolutePath().replaceAll("html", "txt2");
	String outputFile = plainTextFile+".LNKS";
	File ftest = new File(outputFile);
	List<String> slinks = new ArrayList<String>();

	if (ftest.exists()) {
	    System.out.println("Links: " + file + " found");
	    // Splitting drops trailing empty strings, so the final newline adds no entry, but an empty
	    // cache file still yields one empty string.
	    String[] linkStrs = 
		FileUtils.readFileToString(new File(outputFile)).split("\\n");
	    for (String linkStr : linkStrs) {
		try {
		    slinks.add(linkStr);
		} catch (Exception ex) {}
	    }
	    return slinks;
	}

	System.out.println("Links: " + file + " fresh");

	LinkBean lBean = new LinkBean();
	lBean.setURL(file.getAbsolutePath());
	URL[] links = lBean.getLinks();
	Writer writer = new FileWriter(outputFile);
	for (URL link : links) {
	    slinks.add(link.toString());    
	    writer.write(link.toString() + "\n");
	}
	writer.close();
	return slinks;
    }
}
