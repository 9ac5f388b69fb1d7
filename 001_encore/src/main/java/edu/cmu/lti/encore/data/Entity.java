/*
 * Describes one entity found in a document: its mentions, type, name, occ and concept counts. Both
 * constructors leave dID at -1 and every other string empty, except that the first one takes docID
 * and type as arguments.
 */
package edu.cmu.lti.encore.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Entity extends Clusterable {
	public String docID;
	public int dID;
	public List<Mention> mentions;
	public String type;
	public String name;
	public String occ;
	public String concept;
	public Map<String, Integer> concepts;
	
	public Entity(String _docID, String _type){
		mentions = new ArrayList<Mention>();		
		docID = _docID;
		dID = -1;
		type = _type;
		name = "";
		occ = "";
		concept = "";
		concepts = new HashMap<String, Integer>();
	}
	
	public Entity(){
		mentions = new ArrayList<Mention>();
		docID = "";
		dID = -1;
		type = "";
		name = "";
		occ = "";
		concept = "";
		concepts = new HashMap<String, Integer>();
	}

}
