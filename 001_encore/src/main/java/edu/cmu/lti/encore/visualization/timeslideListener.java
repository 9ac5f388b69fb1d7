/*
 * Hides nodes whose "time" field is below a threshold derived from the time slider, together with
 * every edge that touches a hidden node. After the slider is released, it clears visibility,
 * pinning and highlight on all items. It then applies the filter and reruns the layout and colour
 * actions so the remaining nodes resettle.
 */
package edu.cmu.lti.encore.visualization;

import java.util.Iterator;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import prefuse.Visualization;
import prefuse.data.Graph;
import prefuse.visual.VisualItem;

class timeslideListener implements ChangeListener{
    Graph g;
    Visualization v;
    
    timeslideListener(Graph g, Visualization v){
        this.g=g;
        this.v=v;
    }
    
    @Override
    public void stateChanged(ChangeEvent evt) {
        VisualItem tmp;
        JSlider slider = (JSlider) evt.getSource();
        // Acting only when dragging stops avoids restarting the 3-second layout on every
        // intermediate value.
        if (!slider.getValueIsAdjusting()) {
            int value = slider.getValue();
            Iterator<VisualItem> it=v.items("ace2005");
            while(it.hasNext()){
                tmp=it.next();
                tmp.setVisible(true);
                tmp.setFixed(false);
                tmp.setHighlighted(false);
            }

            // hide nodes whose time lies before the slider's threshold
            it=v.items("ace2005.nodes","time < "+(960000+(value*400/1200)*10000+(value*400%1200)));
            // Hidden rows are marked by getRow, so the node table must have fewer than 10000 rows.
            int [] clearId = new int[10000];
            while(it.hasNext()){
                tmp=it.next();
                tmp.setVisible(false);
                clearId[tmp.getRow()]=1;
            }
            
            it=v.items("ace2005.edges");
            while(it.hasNext()){
                tmp=it.next();
                // An edge is hidden when either endpoint row, parsed from its "source" and
                // "target" fields, was hidden above.
                if (clearId[Integer.parseInt(tmp.getSourceTuple().getString("source"))]==1 || clearId[Integer.parseInt(tmp.getSourceTuple().getString("target"))]==1)
                    tmp.setVisible(false);
            }
            
            v.run("layout");
            v.run("colour");
            v.repaint();
        }
    }
}
