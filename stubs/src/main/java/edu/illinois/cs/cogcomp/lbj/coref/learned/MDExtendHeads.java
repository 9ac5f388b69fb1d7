/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.coref.learned.MDExtendHeads of the Illinois coreference package, which no registry serves:
 * a learned mention detector or typer that a decoder or loader is built with; the mentions and their types come from Stanford CoreNLP (standin.Coref).
 */
package edu.illinois.cs.cogcomp.lbj.coref.learned;

public class MDExtendHeads {
}
