/*
 * Builds the prefuse actions that color and stroke the graph's nodes, edges and node labels from
 * per-item columns ("fillColor", "borderColor", "textColor", "lineType", "edgeLength") and state
 * flags. createColorRules puts node fill, node border, edge stroke and edge fade color, the label
 * layout and a repaint into one ActionList named "color", and keeps the Visualization so label
 * backgrounds can read the display color. Each getColor checks highlight states in a fixed
 * priority before falling back to the item's own color. The shared pathColoring flag decides
 * whether items off the pathway are faded to near gray. The selection colors can be swapped at any
 * time through the two setters.
 */
package valreRia;

import cytoscape.visual.LineType;

import java.awt.BasicStroke;
import java.awt.Color;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.assignment.StrokeAction;
import prefuse.data.Table;
import prefuse.data.column.ColumnMetadata;
import prefuse.util.ColorLib;
import prefuse.util.StrokeLib;
import prefuse.visual.DecoratorItem;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

/**
 * @file ColorManager.java
 */
public class ColorManager {    

    // custom highlight colors
    private static final int Highlight1 = ColorLib.hsb(0.0f, 0.9f, 0.8f);
    /**
     * Each inverse uses saturation 0 and brightness 1, which is white, so text on any highlight
     * background is white.
     */
    private static final int Highlight1Inverse = ColorLib.hsb(0.0f, 0.0f, 1.0f);
	private static final int Highlight2 = ColorLib.hsb(0.3f, 0.9f, 0.8f);
	private static final int Highlight2Inverse = ColorLib.hsb(0.0f, 0.0f, 1.0f);
    private static final int Highlight3 = ColorLib.hsb(0.65f, 0.9f, 0.8f);
    private static final int Highlight3Inverse = ColorLib.hsb(0.0f, 0.0f, 1.0f);
    /**
     * Full saturation and brightness at hue 0.088; used for both the border and the label
     * background of nodes on the shortest path, and for edges on it.
     */
    private static final int shortestPath = ColorLib.hsb(0.088f, 1.0f, 1.0f);
    
    /**
     * Scratch buffer filled by Color.RGBtoHSB in changeSaturationTo and increasedContrast; its
     * values only hold until the next conversion overwrites them.
     */
    private static final float[] hsbVals = new float[3];
    
    // label color actions and the edge stroke action (onPathway emphasis)
    public LabelColorAction labelColorAction = new LabelColorAction("labels");
    /**
     * Both label actions target the "labels" group, whose items must be DecoratorItems of nodes,
     * since getColor casts the decorated item to NodeItem. createColorRules does not add them to
     * its ActionList.
     */
    public LabelBGColorAction labelBGColorAction = new LabelBGColorAction("labels");
    public MyStrokeAction edgeStrokeAction = new MyStrokeAction("graph.edges");

    /**
     * When false, every item counts as on the pathway (onPathway || !pathColoring), so nothing is
     * faded and every label background gets alpha 150.
     */
    public boolean pathColoring = false;
    
    // needed for the getColor() in ColorActions
    private Visualization vis = null;
    
    
    /**
     * Both selection colors start as Highlight3 and keep it until a non-null color is passed to a
     * setter.
     */
    private Color nodeCytoSelected = ColorLib.getColor(Highlight3);
    private Color edgeCytoSelected = ColorLib.getColor(Highlight3);

	
    /**
     * Add color rules to the color action list.
     * Save a reference of vis in a global variable.
     */
    public void createColorRules(Visualization vis, LabelLayout labelLayout, Table edges) {


        // ColorAction for nodes' fill color
        FillNodeAction fillNodeAction = new FillNodeAction("graph.nodes");
        // ColorAction for nodes' border color
        BorderAction borderAction = new BorderAction("graph.nodes");
        // Order matters: all color and stroke assignments run first and the RepaintAction last, so
        // the repaint shows the new values.
        ActionList color = new ActionList();
        
        // nodes
        color.add(fillNodeAction);
        color.add(borderAction);
        // edges
        color.add(edgeStrokeAction);
        color.add(new EdgeFadeColorAction("graph.edges", edges));
                
        // labels
    	color.add(labelLayout);
                
        color.add(new RepaintAction());
        vis.putAction("color", color);
        
        // Saved only now; until this runs, LabelBGColorAction falls back to a grayscale
        // background.
        this.vis = vis;
    }


    // nodes
    public class FillNodeAction extends ColorAction {
    	
        private FillNodeAction (String group) {
            super(group, VisualItem.FILLCOLOR);
        }

