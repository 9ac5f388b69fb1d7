/*
 * Loads the entity graph from res/graph/entities.xml into a prefuse Visualization and calls the
 * check-box, button and slider listeners directly, without a window. Each test then checks which
 * nodes and edges remain visible. @Before gives every test a fresh graph and visualization, plus a
 * "colour" action whose only step counts down a latch. When a test awaits that latch, it checks
 * that the listeners ran "colour" after changing visibility.
 */
package edu.cmu.lti.encore.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;

import org.junit.Before;
import org.junit.Test;

import prefuse.Visualization;
import prefuse.action.Action;
import prefuse.action.ActionList;
import prefuse.data.Graph;
import prefuse.data.io.GraphMLReader;
import prefuse.visual.VisualItem;

/** The viewer's graph and listeners as Visualizer.main joins them, without the window. */
public class VisualizerTest {
	Graph g;
	Visualization vis;
	CountDownLatch colour;

	@Before
	public void load() throws Exception {
		// Headless mode lets the Swing boxes, buttons and sliders below be built without a
		// display.
		System.setProperty("java.awt.headless", "true");
		g = new GraphMLReader().readGraph("res/graph/entities.xml");
		vis = new Visualization();
		// The group name yields the item groups "ace2005.nodes" and "ace2005.edges" that the
		// helpers below iterate.
		vis.add("ace2005", g);
		// The count of one is released by the first run of the colour action, and later runs
		// change nothing.
		colour = new CountDownLatch(1);
		ActionList list = new ActionList();
		list.add(new Action() {
			public void run(double frac) {
				colour.countDown();
			}
		});
		vis.putAction("colour", list);
	}

	/**
	 * A TreeSet sorts the names, so its toString can be compared with a fixed string.
	 */
	TreeSet<String> visibleNodes() {
		TreeSet<String> names = new TreeSet<String>();
		for (Iterator<?> it = vis.items("ace2005.nodes"); it.hasNext();) {
			VisualItem item = (VisualItem) it.next();
			if (item.isVisible()) names.add(item.getString("name"));
		}
		return names;
	}

	int visibleEdges() {
		int n = 0;
		for (Iterator<?> it = vis.items("ace2005.edges"); it.hasNext();) if (((VisualItem) it.next()).isVisible()) n++;
		return n;
	}

	@Test
	public void theBoxesShowTheSelectedEntitiesAndTheirNeighbours() throws Exception {
		// One box for each node, and the listener is given the same array it is registered on, so
		// the tests can select boxes by index.
		JCheckBox[] boxes = new JCheckBox[g.getNodeCount()];
		for (int i = 0; i < boxes.length; i++) boxes[i] = new JCheckBox();
		boxListener b = new boxListener(g, vis, boxes);
		for (JCheckBox box : boxes) box.addItemListener(b);
		// A bare ActionEvent whose source is a button labelled "Default"; the label is the only
		// thing that differs from the "Clear All" call below.
		new ButtonListener(b).actionPerformed(new java.awt.event.ActionEvent(new javax.swing.JButton("Default"), 0, ""));
		// Default: degree > 500, Obama, Merkel and Microsoft, with their neighbours
		assertTrue(boxes[0].isSelected() && boxes[1].isSelected() && boxes[4].isSelected() && !boxes[2].isSelected());
		assertEquals(8, visibleNodes().size());
		new ButtonListener(b).actionPerformed(new java.awt.event.ActionEvent(new javax.swing.JButton("Clear All"), 0, ""));
		// Selecting the box fires the item listener synchronously, so visibility is already
		// updated at the next line.
		boxes[5].setSelected(true);
		assertEquals("[Google, Microsoft]", visibleNodes().toString());
		assertEquals(1, visibleEdges());
		// Waits at most five seconds instead of hanging if the colour action never runs.
		assertTrue(colour.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void theSlidersHideWeakConnectionsAndEarlyEntities() throws Exception {
		JSlider conn = new JSlider(0, 10, 5);
		// The listener reads the slider from the event's source, so a detached slider at 5 of 0 to
		// 10 is enough; four of the eight edge sizes reach the threshold.
		new slideListener(g, vis).stateChanged(new ChangeEvent(conn));
		assertEquals(4, visibleEdges()); // size >= 200 of 420 300 160 240 380 60 100 40
		assertTrue(colour.await(5, TimeUnit.SECONDS));

		JSlider time = new JSlider(0, 10, 10);
		// With the time slider at its maximum of 10, only three nodes stay visible and none of
		// their edges.
		new timeslideListener(g, vis).stateChanged(new ChangeEvent(time));
		assertEquals("[Bill Gates, Google, Washington]", visibleNodes().toString());
		assertEquals(0, visibleEdges());
	}
}
