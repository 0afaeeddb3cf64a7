/*
 * Copies the current Cytoscape visual style onto the prefuse items of one visualization. Each node
 * gets its colors, border stroke, label, font, size, shape and label color. Each edge gets its
 * color and line type. The background is set on the first display, and the selection colors go to
 * the ColorManager. The "aggLayout" and "color" actions then rerun so the new values are drawn.
 * The same work runs when the class executes as an action, when the mapping manager reports a
 * change, and when the VizMapUI window loses focus.
 */
package valreRia;

import cytoscape.CyNetwork;
import cytoscape.Cytoscape;
import cytoscape.visual.EdgeAppearance;
import cytoscape.visual.EdgeAppearanceCalculator;
import cytoscape.visual.GlobalAppearance;
import cytoscape.visual.GlobalAppearanceCalculator;
import cytoscape.visual.LineType;
import cytoscape.visual.NodeAppearance;
import cytoscape.visual.NodeAppearanceCalculator;
import cytoscape.visual.VisualStyle;

import giny.model.Edge;
import giny.model.Node;

import java.awt.BasicStroke;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.Action;
import prefuse.render.ExtendedShapeRenderer;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;

public class CytoscapeVisualMapper extends Action implements ChangeListener, WindowFocusListener {

	/**
	 * Byte codes compared with the shape value that the node appearance returns. Only some of them
	 * have a branch in applyVisualStyle.
	 */
	public static final byte RECT = 0;
	public static final byte ROUND_RECT = 1;
	public static final byte RECT_3D = 2;
	public static final byte TRAPEZOID = 3;
	public static final byte TRAPEZOID_2 = 4;
	public static final byte TRIANGLE = 5;
	public static final byte PARALLELOGRAM = 6;
	public static final byte DIAMOND = 7;
	public static final byte ELLIPSE = 8;
	public static final byte HEXAGON = 9;
	public static final byte OCTAGON = 10;
	
	private Visualization vis;
	private CyNetwork cyNetwork;
	private ColorManager colorManager;

	public CytoscapeVisualMapper(Visualization vis, CyNetwork cyNetwork, ColorManager colorManager){
		this.vis=vis;
		this.cyNetwork=cyNetwork;
		this.colorManager=colorManager;
		// Registering on both the VizMapUI window and the mapping manager means edits reach this
		// visualization either through a change event or when the editor window is left.
		Cytoscape.getDesktop().getVizMapUI().addWindowFocusListener(this);
		Cytoscape.getVisualMappingManager().addChangeListener(this);
	}
	
	public void applyVisualStyle(){
		
			VisualStyle visualStyle = Cytoscape.getVisualMappingManager().getVisualStyle();
			NodeAppearanceCalculator nac = visualStyle.getNodeAppearanceCalculator();
		
			// Read node visual properties
			Iterator nodesIt = vis.getVisualGroup("graph.nodes").tuples();
			while (nodesIt.hasNext()){
				NodeItem nodeItem = (NodeItem)nodesIt.next();
				// "cytoscapeID" holds the index used to find the matching node in cyNetwork. Each
				// item must carry a valid index for the appearance lookup.
				int cytoIndex=nodeItem.getInt("cytoscapeID");
				Node cytoNode=cyNetwork.getNode(cytoIndex);
				
				NodeAppearance na = nac.calculateNodeAppearance(cytoNode, cyNetwork);
			
				nodeItem.set("fillColor", na.getFillColor());
				nodeItem.set("borderColor", na.getBorderColor());
			
				LineType lineType = na.getBorderLineType();
				// The cast requires the line type's stroke to be a BasicStroke.
				nodeItem.setStroke(((BasicStroke)lineType.getStroke()));
				nodeItem.setString("label", na.getLabel());
				nodeItem.set("baseFont", na.getFont());// Use a "baseFont", which is used to fit within the node size
			
				// A Cytoscape width of 30 becomes prefuse size 1.0, and a width of 60 becomes 2.0.
				nodeItem.setSize(na.getWidth() / 30.0); // Set node size
			
				byte shape = na.getShape();	
				switch (shape){
					case RECT: nodeItem.setShape(Constants.SHAPE_RECTANGLE); break;
					case ROUND_RECT: nodeItem.setShape(ExtendedShapeRenderer.SHAPE_ROUND_RECTANGLE); break;
					case TRIANGLE: nodeItem.setShape(Constants.SHAPE_TRIANGLE_UP); break;
					case PARALLELOGRAM: nodeItem.setShape(ExtendedShapeRenderer.SHAPE_PARALLELOGRAM); break;
					case DIAMOND: nodeItem.setShape(Constants.SHAPE_DIAMOND); break;
					case ELLIPSE: nodeItem.setShape(Constants.SHAPE_ELLIPSE); break;
					case HEXAGON: nodeItem.setShape(Constants.SHAPE_HEXAGON); break;
					case OCTAGON: nodeItem.setShape(ExtendedShapeRenderer.SHAPE_OCTAGON); break;
					// RECT_3D, TRAPEZOID and TRAPEZOID_2 reach this branch. The item keeps
					// whatever shape it had before, and only a message is printed.
					default: System.out.println("Don't know how to handle node shape of "+shape);
				}
				
				
				nodeItem.set("textColor", na.getLabelColor());
			}
			
			// Read edge visual properties
			EdgeAppearanceCalculator eac = visualStyle.getEdgeAppearanceCalculator();
			
			Iterator edgesIt = vis.getVisualGroup("graph.edges").tuples();
			while (edgesIt.hasNext()){
				EdgeItem edgeItem = (EdgeItem)edgesIt.next();
				int cytoIndex=edgeItem.getInt("cytoscapeID");
				Edge cytoEdge=cyNetwork.getEdge(cytoIndex);
				EdgeAppearance ea = eac.calculateEdgeAppearance(cytoEdge, cyNetwork);
			
				edgeItem.set("fillColor", ea.getColor());
				edgeItem.set("lineType", ea.getLineType());
			}
			
			// Read background color
			GlobalAppearanceCalculator gac=visualStyle.getGlobalAppearanceCalculator();
			GlobalAppearance ga=gac.calculateGlobalAppearance(cyNetwork);
			// Only the first display of the visualization receives the background color.
			Display display = vis.getDisplay(0);
			display.setBackground(ga.getBackgroundColor());
			colorManager.setCytoNodeSelected(ga.getNodeSelectionColor());
			colorManager.setCytoEdgeSelected(ga.getEdgeSelectionColor());

			// Apply visual layout
			vis.run("aggLayout");
			vis.run("color");
	}
	
	public void stateChanged(ChangeEvent e){
		applyVisualStyle();
	}
	
	// Implement Action
	public void run(double frac){
		// Ignores frac and redoes the whole mapping each time the action runs.
		applyVisualStyle();
	}

	
	// Reapply the visual style when the VizMapUI window loses focus
	public void windowGainedFocus(WindowEvent event){}
	/**
	 * Gaining focus does nothing. The style is reapplied only when focus leaves the editor window.
	 */
	public void windowLostFocus(WindowEvent event){
		applyVisualStyle();
	}
	
	
}
