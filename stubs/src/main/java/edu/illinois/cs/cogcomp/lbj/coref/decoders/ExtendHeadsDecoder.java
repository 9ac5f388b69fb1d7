/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.coref.decoders.ExtendHeadsDecoder of the Illinois coreference package, which no registry serves:
 * a mention decoder that extends the heads another one finds.
 */
package edu.illinois.cs.cogcomp.lbj.coref.decoders;

import edu.illinois.cs.cogcomp.lbj.coref.learned.MDExtendHeads;

public class ExtendHeadsDecoder implements MentionDecoder {
	public MDExtendHeads extender;
	public BIODecoder heads;

	public ExtendHeadsDecoder(MDExtendHeads extender, BIODecoder heads) {
		this.extender = extender;
		this.heads = heads;
	}
}
