/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.coref.ir.docs.Doc of the Illinois coreference package, which no registry serves:
 * a document: its words, their POS tags, its mentions and the entities a solution makes of them.
 */
package edu.illinois.cs.cogcomp.lbj.coref.ir.docs;

import java.util.ArrayList;
import java.util.List;

import edu.illinois.cs.cogcomp.lbj.coref.ir.Entity;
import edu.illinois.cs.cogcomp.lbj.coref.ir.Mention;
import edu.illinois.cs.cogcomp.lbj.coref.ir.solutions.ChainSolution;

public class Doc {
	public List<String> words = new ArrayList<String>();
	public List<String> pos = new ArrayList<String>();
	public List<Mention> mentions = new ArrayList<Mention>();
	List<Entity> entities = new ArrayList<Entity>();

	/** one entity a chain of the solution, numbered e0, e1, ... */
	public void setPredEntities(ChainSolution<Mention> sol) {
		entities.clear();
		for (List<Mention> chain : sol.chains.values()) {
			Entity e = new Entity("e" + entities.size(), chain);
			for (Mention m : chain) m.entityID = e.getID();
			entities.add(e);
		}
	}

	public List<Entity> getEntities() {
		return entities;
	}

	public List<String> getPOS() {
		return pos;
	}

	public List<String> getWords() {
		return words;
	}
}
