/*
 * Scores string similarity three ways: SoftTFIDF name scores averaged over all pairs, Jaro-Winkler
 * on whole strings with an abbreviation shortcut and word-pair fallback, and a WordNet-style Jiang
 * measure from a SimilarityAssessor averaged over word pairs. The SoftTFIDF and SimilarityAssessor
 * instances are passed in by the caller, while one shared Level2JaroWinkler is kept statically;
 * unscorable Jiang pairs default to 0.2.
 */
package edu.cmu.lti.encore.weps;

import com.wcohen.ss.Level2JaroWinkler;
import com.wcohen.ss.SoftTFIDF;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jwsl.SimilarityAssessor;

/**
 * Given a pair of strings or collections of strings,
 * provides various similarity metrics.
 */
public class Similarity {

    /**
     * Metric name passed on every getSimilarity call.
     */
    private static String jc_metric = "Jiang";
    private static Level2JaroWinkler jarowinkler = new Level2JaroWinkler();

    /**
     * Mean of nameSim over every cross pair; with either list empty there are no pairs and the
     * result is 0.
     */
    public static double nameSimAvg (SoftTFIDF softfidf, List<String> instances1, List<String> instances2) throws Exception{
	
	double count = 0;
	double sum = 0;
	Iterator<String> it = instances1.iterator();
	while (it.hasNext()) {
	    String instance1 = it.next();
	    Iterator<String> it2 = instances2.iterator();
	    while (it2.hasNext()) {
		String instance2 = it2.next();
		sum += nameSim (softfidf, instance1, instance2);
		count += 1;
	    }
	}
	
	if (count == 0)
	    return 0;
	return sum/count;
    }
    
    public static double nameSim (SoftTFIDF softfidf, String instance1, String instance2) throws Exception{
	
	double score = softfidf.score(instance1, instance2);

	// Clamps SoftTFIDF output so negative or NaN scores count as no similarity.
	if (score < 0 || Double.isNaN(score)) {
	    score = 0;
	}
	return score;
    }

    /**
     * Chooses one of three cases: a whole-string score of at least 0.9 is kept when the shorter
     * string is at least half the longer's length, an initialism such as "JFK" against "John
     * Fitzgerald Kennedy" scores 1, and otherwise the result is the mean Jaro-Winkler over all
     * lowercase word pairs with periods removed.
     */
    public static double jwWords (String instance1, String instance2) {
                
	String[] wl1 = instance1.toLowerCase().replaceAll("\\.", "").split("\\s+");
	String[] wl2 = instance2.toLowerCase().replaceAll("\\.", "").split("\\s+");
	double ans = 0;	
	double count = 0;

	// Shorter and longer are picked by length before periods are stripped, and abbrv receives
	// these unlowered strings, so its letter match is case-sensitive.
	String smaller = instance1.length() < instance2.length() ? 
	    instance1 : instance2;
	String bigger = instance1.length() < instance2.length() ? 
	    instance2 : instance1;
			
	if (jarowinkler.score(instance1, instance2) >= .9 &&
	    smaller.length() >= 0.5*bigger.length()) {
	    ans = jarowinkler.score(instance1, instance2);
	    count = 1;
	}
	else if (abbrv(smaller, bigger)){
	    ans = 1;
	    count = 1;
	}
	else {
	    for (String w1 : wl1) {
		for (String w2 : wl2) {
		    ans += jarowinkler.score(w1, w2);
		    count += 1;
		}
	    }
	}
	
	if (count != 0) {
	    ans = ans/count;
	}
        return ans;
    }
    
    /**
     * True when, with periods removed, the shorter string has exactly one character per word of
     * the longer one and each equals that word's first character.
     */
    public static boolean abbrv(String smaller, String bigger) {
	smaller = smaller.replaceAll("\\.", "");
	bigger = bigger.replaceAll("\\.", "");
	
	String[] bwords = bigger.split("\\s+");
	if (bwords.length != smaller.length())
	    return false;
	
	for (int i = 0; i < smaller.length(); i++) {
	    if (smaller.charAt(i)
		!= bwords[i].charAt(0)) {
		return false;
	    }
	}
	return true;
    }

    public static double jc (SimilarityAssessor jc_sim, String word1, String word2) 
    throws Exception{
	double score;
	try {
	    score = jc_sim.getSimilarity(word1, word2, jc_metric);
	}
	catch (Exception e) {
	    score = 0.2;
	}
	return score;
    }

    public static double jcString (SimilarityAssessor jc_sim, String str1, String str2) 
	throws Exception{
	
	double count = 0;
	double sum = 0;
	List<String> list1 = Arrays.asList(str1.split("\\s+"));	
	List<String> list2 = Arrays.asList(str2.split("\\s+"));	
	for (String word1 : list1) {
	    for (String word2 : list2) {
		sum += jc(jc_sim, word1, word2);
		count += 1;
	    }
	}
	
	// With no word pairs formed, 0.2 is returned, the same default as a failed jc call.
	if (count == 0)
	    return 0.2;
	return sum/count;
    }
    
    public static double jcList (SimilarityAssessor jc_sim, Set<String> concepts1, Set<String> concepts2) 
	throws Exception{
	
	double count = 0;
	double sum = 0; 
	Iterator<String> it = concepts1.iterator();
	while (it.hasNext()) {
	    String concept1 = it.next();
	    Iterator<String> it2 = concepts2.iterator();
	    while (it2.hasNext()) {
		String concept2 = it2.next();
		// Weighting each concept pair by its word-pair count makes the result the mean over every
		// word pair across all concepts, e.g. "red car" vs "bus" weighs 2 against a single-word
		// pair's 1.
		int wt = concept1.split("\\s+").length * 
		    concept2.split("\\s+").length;
		sum += wt * jcString (jc_sim, concept1, concept2);
		count += wt;
	    }
	}

	if (count == 0)
	    return 0.2;
	return sum/count;
    }
}
