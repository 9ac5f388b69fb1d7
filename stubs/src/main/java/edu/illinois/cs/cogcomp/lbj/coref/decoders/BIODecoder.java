/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.coref.decoders.BIODecoder of the Illinois coreference package, which no registry serves:
 * a mention decoder over a BIO head detector.
 */
package edu.illinois.cs.cogcomp.lbj.coref.decoders;

import edu.illinois.cs.cogcomp.lbj.coref.learned.MentionDetectorMyBIOHead;

public class BIODecoder implements MentionDecoder {
	public MentionDetectorMyBIOHead detector;

	public BIODecoder(MentionDetectorMyBIOHead detector) {
		this.detector = detector;
	}
}
