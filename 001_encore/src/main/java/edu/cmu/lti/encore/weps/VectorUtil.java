/*
 * Builds weighted and normalised copies of sparse term vectors and turns them back into text. The
 * scale methods copy the input, reweight each stored entry and divide by a norm; the string
 * methods map indices to tokens through an inverse vocabulary.
 */
package edu.cmu.lti.encore.weps;

import edu.cmu.lti.encore.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.SparseVector;

public class VectorUtil {
	
    public static SparseVector scaleTF 
	(SparseVector v) {
	SparseVector v_c = v.copy();
	// Needs at least one nonzero entry, since the factor is one over the L2 norm.
	v_c.scale(1/v_c.norm(Vector.Norm.Two));
	return v_c;
    }

    public static SparseVector scaleTFIDF
	(Map<Integer, Integer> DFs, Integer N_DOCS, SparseVector v) {
        SparseVector v_c = v.copy();        
        int[] indices = v_c.getIndex();
        for (int index : indices) {
	    Integer tokenID = index;
	    Double tf = v_c.get(tokenID);
	    // Every stored index must have a DF entry, or unboxing the missing value fails.
	    Double df = new Double(DFs.get(tokenID).intValue());
	    // Example: N_DOCS 100, df 10, tf 3 gives 3 * ln(10) ≈ 6.91; a term found in every document
	    // weighs 0.
	    Double wf = tf * 
		Math.log(N_DOCS.intValue()/df);
	    v_c.set(tokenID, wf);
	}
	v_c.scale(1/v_c.norm(Vector.Norm.Two));
	return v_c;
    }

    public static SparseVector scalePrTFIDF
	(Map<Integer, Integer> DFds, Integer N_DOCS, SparseVector v) throws Exception {
        SparseVector v_c = v.copy();        
        int[] indices = v_c.getIndex();
        for (int index : indices) {
	    Integer tokenID = index;
	    Double tf = v_c.get(tokenID);
	    Double df = new Double(DFds.get(tokenID).intValue());
	    // Square root damps IDF less sharply than a log: N_DOCS 100, df 25, tf 2 gives 4; the L1
	    // scaling below then makes absolute weights sum to 1.
	    Double wf = tf * 
		Math.sqrt(N_DOCS.intValue()/df);
	    v_c.set(tokenID, wf);
	}
	v_c.scale(1/v_c.norm(Vector.Norm.One));
	return v_c;
    }

    /**
     * Returns up to two tokens, in the order Utils.sortByValue gives, skipping any token found as
     * a substring of the cleaned instance text, e.g. "ann" is skipped when an instance is
     * "Joanne".
     */
    public static String vecFreqWords(Map<Integer, String> inv_vocab, SparseVector v, List<String> instances)
	throws Exception {
	
	String instance_str = Utils.makeString(instances);
	instance_str = instance_str.replaceAll("'s", "");
	instance_str = instance_str.replaceAll("[();,.`\"&]", "");
	instance_str = instance_str.toLowerCase();

	String ans = "";
	int[] indices = v.getIndex();
	Map<String, Double> map = new HashMap<String, Double>();
	for (int index : indices) {
	    Integer tokenID = index;
	    String token = inv_vocab.get(tokenID); 
	    Double tf = v.get(tokenID);
	    // Tokens sharing a string keep only the last value put.
	    map.put(token, tf);
	}
	
	Map<String,Double> sortedmap = Utils.sortByValue(map);
	
	int i = 0;
	Iterator<Map.Entry<String, Double>> it = sortedmap.entrySet().iterator();
	while (it.hasNext() && i < 2 ) {
	    Map.Entry<String, Double> entry = it.next();
	    String token = entry.getKey();
	    if (instance_str.indexOf(token) != -1)
	    	continue;
	    ans += token + " ";
	    i++;	    
	}
	ans = ans.trim();
	return ans;
    }

    public static String vecString(Map<Integer, String> inv_vocab, SparseVector v)
	throws Exception {

	String ans = "";
	int[] indices = v.getIndex();
	for (int index : indices) {
	    Integer tokenID = index;
	    String token = inv_vocab.get(tokenID); 
	    Double tf = v.get(tokenID);
	    // Repeats each token by its value truncated to an int, so 2.7 gives two copies and values
	    // below 1 give none.
	    for (int i = 0; i < tf.intValue(); i++)
	    	ans += token + " "; 
	}
	ans = ans.trim();
	return ans;
    }

}
