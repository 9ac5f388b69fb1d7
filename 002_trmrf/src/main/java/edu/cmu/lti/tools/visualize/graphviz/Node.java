/*
 * Holds one Graphviz node and writes it as a dot statement: the id names it, the label is quoted,
 * and shape and fill color appear only when set.
 */
package edu.cmu.lti.tools.visualize.graphviz;

import edu.cmu.lti.util.html.EColor;

/** A node of a Graphviz graph. */
public class Node {
	public int id;
	public String label;
	public Tags.EShape shape = null;
	public EColor color = null;

	public Node(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public Node setShape(Tags.EShape shape) {
		this.shape = shape;
		return this;
	}

	/** a null color leaves the default */
	public Node setColor(EColor color) {
		this.color = color;
		return this;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Double quotes in the label are backslash-escaped so they do not end the quoted string;
		// a"b becomes a\"b.
		sb.append(id).append(" [label=\"").append(label.replace("\"", "\\\"")).append('"');
		if (shape != null) sb.append(", shape=").append(shape);
		if (color != null) sb.append(", fillcolor=").append(color);
		return sb.append("];").toString();
	}
}
