/*
 * Lets the user drag nodes with the left mouse button, moving every node in the "selected" focus
 * group together and rebuilding edge bundles, aggregates and label positions once the drag ends. A
 * press records the pointer's absolute position and pins the start and end positions of the
 * draggable items. Each drag event moves the selected nodes by the pointer's movement since the
 * previous event. A release runs the costly rebuild only if a drag happened since the press.
 */
package prefuse.controls;

import valreRia.ValreRia;
import valreRia.EdgeBundler;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.data.tuple.TupleSet;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

/**
 *  <p>Interactive control for dragging the selected nodes and updating the edge bundles afterwards</p>
 */
public class GridDragger extends ControlAdapter{
	
	/**
	 * down holds the absolute point of the press or of the last drag event; temp is reused for the
	 * current event's point.
	 */
	protected Point2D down = new Point2D.Double();
	protected Point2D temp = new Point2D.Double();
	/**
	 * Reset at each press and set by any drag event; release checks it so that a click without
	 * movement skips the rebuild.
	 */
	protected boolean dragged;
	protected boolean resetItem;
	
	private Visualization m_vis;
	
	private TupleSet draggableItems;
	
	private EdgeBundler edgeBundler;
	
	public GridDragger( Visualization vis, TupleSet draggableItems, EdgeBundler edgeBundler){
		m_vis = vis;
		this.draggableItems = draggableItems;
		this.edgeBundler = edgeBundler;
	}

	@Override
	public void itemEntered(VisualItem item, MouseEvent e) {
		if( item instanceof NodeItem ) {
			Display d = (Display)e.getSource();
            d.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            
		}
	}
	
	@Override
    public void itemExited(VisualItem item, MouseEvent e) {
		if( item instanceof NodeItem ) {
			Display d = (Display)e.getSource();
            d.setCursor(Cursor.getDefaultCursor());
		}
    }
	
	@Override
	public void itemPressed(VisualItem item, MouseEvent e) {
		if( item instanceof NodeItem ) {
			if( !SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
            dragged = false;
            Display d = (Display)e.getComponent();
            // The press point is converted to absolute coordinates, so drag deltas stay in layout
            // units under any zoom or pan.
            d.getAbsoluteCoordinate(e.getPoint(), down);
            
            // Start, end and current positions are made equal for each draggable item before any
            // movement.
            Iterator it = draggableItems.tuples();
            while( it.hasNext() ) {
            	VisualItem vi = (VisualItem) it.next();
            	vi.setStartX(vi.getX());
                vi.setEndX(vi.getX());
                
                vi.setStartY(vi.getY());
                vi.setEndY(vi.getY());
            }
		}
	}
	
	@Override
	public void itemReleased(VisualItem item, MouseEvent e) {
		if( item instanceof NodeItem ) {
			if( !SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
            // Edge bundles are recomputed first, then "aggLayout" is run, then the label centres
            // are set.
            if (dragged) {
            	
            	//Recalculate the edge bundles
				edgeBundler.recomputeLocations();
				
				//Recreate the aggregates
				m_vis.run("aggLayout");
				
				// Throws ClassCastException unless display 0 is a ValreRia.
				ValreRia display = (ValreRia) m_vis.getDisplay( 0 );
        		
        		//Set the centers of labels
        		display.labelLayout.setLabelPosition();
            }
		}
	}
	
	@Override
	public void itemDragged(VisualItem item, MouseEvent e) {
	
        if(item instanceof NodeItem ) {
            if( !SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
            
            // Dragging an unselected node selects it first (replacing the selection unless shift
            // is held), so it moves along with the group.
            TupleSet selectedItems = m_vis.getFocusGroup("selected");
            
            //If the item isn't in the selected group then add or set it
            if( !selectedItems.containsTuple(item) ) {
            	boolean shift = e.isShiftDown();
            	
	            //Add or set only the dragged item
	            if( !shift ) {
	        		selectedItems.setTuple(item);
	        		
	        	//If shift is pressed then add the new item to the current selection
	        	} else {
	        		selectedItems.addTuple(item);
	        	}
            }
            
            //Drag the selected item's to their new location
            dragged = true;
            Display d = (Display)e.getComponent();
            d.getAbsoluteCoordinate(e.getPoint(), temp);
            // For example, down (10,20) and temp (15,18) give dx=5, dy=-2, moving a node at
            // (100,100) to (105,98).
            double dx = temp.getX()-down.getX();
            double dy = temp.getY()-down.getY();

            Iterator selectedIt = selectedItems.tuples();
            while( selectedIt.hasNext() ) {

	            VisualItem vi = (VisualItem) selectedIt.next();
	            
	            // Tuples in the selected group that are not nodes are not moved.
	            if( vi instanceof NodeItem ) {
	            	NodeItem nodeItem = (NodeItem)vi;
	            
		            double x = nodeItem.getX();
		            double y = nodeItem.getY();
		            nodeItem.setStartX(x);
		            nodeItem.setStartY(y);
		            nodeItem.setX(x+dx);
		            nodeItem.setY(y+dy);
		            nodeItem.setEndX(x+dx);
		            nodeItem.setEndY(y+dy);
	            	
	            }
	            
	            //Set the centers of the labels
        		ValreRia display = (ValreRia) m_vis.getDisplay( 0 );
        		display.labelLayout.setLabelPosition();
        		
	            m_vis.repaint();
            }
            // The delta is incremental: the next drag event measures from this point, not from the
            // original press.
            down.setLocation(temp);
            
        } 
    }
}
