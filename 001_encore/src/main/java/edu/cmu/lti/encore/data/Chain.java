/*
 * Holds the features gathered for one chain: mention and sentence lists, concept count maps,
 * instance labels and three term vectors over a shared vocabulary. The constructor gives every
 * field an empty value. output prints the lists as they are, then turns each vector back into
 * words through an id-to-word map.
 */
package edu.cmu.lti.encore.data;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.uib.cipr.matrix.sparse.SparseVector;

public class Chain implements Serializable {
	// Features
	public List<String> mentions;
	public List<String> mentionsHead;
	public List<String> nementionsHead;
	public List<String> ne_mentions;
	public SparseVector allwords_vector;
	public SparseVector propnouns_vector;
	public SparseVector nn_vector;
	public List<String> raw_sentences;
	public List<String> ne_sentences;
	public List<String> pos_sentences;
	public Map<String, Integer> concepts;
	public Map<String, Integer> neconcepts;
	public Map<String, Integer> concepts2;
	public Map<String, Integer> neconcepts2;

	public List<String> instances;
	public List<String> inst_categories;
	public List<String> inst_bool;
	public String concept;
	public String neconcept;
	public String concept2;
	public String neconcept2;
	public String instance;
	public String inst_category;

	/**
	 * N is the vocabulary size and sets the dimension of all three sparse vectors; as an Integer
	 * it is unboxed, so a null N throws a NullPointerException. Lists and maps start empty and
	 * strings start as "", so no field is null after construction.
	 */
	public Chain(Integer N) {
		mentions = new ArrayList<String>();
		mentionsHead = new ArrayList<String>();
		nementionsHead = new ArrayList<String>();
		ne_mentions = new ArrayList<String>();
		raw_sentences = new ArrayList<String>();
		ne_sentences = new ArrayList<String>();
		pos_sentences = new ArrayList<String>();
		concepts = new HashMap<String, Integer>();
		neconcepts = new HashMap<String, Integer>();
		concepts2 = new HashMap<String, Integer>();
		neconcepts2 = new HashMap<String, Integer>();

		instances = new ArrayList<String>();
		inst_categories = new ArrayList<String>();
		inst_bool = new ArrayList<String>();
		concept = "";
		neconcept = "";
		concept2 = "";
		neconcept2 = "";
		instance = "";
		inst_category = "";

		allwords_vector = new SparseVector(N);
		propnouns_vector = new SparseVector(N);
		nn_vector = new SparseVector(N);
	}

	/**
	 * inv_vocab must map vector indices back to tokens; an index with no entry prints as null.
	 * Each vector prints as [token =tf, ...]; for example, ids 3 and 7 with weights 1.0 and 2.0
	 * print as [w3 =1.0, w7 =2.0] when inv_vocab maps them to w3 and w7.
	 */
	public void output(PrintStream ostrm, Map<Integer, String> inv_vocab)
			throws Exception {
		ostrm.println("Mentions: " + mentions);
		ostrm.println("Concept: " + concept);
		ostrm.println("Instance: " + instance);
		ostrm.println("Concepts: " + concepts);
		ostrm.println("Instances: " + instances);
		ostrm.println("NE Mentions: " + ne_mentions);
		ostrm.println("Raw Sentences:\n" + raw_sentences);
		ostrm.println("NE-Tagged Sentences:\n" + ne_sentences);
		ostrm.println("POS-Tagged Sentences:\n" + pos_sentences);
		ostrm.print("All words vector:\n[");
		int[] indices = allwords_vector.getIndex();
		for (int index : indices) {
			Integer tokenID = new Integer(index);
			String token = inv_vocab.get(tokenID);
			Double tf = allwords_vector.get(tokenID);
			// Indices within one vector are distinct, so only the final entry matches and is
			// printed without a trailing comma; an empty vector skips the loop and prints [].
			if (index != indices[indices.length - 1])
				ostrm.print(token + " =" + tf + ", ");
			else
				ostrm.print(token + " =" + tf);
		}
		ostrm.print("]\n\nNamed Entities vector:\n[");
		indices = propnouns_vector.getIndex();
		for (int index : indices) {
			Integer tokenID = new Integer(index);
			String token = inv_vocab.get(tokenID);
			Double tf = propnouns_vector.get(tokenID);
			if (index != indices[indices.length - 1])
				ostrm.print(token + " =" + tf + ", ");
			else
				ostrm.print(token + " =" + tf);
		}
		ostrm.print("]\n\nCommon Nouns vector:\n[");
		indices = nn_vector.getIndex();
		for (int index : indices) {
			Integer tokenID = new Integer(index);
			String token = inv_vocab.get(tokenID);
			Double tf = nn_vector.get(tokenID);
			if (index != indices[indices.length - 1])
				ostrm.print(token + " =" + tf + ", ");
			else
				ostrm.print(token + " =" + tf);
		}
		ostrm.print("]\n\n");
	}

}
