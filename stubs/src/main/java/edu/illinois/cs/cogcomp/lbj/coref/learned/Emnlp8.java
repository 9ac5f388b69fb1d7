/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.coref.learned.Emnlp8 of the Illinois coreference package, which no registry serves:
 * the learned pairwise coreference classifier; the links come from Stanford CoreNLP's deterministic coreference, and the threshold is kept.
 */
package edu.illinois.cs.cogcomp.lbj.coref.learned;

public class Emnlp8 {
	public double threshold = 0;

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}
}