        public int getColor(VisualItem item) {
            NodeItem node = (NodeItem) item;
            
            boolean onPathway = node.getBoolean("onPathway") || !pathColoring;
            
            // A selected node's fill ignores every other state, including pathway fading.
            if (node.getBoolean("cytoselected"))
                return ColorLib.color(nodeCytoSelected);

            Color cytoColor = (Color) node.get("fillColor");
            
            if (cytoColor == null) {
                // ColorLib colors are ARGB ints, so 0 has alpha 0 and the node is painted with no
                // visible fill.
                return 0;
            }
            
            if (onPathway)
                    return ColorLib.color(cytoColor);
            else
                    return changeSaturationTo(cytoColor, 0.08f); // nearly gray
        
        }

    } // close: public class FillNodeAction extends ColorAction
    
    // nodes
    public class BorderAction extends ColorAction {
    	
        private BorderAction (String group) {
            super(group, VisualItem.STROKECOLOR);
        }

        public int getColor(VisualItem item) {
        	NodeItem node = (NodeItem) item;
                
            // Priority runs shortest path, single highlight, highlight, selection, hover; the
            // first match wins and pathway fading is skipped.
            if (node.getBoolean("onShortestPath")) { 
            	return shortestPath; // TODO make stronger
            } else if (node.isInGroup("singleHighlight")) {
            	return Highlight2;
            } else if (node.getBoolean(VisualItem.HIGHLIGHT)) {
            	return Highlight1;
            } else if (node.getBoolean("cytoselected")) {
                return ColorLib.color(nodeCytoSelected);
            } else if (node.getBoolean(VisualItem.HOVER)) {
            	return Highlight1;
            }	
            
            boolean onPathway = node.getBoolean("onPathway") || !pathColoring;
            
        	final Color c = (Color) item.get("borderColor");
        	if (c == null) {
        		// Nodes without a border color get a dark gray border regardless of the pathway
        		// state.
        		return ColorLib.gray(60);
        	} else {
        		if (onPathway) {
                        return ColorLib.color(c);
        		} else {
                        return changeSaturationTo(c, 0.08f);
        		}
        	}
        } // close: public int getColor(VisualItem item)

    } // close: public class BorderAction extends ColorAction
    
    // labels ONLY
    public class LabelColorAction extends ColorAction {
    	
        private LabelColorAction (String group) {
            super(group, VisualItem.TEXTCOLOR);
        }

        public int getColor(VisualItem item) {
            DecoratorItem di = (DecoratorItem) item;
            
            NodeItem node = (NodeItem) di.getDecoratedItem();
            
            boolean onPathway = node.getBoolean("onPathway") || !pathColoring;
            
        	// Unlike BorderAction, single highlight and highlight are checked before the shortest
        	// path; every branch here yields white text.
        	if (node.isInGroup("singleHighlight")) {
            	return Highlight2Inverse;
            } else if (node.getBoolean(VisualItem.HIGHLIGHT)) { // TODO is this even possible?
            	return Highlight1Inverse;
            } else if (node.getBoolean("onShortestPath")) {
            	return Highlight2Inverse;
            } else if (node.getBoolean("cytoselected")) {
                return Highlight3Inverse;
            } else if (node.getBoolean(VisualItem.HOVER)) {
            	return Highlight1Inverse;
            }
            
            Color c = (Color) node.get("textColor");
        	if (c == null) {
        		return ColorLib.gray(60); // TODO possible in cytoscape?
        	} else {
        		if (onPathway) {
                        return ColorLib.color(c);
        		} else {
                        return changeSaturationTo(c, 0.08f);
        		}
        	}
        } // close: public int getColor(VisualItem item)

    } // close: public class LabelColorAction extends ColorAction
    
