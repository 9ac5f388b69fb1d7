/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.coref.ir.Entity of the Illinois coreference package, which no registry serves:
 * an entity, the mentions of one chain; its type is that of its first named mention.
 */
package edu.illinois.cs.cogcomp.lbj.coref.ir;

import java.util.List;

public class Entity {
	String id;
	List<Mention> mentions;

	public Entity(String id, List<Mention> mentions) {
		this.id = id;
		this.mentions = mentions;
	}

	public String getID() {
		return id;
	}

	public String getType() {
		for (Mention m : mentions) if (!m.getSubtype().equals("O")) return m.getSubtype();
		return "O";
	}

	public String getSubtype() {
		return "";
	}

	public List<Mention> getMentions() {
		return mentions;
	}
}
