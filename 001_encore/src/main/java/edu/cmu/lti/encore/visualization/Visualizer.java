/*
 * Loads a GraphML graph from the first argument, shows it in a prefuse force-directed display, and
 * builds the side controls that filter it. main registers named action lists ("colour", "font",
 * "layout", "layout2"). The search listener, the focus listener and the listener classes later run
 * these by name, so the names are shared between them. The graph and Visualization are handed to
 * the time slider, connection slider and check-box listeners. Each of those changes item
 * visibility and reruns actions. Clicking a node focuses it, pins it and refreshes the profile
 * panel, with the second argument passed along as a directory.
 */
package edu.cmu.lti.encore.visualization;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.geom.Rectangle2D;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.assignment.DataColorAction;
import prefuse.action.assignment.DataSizeAction;
import prefuse.action.assignment.FontAction;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.controls.DragControl;
import prefuse.controls.FocusControl;
import prefuse.controls.NeighborHighlightControl;
import prefuse.controls.PanControl;
import prefuse.controls.WheelZoomControl;
import prefuse.controls.ZoomControl;
import prefuse.controls.ZoomToFitControl;
import prefuse.data.Graph;
import prefuse.data.Table;
import prefuse.data.Tuple;
import prefuse.data.event.TupleSetListener;
import prefuse.data.io.GraphMLReader;
import prefuse.data.query.SearchQueryBinding;
import prefuse.data.search.PrefixSearchTupleSet;
import prefuse.data.search.SearchTupleSet;
import prefuse.data.tuple.TupleSet;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.util.FontLib;
import prefuse.util.force.DragForce;
import prefuse.util.force.ForceSimulator;
import prefuse.util.force.NBodyForce;
import prefuse.util.force.SpringForce;
import prefuse.util.ui.JSearchPanel;
import prefuse.visual.VisualItem;

public class Visualizer {

