/*
 * Hides edges lighter than a threshold taken from the connection slider. Once the slider is
 * released, it resets every item to visible, unpinned and unhighlighted. It then hides edges whose
 * "size" is below the slider value times 40 and reruns the layout and colour actions. No nodes are
 * hidden here.
 */
package edu.cmu.lti.encore.visualization;

import java.util.Iterator;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import prefuse.Visualization;
import prefuse.data.Graph;
import prefuse.visual.VisualItem;

class slideListener implements ChangeListener{
    Graph g;
    Visualization v;
    
    slideListener(Graph g, Visualization v){
        this.g=g;
        this.v=v;
    }
    
    @Override
    public void stateChanged(ChangeEvent evt) {
        JSlider slider = (JSlider) evt.getSource();
        // Acting only when dragging stops avoids restarting the 3-second layout on every
        // intermediate value.
        if (!slider.getValueIsAdjusting()) {
            int value = slider.getValue();
            VisualItem tmp;
            Iterator<VisualItem> it=v.items("ace2005");
            while(it.hasNext()){
                tmp=it.next();
                tmp.setVisible(true);
                tmp.setFixed(false);
                tmp.setHighlighted(false);
            }

            // Example: value 3 builds "size < 120"; value 0 builds "size < 0".
            it=v.items("ace2005.edges","size < "+value*40);
            while(it.hasNext()){
                tmp=it.next();
                tmp.setVisible(false);
            }
            
            v.run("layout");
            v.run("colour");
            v.repaint();
        }
    }
}
