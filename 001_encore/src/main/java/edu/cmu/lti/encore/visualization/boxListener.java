/*
 * Filters the graph display to the nodes ticked in a column of check boxes, plus their direct
 * neighbours. Each box's index is a node-table row, and update reads each edge's "source" and
 * "target" fields as such row numbers. def ticks the high-degree nodes and clr unticks all of
 * them. Any tick change calls update, which resets visibility, hides whatever is neither selected
 * nor adjacent, and reruns the shared "colour" action.
 */
package edu.cmu.lti.encore.visualization;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.JCheckBox;

import prefuse.Visualization;
import prefuse.data.Graph;
import prefuse.data.Table;
import prefuse.visual.VisualItem;

class boxListener implements ItemListener{
        Graph g;
        Visualization vis;
        JCheckBox[] boxes;
        boxListener(Graph g, Visualization v, JCheckBox[] boxes){
            this.g=g;
            this.vis=v;
            this.boxes=boxes;
        }
        
        /**
         * Ticks exactly the nodes whose "degree" exceeds 500, pairing the nth visual node with
         * boxes[n], so visual items must iterate in row order. Each setSelected that changes a box
         * fires itemStateChanged, so update can run once per changed box.
         */
        public void def(){
            try{
                VisualItem tmp;
                Iterator<VisualItem> it=vis.items("ace2005.nodes");
                int counter=0;
                while(it.hasNext()){
                    tmp=it.next();
                    if((Integer)tmp.get("degree")>500){
                        boxes[counter].setSelected(true);
                    }
                    else boxes[counter].setSelected(false);
                    counter++;
                }
            }
            catch(Exception e){}
        }
        
        /**
         * Each box that was ticked fires update as it is cleared, so the display ends with every
         * node and edge hidden.
         */
        public void clr(){
            try{
                for (int i=0;i<boxes.length;i++){
                    boxes[i].setSelected(false);
                }
            }
            catch(Exception e){}
            
        }
        
        public void update(){
            try {
                VisualItem tmp;
                // Visibility is reset first so that items hidden by an earlier filter or a slider
                // can reappear before the new filter applies.
                Iterator<VisualItem> it=vis.items("ace2005");
                while(it.hasNext()){
                    tmp=it.next();
                    tmp.setVisible(true);
                }

                // 0: hidden, 1: selected, 2: neighbour of a selected node
                int [] fixId = new int[10000];
                Table et = g.getNodeTable(); 

                for (int i=0;i<et.getRowCount();i++){fixId[i]=0;}
                
                for(int i=0;i<et.getRowCount();i++){
                    if (boxes[i].isSelected())fixId[i]=1;
                    else fixId[i]=0;
                }
                
                it=vis.items("ace2005.edges");
                while(it.hasNext()){
                    tmp=it.next();
                    int source=Integer.parseInt(tmp.getSourceTuple().getString("source"));
                    int target=Integer.parseInt(tmp.getSourceTuple().getString("target"));
                    // An edge stays visible only when at least one end is ticked. Example: with
                    // node 0 ticked, edge 0–3 stays and marks node 3 as 2, while edge 3–5 is
                    // hidden and node 5 stays at 0.
                    if (fixId[Integer.parseInt(tmp.getSourceTuple().getString("source"))]!=1 && fixId[Integer.parseInt(tmp.getSourceTuple().getString("target"))]!=1)tmp.setVisible(false);
                    if  (fixId[source]==0 && fixId[target]==1)fixId[source]=2;
                    if (fixId[source]==1 && fixId[target]==0)fixId[target]=2;
                }
                
                it=vis.items("ace2005.nodes");
                while(it.hasNext()){
                    tmp=it.next();
                    // Nodes marked 1 or 2 stay visible; getRow must equal the box index used above
                    // for this test to match.
                    if (fixId[tmp.getRow()]<1)tmp.setVisible(false);
                }
                
                vis.repaint();
                vis.run("colour");
            }
                catch(Exception e){}
            }

            @Override
            public void itemStateChanged(ItemEvent evt) {
                update();
            }
        }
