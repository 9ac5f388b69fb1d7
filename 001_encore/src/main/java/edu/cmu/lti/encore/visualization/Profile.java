package edu.cmu.lti.encore.visualization;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import javax.swing.JTextArea;

import prefuse.data.Edge;
import prefuse.data.Graph;
import prefuse.data.Node;
import prefuse.visual.VisualItem;

/**
 * The Basic View's profile of the focused entity: its name, category, degree and time, its
 * connections with their sizes, and the text of the file named after it in the profile folder.
 */
class Profile {
	JTextArea pt;

	void initProfile() {
		pt = new JTextArea("Click an entity to see its profile.", 12, 20);
		pt.setEditable(false);
		pt.setLineWrap(true);
		pt.setWrapStyleWord(true);
	}

	void updateProfile(VisualItem item, Graph g, String folder) throws Exception {
		// The item's row is taken as a node row of g, so the item must come from a view of g's
		// nodes.
		Node n = g.getNode(item.getRow());
		StringBuilder sb = new StringBuilder(n.getString("name")).append('\n');
		// A missing value prints as "null".
		sb.append("category: ").append(n.get("category")).append('\n');
		sb.append("degree: ").append(n.get("degree")).append('\n');
		sb.append("time: ").append(n.get("time")).append('\n');
		sb.append("connections:\n");
		for (Iterator<?> it = n.edges(); it.hasNext();) {
			Edge e = (Edge) it.next();
			// Each connection is the node at the other end of the edge, with the edge's size.
			sb.append("  ").append(e.getAdjacentNode(n).getString("name")).append(" (")
				.append(e.get("size")).append(")\n");
		}
		File f = new File(folder, n.getString("name") + ".txt");
		// The profile file is optional. Its bytes are decoded with the platform's default charset.
		if (f.exists()) sb.append('\n').append(new String(Files.readAllBytes(f.toPath())));
		pt.setText(sb.toString());
	}
}
