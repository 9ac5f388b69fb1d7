package edu.cmu.lti.tools.visualize.graphviz;

import edu.cmu.lti.algorithm.container.VectorS;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.util.html.EColor;

/** Nodes and directed links of a Graphviz graph or cluster, written in the dot language. */
public class Graph {
	/** a list of "name=value" attributes */
	public static class Attributes {
		public VectorS ms = new VectorS();
	}

	/** a directed link; with arrows at both ends it reads as a plain relation */
	public static class Link {
		public int from, to;
		public EColor color = null;
		public Tags.EArrowType head = null, tail = null;

		/**
		 * from and to are node ids as given to addNode.
		 */
		public Link(int from, int to) {
			this.from = from;
			this.to = to;
		}

		public Link setColor(EColor color) {
			this.color = color;
			return this;
		}

		public Link setArrowHead(Tags.EArrowType head) {
			this.head = head;
			return this;
		}

		public Link setArrowHeadTail(Tags.EArrowType type) {
			head = tail = type;
			// In a digraph dot draws the tail arrow only under dir=both, so setting tail alone is
			// not enough.
			bBoth = true;
			return this;
		}

		boolean bBoth = false;

		public String toString() {
			VectorS vs = new VectorS();
			if (color != null) vs.add("color=" + color);
			if (bBoth) vs.add("dir=both");
			if (head != null) vs.add("arrowhead=" + head);
			if (tail != null) vs.add("arrowtail=" + tail);
			// A link may name an id with no Node; dot then makes that node with default
			// attributes.
			return from + " -> " + to + (vs.isEmpty() ? "" : " [" + vs.join(", ") + "]") + ";";
		}
	}

	public VectorX<Node> vNode = new VectorX<Node>(Node.class);
	public VectorX<Link> vLink = new VectorX<Link>(Link.class);
	public VectorX<SubGraph> vSubGraph = new VectorX<SubGraph>(SubGraph.class);

	public Node addNode(int id, String label) {
		Node n = new Node(id, label);
		vNode.add(n);
		return n;
	}

	public Link addLink(int from, int to) {
		Link l = new Link(from, to);
		vLink.add(l);
		return l;
	}

	/** the nodes, links and clusters, one a line */
	protected void printBody(StringBuffer sb) {
		// Clusters come first so their nodes are placed in their boxes before the outer nodes and
		// links name them.
		for (SubGraph sg : vSubGraph) sb.append(sg).append('\n');
		for (Node n : vNode) sb.append(n).append('\n');
		for (Link l : vLink) sb.append(l).append('\n');
	}
}
