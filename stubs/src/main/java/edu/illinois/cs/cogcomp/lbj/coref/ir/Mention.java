/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.coref.ir.Mention of the Illinois coreference package, which no registry serves:
 * a mention: its text, head, type (PROPER, NOMINAL, PRONOMINAL), the NE type of its head, its sentence and entity.
 */
package edu.illinois.cs.cogcomp.lbj.coref.ir;

public class Mention {
	String text, type, ner;
	int sentNum;
	Mention head;
	public int chain;
	public String entityID;

	public Mention(String text, String type, String ner, int sentNum, Mention head) {
		this.text = text;
		this.type = type;
		this.ner = ner;
		this.sentNum = sentNum;
		this.head = head;
	}

	public String getText() {
		return text;
	}

	public Mention getHead() {
		return head;
	}

	public String getType() {
		return type;
	}

	public String getSubtype() {
		return ner;
	}

	public String getEntityID() {
		return entityID;
	}

	public int getSentNum() {
		return sentNum;
	}
}
