package edu.cmu.lti.tools.visualize.graphviz;

/** A directed Graphviz graph with default attributes for the graph (g), links (e) and nodes (n). */
public class Digraph extends Graph {
	/** the last id given to a node that stands for no object of the caller's */
	public static int counter = 0;
	public Attributes g = new Attributes();
	public Attributes e = new Attributes();
	public Attributes n = new Attributes();

	public String toString() {
		StringBuffer sb = new StringBuffer("digraph G {\n");
		// Graph attributes are whole statements, while edge and node defaults are written as
		// attribute lists.
		for (String a : g.ms) sb.append(a).append(";\n");
		sb.append("edge [").append(e.ms.join(", ")).append("];\n");
		sb.append("node [").append(n.ms.join(", ")).append("];\n");
		printBody(sb);
		return sb.append("}\n").toString();
	}
}
