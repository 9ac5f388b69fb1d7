/*
 * Holds one mention's text and type; docId starts at -1 and pos at 0.
 */
package edu.cmu.lti.encore.data;

public class Mention  extends Clusterable{	
	public String text;
	public String type;
	public int docId;
	public int pos;
	
	public Mention(){
		text = "";
		type = "";
		docId = -1;
		pos = 0;
	}
}
