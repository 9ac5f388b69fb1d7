package edu.cmu.lti.tools.visualize.graphviz;

/** A cluster inside a graph, drawn in a box of its own. */
public class SubGraph extends Graph {
	public String name;

	public SubGraph(String name) {
		this.name = name;
	}

	public String toString() {
		// The cluster_ prefix is what makes dot draw the subgraph in a box of its own.
		StringBuffer sb = new StringBuffer("subgraph cluster_" + name + " {\nlabel=\"" + name + "\";\n");
		printBody(sb);
		return sb.append('}').toString();
	}
}