	/**
	 * 0:data xml file; 1:output dir
	 */
	public static void main(String argv[]) throws Exception{
		// Both arguments are required: the graph path is read right away, and the directory is
		// passed to the profile update on every focus change.
		if (argv.length<2){
			System.out.println("Please enter the input folder and name of output file");
			System.exit(0);
		}
		try{
			String xmlFile=argv[0];
			String dirPath=argv[1];
			Graph graph = new GraphMLReader().readGraph(xmlFile);
		
			Visualization vis = new Visualization();
			// Every listener in this package looks items up by this group name, so it must stay
			// the same everywhere.
			vis.add("ace2005",graph);
		
			LabelRenderer nameLabel = new LabelRenderer("name");
			nameLabel.setRoundedCorner(8,8);
			EdgeRenderer edgeSize = new EdgeRenderer();
			// Nodes are drawn as rounded labels showing their "name" field, and edges use the
			// default edge renderer.
			vis.setRendererFactory(new DefaultRendererFactory(nameLabel,edgeSize));

			// nodes and edges are accessible as "ace2005.nodes" and "ace2005.edges"
		
			// search results are kept in their own focus group
			SearchTupleSet search = new PrefixSearchTupleSet();
			vis.addFocusGroup(Visualization.SEARCH_ITEMS, search);
			// Any change in the search matches restyles text colour and fonts so that matching
			// nodes turn bold, without restarting the force layout.
			search.addTupleSetListener(new TupleSetListener() {
				@Override
				public void tupleSetChanged(TupleSet ts, Tuple[] add, Tuple[] rem) {
					vis.repaint();
					vis.run("layout2");
					vis.run("font");
				}
			});
	
			int[] palette = new int[] {
				ColorLib.rgb(255,190,190),
				ColorLib.rgb(190,190,255),
				ColorLib.rgb(190,100,190),
				ColorLib.rgb(100,190,190)
			};
		
			// The four palette entries are assigned to the distinct "category" values of the
			// nodes.
			DataColorAction fill1 = new DataColorAction("ace2005.nodes", "category", 0, VisualItem.FILLCOLOR, palette);
			// fill2 and text apply the same grey text rule; fill2 goes into the layout lists and
			// text into "colour".
			ColorAction fill2 = new ColorAction("ace2005.nodes",VisualItem.TEXTCOLOR, ColorLib.gray(100));
			ColorAction text = new ColorAction("ace2005.nodes",VisualItem.TEXTCOLOR, ColorLib.gray(100));
			ColorAction edges = new ColorAction("ace2005.edges",VisualItem.STROKECOLOR, ColorLib.gray(200));

			// Edge width follows each edge's numeric "size" field, the same field the connection
			// slider filters on.
			DataSizeAction edges1 = new DataSizeAction("ace2005.edges","size");
			ActionList colour = new ActionList();
			FontAction font = new FontAction("ace2005.nodes",FontLib.getFont("Arial",Font.PLAIN,12));
			// The predicate matches nodes in the search focus group registered above, so search
			// hits are drawn in bold 13-point while other nodes stay plain 12-point.
			font.add("ingroup('_search_')", FontLib.getFont("Arial",Font.BOLD,13));
			// bundle the color actions
			fill1.add(VisualItem.FIXED, ColorLib.rgb(255,100,100));
			// These rules are checked before the category colour: pinned nodes, which the focus
			// listener produces, show red, and nodes lit by the neighbour-highlight control show a
			// pinker red.
			fill1.add(VisualItem.HIGHLIGHT, ColorLib.rgb(255,100,125));
			colour.add(fill1);
			colour.add(text);
			colour.add(edges);
			colour.add(edges1);
			colour.add(font);
			colour.add(new RepaintAction());
			// "colour" is the full restyle pass that listeners rerun after changing visibility; it
			// ends with a repaint so the changes appear.
			vis.putAction("colour", colour);
		
			ActionList fonts = new ActionList();
			fonts.add(font);
			// "font" re-evaluates only the font rule; the search listener runs it when matches
			// change.
			vis.putAction("font",fonts);
			// create a new ActionList with an animation duration of 3 seconds
			ActionList layout = new ActionList(3000);

			// With no duration, layout2 runs once and only reapplies text colour and repaints, so
			// search changes do not restart the force simulation.
			ActionList layout2 = new ActionList();
 
			// have the ForceDirectedLayout update the "ace2005" visualization group
			ForceSimulator fsim = new ForceSimulator();
			fsim.addForce(new NBodyForce());
			// The n-body force repels nodes, this spring pulls linked nodes weakly toward a rest
			// length of 200 units, and the drag force damps their motion.
			fsim.addForce(new SpringForce(.00008f,200f));
			fsim.addForce(new DragForce());
	
        	// The true flag keeps nodes inside the layout bounds set below.
        	ForceDirectedLayout fl = new ForceDirectedLayout("ace2005",fsim,true);
        
			// The 600-by-600 square is centred on the origin.
			Rectangle2D bounds = new Rectangle2D.Double(-300,-300,600,600);
			fl.setLayoutBounds(bounds );
			layout.add(fl);
			layout.add(fill2);
			layout.add(new RepaintAction());
		
			layout2.add(fill2);
			layout2.add(new RepaintAction());
		
			vis.putAction("layout", layout);
			vis.putAction("layout2", layout2);
		
			// The binding matches the typed prefix against node "name" values and puts the hits
			// into the search group, which fires the search listener.
			SearchQueryBinding sq = new SearchQueryBinding((Table)vis.getGroup("ace2005.nodes"),"name",((SearchTupleSet)vis.getGroup(Visualization.SEARCH_ITEMS)));
			JSearchPanel searchPanel = sq.createSearchPanel();
	
			// streamlined search box styling
			searchPanel.setShowResultCount(true);
			searchPanel.setMaximumSize(new Dimension(400, 20));
			searchPanel.setFont(FontLib.getFont("Arial", Font.PLAIN, 12));
		
			// initialize the display
			final Display display = new Display(vis);
			display.setSize(600,600);
			// Panning by (300, 300) moves the origin to the middle of the 600-by-600 display, so
			// the centred layout bounds fill the view.
			display.pan(300, 300);
			display.setForeground(Color.GRAY);
			display.setBackground(Color.WHITE);
	
			// A single click focuses a node, which fires the focus listener registered at the end
			// of main.
			display.addControlListener(new FocusControl(1));
			display.addControlListener(new DragControl());
			display.addControlListener(new PanControl());
			display.addControlListener(new ZoomControl());
		
			display.addControlListener(new WheelZoomControl());
			display.addControlListener(new ZoomToFitControl());
		
			// Hovering a node highlights it and its neighbours, which the HIGHLIGHT colour rule
			// picks up.
			NeighborHighlightControl nhc = new NeighborHighlightControl();
			display.addControlListener(nhc);
			// create a new window to hold the visualization
		
			JFrame frame = new JFrame("ENCORE Visualizer");
		
			JPanel split =new JPanel(new BorderLayout());
		
			final Profile profile = new Profile();
			JPanel ctrl = new JPanel(new BorderLayout());
		
			// initProfile runs before its pt component is placed; the focus listener later removes
			// that same component and adds it back.
			profile.initProfile();
			final JPanel basic=new JPanel(new BorderLayout());
			basic.add(profile.pt, BorderLayout.CENTER);
			JPanel t1=new JPanel(new GridLayout(4,1,0,0));
		
			// The time slider spans 0 to 10 and starts at 1, with labels only at 0, 5 and 10;
			// timeslideListener turns its value into a node time threshold.
			JSlider timeslider=new JSlider(0,10,1);
			timeslider.setPaintTicks(true);
			timeslider.setMajorTickSpacing(5);
			timeslider.setMinorTickSpacing(1);
			Dictionary<Integer, JLabel> timeDt=new Hashtable<>();
			timeDt.put(0, new JLabel("1996"));
			timeDt.put(5, new JLabel("2001"));
			timeDt.put(10, new JLabel("2006"));
			timeslider.setLabelTable(timeDt);
			timeslider.setPaintLabels(true);
			timeslider.addChangeListener(new timeslideListener(graph, vis));
		
			// Same 0 to 10 range; slideListener hides edges whose size falls below value times 40.
			JSlider connslider=new JSlider(0,10,1);
			connslider.addChangeListener(new slideListener(graph, vis));
		
			// The node table's row count sizes the box array and the panel, and row i labels box
			// i.
			Table et=graph.getNodeTable();
		
			t1.add(new JLabel("Time"));
			t1.add(timeslider);
			t1.add(new JLabel("Connections"));
			t1.add(connslider);
			basic.add(t1, BorderLayout.SOUTH);
			basic.setBorder(BorderFactory.createTitledBorder("Basic View"));
		
			final JPanel adv=new JPanel(new GridLayout(0,1));
		
			adv.setBorder(BorderFactory.createTitledBorder("Advanced Discovery"));
			// Each check box gets 25 pixels of height, so the panel grows with the node count and
			// the scroll pane around it scrolls.
			adv.setPreferredSize(new Dimension(200, et.getRowCount()*25));
		
			JButton stB=new JButton("Default");
			stB.setEnabled(true);
		
			JButton disB=new JButton("Clear All");
			disB.setEnabled(true);
		
			JTextArea tReadme=new JTextArea("\"Select\" entities of interests\nand \"Discover\" their possible inter-connections.");
		
			tReadme.setPreferredSize(new Dimension(180, 80));
			// The readme area takes the button's background colour so it blends into the panel.
			Color grey=stB.getBackground();
			tReadme.setBackground(grey);
			tReadme.setLineWrap(true);
		
			JPanel btnP=new JPanel(new GridLayout(1,2));
			btnP.add(stB);btnP.add(disB);
			adv.add(btnP);
		
			// There is one box per node-table row, indexed by row number; boxListener matches that
			// index against node rows and edge endpoint values.
			JCheckBox[] boxes=new JCheckBox[et.getRowCount()];
			boxListener bListen=new boxListener(graph, vis, boxes);
			// Both buttons wrap the same boxListener, so they act on the same array of boxes.
			stB.addActionListener(new ButtonListener(bListen));
			disB.addActionListener(new ButtonListener(bListen));
		
			for(int i=0;i<et.getRowCount();i++){
				boxes[i]=new JCheckBox();

				// Each box is labelled with its node's "name", and any change to it reruns
				// boxListener.update.
				boxes[i].setText(et.get(i, "name").toString());
				boxes[i].addItemListener(bListen);
				adv.add(boxes[i]);
			}

			// def must run after the loop fills the array, because it writes into boxes by index;
			// every box it changes fires update, so the display starts filtered to the default
			// selection.
			bListen.def();
		
			ctrl.add(basic, BorderLayout.NORTH);
		
			ctrl.add(new JScrollPane(adv), BorderLayout.CENTER);
			ctrl.setPreferredSize(new Dimension(250, 600));
		
			split.add(display, BorderLayout.CENTER);
			split.add(ctrl, BorderLayout.EAST);
			split.add(searchPanel, BorderLayout.SOUTH);

		
			frame.add(split);
		
			frame.pack();           // layout components in window
			frame.setVisible(true); // show the window
        
			// run the initial layout
			vis.run("layout");
			// colour runs right after the 3-second layout starts, so nodes are coloured while they
			// move.
			vis.run("colour");
		
			// pin focused nodes and show their profile
			TupleSet focusGroup = vis.getGroup(Visualization.FOCUS_ITEMS); 

			// Pinning follows focus: nodes leaving the focus group are unpinned and new ones
			// pinned, so the FIXED colour rule marks the current focus.
			focusGroup.addTupleSetListener(new TupleSetListener() { 

				public void tupleSetChanged(TupleSet ts, Tuple[] add, Tuple[] rem) { 
					try{
						// Unpinned nodes are free to be moved by the force layout again.
						for (int i=0; i<rem.length; ++i) ((VisualItem)rem[i]).setFixed(false);
						for (int i=0; i<add.length; ++i) { 
							((VisualItem)add[i]).setFixed(false); 
							((VisualItem)add[i]).setFixed(true); 
						}       
						// When a change empties the group, the first removed node is put back so
						// that one node stays focused, but it is left unpinned.
						if (ts.getTupleCount() == 0) { 
							ts.addTuple(rem[0]); 
							((VisualItem)rem[0]).setFixed(false); 
						}
						// With no node newly focused (the one put back above, whose own call showed
						// its profile, or one removed from several) the profile stays as it is.
						if (add.length == 0) {
							vis.run("colour");
							return;
						}
						// The profile component is taken out, updated from the first added node,
						// and re-added at EAST (it starts at CENTER); revalidate then lays out the
						// panel again.
						basic.remove(profile.pt);
						profile.updateProfile((VisualItem)add[0], graph, dirPath);
						basic.add(profile.pt, BorderLayout.EAST);
						basic.repaint();
						basic.revalidate();


						vis.repaint();
						// The repaint and colour run make the new pin show in the FIXED colour.
						vis.run("colour");
					}
					catch(Exception e){}
				}
			});
		}
		catch (Exception e){
            // A failure while building the view is reported and then rethrown out of main.
            System.err.println( "Error loading graph. Exiting visualization..." );
            throw e;
		}
    }
}
