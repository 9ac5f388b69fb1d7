/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.coref.decoders.MentionDecoder of the Illinois coreference package, which no registry serves:
 * finds the mentions of a document.
 */
package edu.illinois.cs.cogcomp.lbj.coref.decoders;

public interface MentionDecoder {
}