    /**
     * Keeps hue and brightness and replaces saturation, returning an opaque color. Example:
     * saturation 0.08 on (128,128,128) takes the gray branch, giving 255 - (int)20.4 = 235, a
     * light gray.
     */
    private int changeSaturationTo(Color c, float saturation) {

            // grays (incl. white and black) have no hue: map the saturation to a gray level instead
            if (c.getRed() == c.getGreen() && c.getGreen() == c.getBlue()) {
                    // Since a gray has no hue to keep, a higher saturation yields a darker gray:
                    // 1.0 gives black, 100/255 gives gray level 155.
                    return ColorLib.gray(255 - (int) (saturation * 255));
            }

            Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsbVals);
            return ColorLib.hsb(hsbVals[0], saturation, hsbVals[2]);
    }
    
    /**
     * Raises saturation by 20%, capped at 1, and lowers brightness by 20%. Example: saturation 0.5
     * and brightness 1.0 become 0.6 and 0.8.
     */
    public static int increasedContrast(int color) {

            Color c = ColorLib.getColor(color);
            Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsbVals);

            float deeperSaturation = hsbVals[1] * 1.20f;
            if (deeperSaturation > 1)  deeperSaturation = 1;

            float lessBright = hsbVals[2] * 0.8f;
            if (lessBright < 0)  lessBright = 0;

            return ColorLib.hsb(hsbVals[0], deeperSaturation, lessBright);
    }
    
    // labels ONLY
    public class LabelBGColorAction extends ColorAction {
    	
        private LabelBGColorAction (String group) {
	            super(group, VisualItem.FILLCOLOR);
        }

        public int getColor(VisualItem item) {
	            DecoratorItem di = (DecoratorItem) item;
	            NodeItem node = (NodeItem) di.getDecoratedItem();
        	
            // Same priority order as LabelColorAction; the highlight colors themselves serve as
            // the label background behind the white text.
            if (node.isInGroup("singleHighlight")) {
	            	return Highlight2;
            } else if (node.getBoolean(VisualItem.HIGHLIGHT)) {
	            	return Highlight1;
            } else if (node.getBoolean("onShortestPath")) {
	            	return shortestPath;
	        } else if (node.getBoolean("cytoselected")) {
                return ColorLib.color(nodeCytoSelected);
            } else if (node.getBoolean(VisualItem.HOVER)) {
	            	return Highlight1;
	            }
            
            // semi-transparent label background in the display's background color
            Color bgColor;
            if (vis != null) {
            	// Reads the first display each time, so the Visualization needs at least one
            	// display once createColorRules has run.
            	Display d = vis.getDisplay(0);
            	bgColor = d.getBackground();
            } else {
            	bgColor = ColorLib.getGrayscale(0);
            }
            
            if (pathColoring) {
	            if (node.getBoolean("onPathway")) {
	            	// Alpha 150 of 255 leaves the label background about 59% opaque in the
	            	// display's color.
	            	return ColorLib.rgba(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 150);
	            } else {
	            	// Labels off the pathway get a fully transparent background while path
	            	// coloring is on.
	            	return ColorLib.rgba(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 0);
	            }
            } else {
                return ColorLib.rgba(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 150);
            	
            }	
        } // close: public int getColor(VisualItem item)

    } // close: public class LabelBGColorAction extends ColorAction

    // override getStroke() in StrokeAction to emphasize onPathway edges
    public class MyStrokeAction extends StrokeAction {

            /**
             * Create a new StrokeAction.
             * @param group the data group to process.
             */
            private MyStrokeAction(String group) {
                super(group);
            } // MyStrokeAction

            // TODO cache
            public BasicStroke getStroke(VisualItem item) {
                    // Base factor 2, raised to 3.7 for pathway edges only while path coloring is
                    // on, then multiplied by the base stroke width and by 3, 2 or 1 by state.
                    // Example: a pathway edge with a width-1.5 line type gives 3.7 * 1.5 = 5.55,
                    // and a hovered one gives 11.1.
                    float scale = 2;
                    if (!pathColoring) {
                            scale = 2;
                    } else {
                            scale = item.getBoolean("onPathway") ? 3.7f : 2;
                    }

                    BasicStroke basicStroke;

                    LineType lt = (LineType) item.get("lineType");
                            if (lt != null) {
                            // The line type's stroke must be a BasicStroke, or the cast throws
                            // ClassCastException.
                            basicStroke = (BasicStroke) lt.getStroke();
                    } else {
                            basicStroke = StrokeLib.getStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
                    }

                    // Without a line type the base stroke has width 1, as a line of width 1 has.
                    // Example: scale 2 gives width 2, and hover then doubles that to 4.
                    scale *= basicStroke.getLineWidth();

                    if (item.getBoolean("onShortestPath") && pathColoring) {
                            // Shortest-path emphasis applies only while path coloring is on;
                            // otherwise the same edge falls through to the state checks.
                            return StrokeLib.getDerivedStroke(basicStroke,3*scale);
                    } else {

                            if (item.isInGroup("singleHighlight")) {
                                    return StrokeLib.getDerivedStroke(basicStroke,3*scale);
                            } else if (item.getBoolean(VisualItem.HOVER)) {
                                    return StrokeLib.getDerivedStroke(basicStroke,2*scale);
                            } else if (item.getBoolean(VisualItem.HIGHLIGHT)) {
                                    return StrokeLib.getDerivedStroke(basicStroke,2*scale);
                            } else {
                                    if (item.isInGroup("selected")) {
                                            return StrokeLib.getDerivedStroke(basicStroke,2*scale);
                                    } else
                                            return StrokeLib.getDerivedStroke(basicStroke,1*scale);
                            }
                    }
            } // close: public BasicStroke getStroke(VisualItem item)
    } // close: public class MyStrokeAction extends StrokeAction


    public class EdgeFadeColorAction extends ColorAction {

            /**
             * The same edge table given to createColorRules; it must carry an int column
             * "edgeLength", which this action reads for every edge.
             */
            private Table edges;

            public EdgeFadeColorAction(String group, Table edges) {
                    super(group, VisualItem.STROKECOLOR);
                    this.edges = edges;
            }

            public int getColor(VisualItem item) {

                    // Hover is checked before highlight here, the reverse of the node actions; all
                    // four states bypass length fading.
                    if (item.isInGroup("singleHighlight")) {
                            return Highlight2;
                    } else if (item.getBoolean(VisualItem.HOVER)) {
                            return Highlight1;
                    } if (item.getBoolean(VisualItem.HIGHLIGHT)) {
                            return Highlight1;
                    } else if (item.getBoolean("cytoselected")) {
                        return ColorLib.color(edgeCytoSelected);
                    }

                    // The metadata gives the row holding the largest "edgeLength", read again on
                    // each call so it follows the current table contents.
                    final ColumnMetadata data = edges.getMetadata( "edgeLength" );
                    final int maxRow = data.getMaximumRow();
                    final float maxLength = edges.getInt( maxRow, "edgeLength");

                    EdgeItem edge = (EdgeItem)item;

                    if (edge.getBoolean("onShortestPath")) {
                            return shortestPath;
                    }

                    boolean onPathway = edge.getBoolean("onPathway");


                    Color c = (Color) edge.get("fillColor");
                    // White is a gray, so a missing fill color takes the gray branch of
                    // changeSaturationTo and ends up a gray level set by the computed saturation.
                    if (c == null) c = ColorLib.getColor(255,255,255);


                    // Edges off the pathway become near gray at saturation 0.08 while path
                    // coloring is on.
                    if (!onPathway && pathColoring) {

                        float saturation = onPathway ? 0.88f : 0.08f;

                        return changeSaturationTo(c, saturation);
                    } else {

                            int edgeLength = edge.getInt("edgeLength");

                            // the longer the edge, the lower the saturation (between 100/255 and 1)
                            double normalizedLength = 1- edgeLength/maxLength;
                            double transparency = normalizedLength * normalizedLength * normalizedLength * normalizedLength;
                            
                            // Saturation falls from 1 for length 0 to 100/255 at the maximum
                            // length. Example: half the maximum gives 0.5^4 = 0.0625, so (100 +
                            // 9.7) / 255 ≈ 0.43; for the white default that is gray level 146.
                            return changeSaturationTo(c, (float) ((100 + 155*transparency)/255));
                    }
            } // close: public int getColor(VisualItem item)

    } // close: public class EdgeFadeColorAction extends ColorAction
    
    /**
     * True exactly when EdgeFadeColorAction would return a highlight or selection color; the
     * shortest-path color is not counted.
     */
    public boolean isSpecialColoring(EdgeItem item) {
    	if (item.isInGroup("singleHighlight")) {
    		return true;
    	} else if (item.getBoolean(VisualItem.HOVER)) {
    		return true;
    	} if (item.getBoolean(VisualItem.HIGHLIGHT)) {
    		return true;
    	} else if (item.getBoolean("cytoselected")) {
    		return true;
    	}
    	
    	return false;
    }

    /**
     * This sets the color that a node will be painted when
     * it is selected on the desktop.
     *
     * @param nodeSelectionColor The color to paint selected nodes.
     */
    public void setCytoNodeSelected(Color nodeSelectionColor) {

        // A null argument is ignored and the previous color stays; the new color is used the next
        // time the "color" actions run.
        if (nodeSelectionColor != null) {
            nodeCytoSelected = nodeSelectionColor;
        }
    }
    /**
     * This sets the color that an edge will be painted when
     * it is selected on the desktop.
     *
     * @param edgeSelectionColor The color to paint selected edges.
     */
    public void setCytoEdgeSelected(Color edgeSelectionColor) {

        // Works like setCytoNodeSelected, for edges: null keeps the old color, and
        // EdgeFadeColorAction reads the field on each call.
        if (edgeSelectionColor != null) {
            edgeCytoSelected = edgeSelectionColor;
        }
    }
    
    
} // close: public class ColorManager
