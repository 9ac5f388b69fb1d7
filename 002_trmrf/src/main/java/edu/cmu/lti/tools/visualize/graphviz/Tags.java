package edu.cmu.lti.tools.visualize.graphviz;

/** Graphviz attribute values. */
public class Tags {
	/**
	 * The names are written into dot text as they are, so they must be spelled as Graphviz spells
	 * them.
	 */
	public enum EArrowType { normal, none }

	public enum EShape { box, point }

	/** output formats of dot and neato (-T) */
	public enum EOutFormat { png, jpg, svg, pdf }
}
