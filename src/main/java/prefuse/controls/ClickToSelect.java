package prefuse.controls;

import valreRia.ValreRia;

import java.awt.event.MouseEvent;
import java.util.Iterator;

import prefuse.Visualization;
import prefuse.data.tuple.TupleSet;
import prefuse.util.ui.UILib;
import prefuse.visual.AggregateItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

public class ClickToSelect extends ControlAdapter {
	
	private ValreRia valreRia;
	
	public ClickToSelect( ValreRia valreRia ) {
		super();
		
		//Save reference to the display
		this.valreRia = valreRia;
	}

	/**
	 * Prefuse calls mouseClicked only for clicks that miss every item; clicks on an item go to
	 * itemClicked instead.
	 */
	public void mouseClicked( MouseEvent e ) {
		//If the left button is clicked without shift on an empty area, clear the selection
		if (UILib.isButtonPressed(e, Control.LEFT_MOUSE_BUTTON) && e.getClickCount() == 1 && !e.isShiftDown() ){
			valreRia.deselectAll();
		}
	}
	
	public void itemClicked(VisualItem item, MouseEvent e) {
        //A single left click selects a node, a double left click selects an aggregate's nodes
        if (UILib.isButtonPressed(e, Control.LEFT_MOUSE_BUTTON) && e.getClickCount() == 1) {
            if (item instanceof NodeItem) {
            	Visualization vis = item.getVisualization();
            	TupleSet ts = vis.getFocusGroup("selected");
            	boolean shift = e.isShiftDown();
            	// Display 0 of the visualization must be a ValreRia, or this cast throws
            	// ClassCastException.
            	ValreRia display = (ValreRia)vis.getDisplay( 0 );
            	
            	//Select the node in prefuse and in Cytoscape if it isn't selected already
	            if( !shift ) {
	            	display.deselectAll();
            		ts.setTuple(item);
            	} else { //If shift is pressed then add or remove to the current selection
            		// A node counts as selected if it is in the focus group or flagged
            		// cytoselected. Either way a shift-click removes it and clears both marks.
            		if( !ts.containsTuple(item) && !item.getBoolean("cytoselected")) {
            			ts.addTuple(item);
            		} else {
            			ts.removeTuple(item);
            			item.setBoolean("cytoselected", false);
            			display.deselectSingle(item);
            		}
            	}
            } 
        } else if( UILib.isButtonPressed(e, Control.LEFT_MOUSE_BUTTON) && e.getClickCount() == 2 ) {
        	if (item instanceof AggregateItem) {
        		Visualization vis = item.getVisualization();
            	TupleSet ts = vis.getFocusGroup("selected");
            	
            	boolean shift = e.isShiftDown();
            	AggregateItem aggItem = (AggregateItem)item;
            	
            	//If all of the aggregated items are already selected, switch to de-selecting all of the nodes
            	Iterator itemsIt = aggItem.items();
            	boolean allSelected = true;
            	while( itemsIt.hasNext() ) {
            		VisualItem groupMember = (VisualItem)itemsIt.next();
            		if( groupMember instanceof NodeItem) {
            			if( !ts.containsTuple(groupMember) ){
            				allSelected = false;
            				break;
            			}
            		}
            	}
            	
            	//If there is no shift then start with an empty selection
            	if( !shift ) {
            		// The clear comes after the check, so allSelected describes the selection
            		// before this click. Without shift, a fully selected aggregate ends up with an
            		// empty selection.
            		ts.clear();
            	}
            	
            	itemsIt = aggItem.items();
            	while( itemsIt.hasNext() ) {
            		VisualItem groupMember = (VisualItem)itemsIt.next();
            		if( groupMember instanceof NodeItem) {
            			if( allSelected ) {
            				ts.removeTuple(groupMember);
            			} else {
            				ts.addTuple(groupMember);
            			}
            		}
            	}
            }
        } 
    }
}
