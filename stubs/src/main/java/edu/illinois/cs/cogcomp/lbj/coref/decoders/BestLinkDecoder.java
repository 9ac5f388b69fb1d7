/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.coref.decoders.BestLinkDecoder of the Illinois coreference package, which no registry serves:
 * links each mention of a document to its chain; the chains are those Stanford CoreNLP's deterministic coreference found when the document was loaded.
 */
package edu.illinois.cs.cogcomp.lbj.coref.decoders;

import edu.illinois.cs.cogcomp.lbj.coref.ir.Mention;
import edu.illinois.cs.cogcomp.lbj.coref.ir.docs.Doc;
import edu.illinois.cs.cogcomp.lbj.coref.ir.solutions.ChainSolution;
import edu.illinois.cs.cogcomp.lbj.coref.learned.Emnlp8;

public class BestLinkDecoder {
	public Emnlp8 classifier;

	public BestLinkDecoder(Emnlp8 classifier) {
		this.classifier = classifier;
	}

	/**
	 * Ignores the classifier, unlike the real decoder.
	 */
	public ChainSolution<Mention> decode(Doc doc) {
		ChainSolution<Mention> sol = new ChainSolution<Mention>();
		for (Mention m : doc.mentions) sol.chains.computeIfAbsent(m.chain, k -> new java.util.ArrayList<Mention>()).add(m);
		return sol;
	}
}
