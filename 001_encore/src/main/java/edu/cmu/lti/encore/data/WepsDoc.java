/*
 * Holds one web document: ids, path, raw text, URL tokens, links, concept counts and four term
 * vectors of dimension N. Every string and collection starts empty, except ne_sentences, which
 * stays null until it is set, so code that reads it must check for null. N is unboxed, so a null N
 * throws.
 */
package edu.cmu.lti.encore.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.uib.cipr.matrix.sparse.SparseVector;

public class WepsDoc extends Clusterable implements Serializable{
	public String entID;
	public String name;
	public String path;
	public String docID;
	public String docText;
	public String urltoks;
	public String urlntoks;
	public SparseVector allwords_vector;
	public SparseVector propnouns_vector;
	public SparseVector loc_vector;
	public SparseVector nn_vector;
	public List<String> ne_sentences;
	public String occ;
	public String concept;
	public Map<String,Integer> concepts;
	public String url;
	public List<String> links;
	public String tDist;
	
	public WepsDoc(Integer N) {
		entID = "";
		name ="";
		path = "";
		docID="";
		docText="";
		urltoks="";
		urlntoks="";
		ne_sentences = null;
		occ = "";
		concept = "";
		concepts = new HashMap<String, Integer>();
		url = "";
		links = new ArrayList<String>();
		allwords_vector = new SparseVector(N);
		propnouns_vector = new SparseVector(N);
		nn_vector = new SparseVector(N);
		loc_vector = new SparseVector(N);
		tDist="";
	}
}
