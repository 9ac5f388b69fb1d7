/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.coref.io.loaders.DocLoader of the Illinois coreference package, which no registry serves:
 * makes a Doc from text.
 */
package edu.illinois.cs.cogcomp.lbj.coref.io.loaders;

import edu.illinois.cs.cogcomp.lbj.coref.ir.docs.Doc;

public abstract class DocLoader {
	public abstract Doc loadDoc(String text);
}
