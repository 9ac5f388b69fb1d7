/*
 * Holds one document's entity id, document id and name, plus its chains keyed by integer, all
 * starting empty.
 */
package edu.cmu.lti.encore.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Document implements Serializable{
	public String entID;
	public String docID;
	public String name;
	public Map<Integer, Chain> chains;
	
	
	public Document() {
		entID ="";
		docID="";
		name="";
		chains = new HashMap<Integer, Chain>();
	}
	
}
