package valreRia;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import prefuse.Display;
import prefuse.action.Action;
import prefuse.render.Renderer;
import prefuse.util.ColorLib;
import prefuse.util.FontLib;
import prefuse.util.PrefuseLib;
import prefuse.util.display.PaintListener;
import prefuse.visual.AggregateItem;
import prefuse.visual.DecoratorItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

/**
 * Places node and aggregate labels on a grid of free space, hiding labels
 * that would overlap labels already placed. Labels are placed in the order
 * given by the sorter.
 */
public class LabelLayout extends Action implements PaintListener {
    /*
     * Base font size used for labels when not zoomed.
     */
    private int noScaleFontSize = 12;
    /*
     * Label decorators in placement order; kept sorted.
     */
    private DecoratorItem[] orderedNodes;
    /*
     * Dimensions of the free space grid.
     */
    private int xMax, yMax;

    /*
     * Font size used during the last label layout.
     */
    private int lastFontSize = 0;

    /**
     * Set when the label order changed and the labels need to be laid out
     * again.
     */
    private boolean requiresRepaint;

    /**
     * Grid of areas free for labels. Allocated based on the node bounds.
     */
    private boolean[][] freeSpace;

    /**
     * Sorter used to ensure labels are placed correctly.
     */
    private Comparator sorter;

    // Keeps track of all functional groups
    private Map functionGroups = new HashMap();

    /**
     * Label padding in grid cells, derived in setExtraSpace as a fraction of the grid dimensions.
     */
    private float extraSpaceX;
    private float extraSpaceY;

    private ValreRia valreRia;
    private Display d;

    private Rectangle2D r = new Rectangle2D.Double();

    // used for grid spacing (node label space)
    private final int GRIDIFY = SearchGridLayout.SCALE / 2;

    private float aggregateScale;

    /**
     * Internal check for rendering of aggregate labels. If aggregateScale is
     * not above 0.01 aggregate labels are not rendered.
     */
    private boolean renderAggregateLabels = false;

    /**
     * Constructor. This method invokes setLabelPosition() through
     * setAggregateLabelScale().
     */
    public LabelLayout(DecoratorItem[] labelOrder, Comparator sorter,
                       ValreRia valreRia) {
        this.orderedNodes = labelOrder;
        this.sorter = sorter;
        this.valreRia = valreRia;
        d = valreRia;

        // Calculate number of available grid segments.
        valreRia.getVisualization().getBounds("graph.nodes", r);
        // One cell per GRIDIFY units of node bounds, plus five cells of slack. For example, if
        // GRIDIFY were 10, a width of 1000 would give 105 columns.
        xMax = (int) (r.getWidth() / GRIDIFY) + 5;
        yMax = (int) (r.getHeight() / GRIDIFY) + 5;

        // allocate and initialize local grid of available free space
        freeSpace = new boolean[xMax][yMax];

        requiresRepaint = false;

        // functionGroups is still empty at this point, so this first layout hides every aggregate
        // label. Later layouts see the filled map.
        setAggregateLabelScale(1.0f);

        /*
         * Map each function id to the list of function neighbours of its
         * downstream genes.
         */
        for (int i = 0; i < orderedNodes.length; i++) {
            DecoratorItem item = orderedNodes[i];
            Object o = item.getDecoratedItem();
            if (o instanceof NodeItem) {
                VisualItem node = item.getDecoratedItem();
                if (node.getBoolean("downstreamGene")) {
                    List functionNeighbours = (List) node.get("functionNeighbs");
                    if (functionNeighbours != null) {
                        // The map is keyed by bioFunction, so a later downstream gene with the
                        // same function replaces an earlier list.
                        functionGroups.put(new Integer(node
                            .getInt("bioFunction")), functionNeighbours);
                    }
                }
            }
        }
    }

    /*
     * Called whenever aggregate label font scale is modified.
     */
    public void setAggregateLabelScale(float scale) {
        aggregateScale = scale;
        // At 0.01 or below, aggregate labels are hidden entirely rather than drawn at a tiny size.
        if (scale > 0.01)
            renderAggregateLabels = true;
        else
            renderAggregateLabels = false;
        setLabelPosition();
        d.repaint();
    }

    /*
     * Allows the GUI to change the spacing between labels
     */
    public void setExtraSpace(float extraSpace) {
        // The spacing scales with the grid. For example, extraSpace 0.01 with xMax 105 pads each
        // side by 1.05 cells.
        extraSpaceX = extraSpace * xMax;
        extraSpaceY = extraSpace * yMax;
        setLabelPosition();
        d.repaint();
    }

    /**
     * Config font, free space array and positioning of labels
     * 
     * Called from multiple locations to initialize/update label position and
     * visibility, and during prepaint if required (e.g. zoom).
     * 
     * Note: current behavior simply hides labels if space is not available
     * 
     */
    public void setLabelPosition() {

        // determine the size of the grid
        valreRia.getVisualization().getBounds("graph.nodes", r);
        // The node bounds can change after a layout, so the grid is resized here and reallocated
        // only when its size changes.
        int curXMax = (int) (r.getWidth() / GRIDIFY) + 5;
        int curYMax = (int) (r.getHeight() / GRIDIFY) + 5;

        // check if the grid needs to be modified and re-initialized
        if (xMax != curXMax || yMax != curYMax) {
            xMax = curXMax;
            yMax = curYMax;
            freeSpace = new boolean[xMax][yMax];
        }

        // when zoomed out, the font size is changed to be larger so it will
        // still be rendered; never smaller than the base size.
        int fontSize = (int) (noScaleFontSize * (1 / d.getScale()));
        if (fontSize < noScaleFontSize)
            fontSize = noScaleFontSize;

        Font defaultFont = FontLib.getFont("Tahoma", fontSize);

        // semi-transparent text label background
        Color bgColor = d.getBackground();
        // Alpha 150 of 255 lets the graph show through the label background.
        Color transparentBG = ColorLib.getColor(bgColor.getRed(), bgColor
            .getGreen(), bgColor.getBlue(), 150);

        // initialize free space grid. true=free
        for (int i = 0; i < xMax; i++) {
            // Every cell is freed at the start of each pass, so which labels survive depends only
            // on the order of orderedNodes.
            Arrays.fill(freeSpace[i], true);
        }
        // place labels in the sorted order
        for (int i = 0; i < orderedNodes.length; i++) {
            DecoratorItem item = orderedNodes[i];

            // This default fill is replaced below for visible node labels.
            item.setFillColor(ColorLib.color(transparentBG));

            Object o = item.getDecoratedItem();
            if (o instanceof NodeItem) {
                VisualItem node = (VisualItem) o;
                String label = node.getString("label");

                // Nodes with a null, empty or hidden label get no visible label.
                if (label != null && !label.equalsIgnoreCase("")
                    && node.isVisible()) {
                    /*
                     * Scale the node's base font (or the default font) by the
                     * inverse of the zoom.
                     */
                    Font baseFont = (Font) node.get("baseFont");
                    Font font = null;
                    if (baseFont != null) {
                        // This font grows as the user zooms out so the label keeps its on-screen
                        // size.
                        font = FontLib.getFont(baseFont.getFontName(), baseFont
                            .getSize()
                            * (1 / d.getScale()));
                    } else {
                        font = FontLib.getFont(defaultFont.getFontName(),
                            noScaleFontSize * (1 / d.getScale()));
                    }
                    FontMetrics fm = Renderer.DEFAULT_GRAPHICS
                        .getFontMetrics(font);

                    /*
                     * Position the label, relative to the node. Simply base
                     * based on relative node size, add some padding.
                     */
                    PrefuseLib.setX(item, null, node.getX());
                    // The label sits below the node, offset by five times the node size plus one
                    // text line.
                    PrefuseLib.setY(item, null, node.getY() + node.getSize()
                        * 5 + fm.getHeight());

                    /*
                     * Determine label placement availability and update
                     * visibility. Also will pass new font.
                     */
                    tryPlaceLabel(font, fm, item, false);

                    /*
                     * Adjust text and fill color from the current label color
                     * actions.
                     */
                    item.setTextColor(valreRia.colorManager.labelColorAction
                        .getColor(item));
                    item.setFillColor(valreRia.colorManager.labelBGColorAction
                        .getColor(item));
                } else {
                    item.setVisible(false);
                }
            }

            /*
             * Aggregate labels: positioned from the group's function
             * neighbours.
             */
            else if (renderAggregateLabels) {
                // Every decorated item that is not a NodeItem is treated as an AggregateItem.
                AggregateItem aggItem = (AggregateItem) o;
                if (aggItem.isVisible()) {

                    /*
                     * retrieve the neighbours associated with this group
                     */
                    Integer groupID = new Integer(item.getInt("bioFunction"));
                    // The group id is read from the decorator's own "bioFunction" field and
                    // matched against the map built in the constructor.
                    List groupMembers = (List) functionGroups.get(groupID);

                    if (groupMembers != null) {
                        /*
                         * x: center of mass
                         * y: top of the highest member
                         */
                        item.setVisible(true);
                        double x = 0.0;
                        double centerY = 0.0;
                        int minY = Integer.MAX_VALUE;
                        Iterator members = groupMembers.iterator();
                        boolean allInvisible = true;
                        while (members.hasNext()) {
                            NodeItem member = (NodeItem) members.next();
                            x += member.getX();
                            centerY += member.getY();
                            // minY is truncated to an int, so fractional positions round toward
                            // zero.
                            if (member.getY() < minY)
                                minY = (int) member.getY();
                            if (member.isVisible())
                                allInvisible = false;
                        }
                        centerY /= groupMembers.size();

                        /*
                         * Naive initial x position
                         */
                        PrefuseLib.setX(item, null, x / groupMembers.size());
                        /*
                         * y: Place near top of highest node, using an example
                         * node for the height.
                         */
                        NodeItem aMember = (NodeItem) groupMembers.iterator()
                            .next();
                        Rectangle2D renderBounds = aMember.getBounds();
                        double y = minY - renderBounds.getHeight() / 2;
                        /*
                         * Provide mild centering for y axis at at zoomed out
                         * levels.
                         */
                        double groupCenteringFactor = 1 - d.getScale();
                        // The factor is 1 minus the zoom scale, floored at 0. At scale 1 or more
                        // the label stays at the top of the group; at scale 0.25 it moves 75% of
                        // the way toward the mean y.
                        if (groupCenteringFactor < 0)
                            groupCenteringFactor = 0;
                        y += (groupCenteringFactor * (centerY - y));
                        PrefuseLib.setY(item, null, y);
                        item.setTextColor(ColorLib.gray(0));
                        /*
                         * Size/zoom: retrieve base font from example
                         * node...somewhat naive approach, but it should work.
                         */
                        Font baseFont = (Font) aMember.get("baseFont");
                        Font font = null;
                        if (baseFont != null) {
                            // The size is 12 × aggregateScale ÷ zoom. For example, aggregateScale
                            // 1 at scale 0.5 gives 24.
                            font = FontLib.getFont(baseFont.getFontName(),
                                                   noScaleFontSize
                                                       * aggregateScale
                                                       * (1 / d.getScale()));
                        } else {
                            font = FontLib.getFont("Tahoma",
                                                   noScaleFontSize
                                                       * aggregateScale
                                                       * (1 / d.getScale()));
                        }
                        FontMetrics fm = Renderer.DEFAULT_GRAPHICS
                            .getFontMetrics(font);

                        /*
                         * if none of the nodes are visible, don't label the
                         * group.
                         */
                        if (allInvisible) {
                            item.setVisible(false);
                        } else {
                            tryPlaceLabel(font, fm, item, false);
                        }
                        /*
                         * There are no group members, so don't display the
                         * item.
                         */
                    } else {
                        item.setVisible(false);
                    }
                }
                /*
                 * The aggregate itself is not visible. Don't display.
                 */
                else {
                    item.setVisible(false);
                }
            }
            /*
             * If aggregate labels shouldn't be rendered, hide them.
             */
            else {
                item.setVisible(false);
            }
            // End aggregate loop
        }
    }

    /**
     * attempts to place a DecoratorItem keeping in mind available free space.
     * Label placement simply naively expects the x,y position to be correctly
     * set.
     */
    private void tryPlaceLabel(Font font, FontMetrics fm,
                               DecoratorItem item, boolean ignoreSpaceConstraints) {
        boolean spaceEmpty = true;
        item.setFont(font);

        // get the bounds of this item's label.
        Rectangle2D renderBounds = item.getBounds();

        // interpolate the edges of the render region against the nearest free
        // space grid segments.
        int xLow = (int) (renderBounds.getMinX() / GRIDIFY - extraSpaceX);
        // Pixel bounds become grid cells widened by the padding, and are clamped into the range 0
        // to max-1. For example, if GRIDIFY were 10, minX 95 with 1.05 cells of padding gives 9.5
        // - 1.05 = 8.45, which truncates to cell 8.
        if (xLow < 0)
            xLow = 0;
        if (xLow > xMax - 1)
            xLow = xMax - 1;
        int xHigh = (int) (renderBounds.getMaxX() / GRIDIFY + extraSpaceX);
        if (xHigh > xMax - 1)
            xHigh = xMax - 1;
        if (xHigh < 0)
            xHigh = 0;
        int yLow = (int) (renderBounds.getMinY() / GRIDIFY - extraSpaceY);
        if (yLow < 0)
            yLow = 0;
        if (yLow > yMax - 1)
            yLow = yMax - 1;
        int yHigh = (int) (renderBounds.getMaxY() / GRIDIFY + extraSpaceY);
        if (yHigh > yMax - 1)
            yHigh = yMax - 1;
        if (yHigh < 0)
            yHigh = 0;

        // Every call shown here passes false, so space is always checked and reserved.
        if (!ignoreSpaceConstraints)
            // check if all grid positions along the x and y boundary of the
            // label is free.
            for (int x = xLow; x <= xHigh; x++) {
                for (int y = yLow; y <= yHigh; y++) {
                    if (freeSpace[x][y] == false) {
                        spaceEmpty = false;
                        break;
                    }
                }
                if (!spaceEmpty)
                    break;
            }

        // if this label cannot be placed, make it not visible (*naive)
        if (!spaceEmpty && !ignoreSpaceConstraints) {
            // The first label to claim a cell wins; any later label overlapping it is hidden, not
            // moved.
            item.setVisible(false);
        } else {
            // disallow using this space again, unless placement is forced
            if (!ignoreSpaceConstraints) {
                for (int x = xLow; x <= xHigh; x++) {
                    for (int y = yLow; y <= yHigh; y++) {
                        freeSpace[x][y] = false;
                    }
                }
            }
            item.setVisible(true);
        }
    }

    /**
     * Re-sorts the labels if needed and invokes setLabelPosition if the order
     * changed or the user zoomed the display.
     */
    public void prePaint(Display d, Graphics2D g) {
        for (int i = 0; i < orderedNodes.length - 1; i++) {
            // The comparator returns exactly -1, 0 or 1. A full sort runs only when some adjacent
            // pair is out of order.
            if (sorter.compare(orderedNodes[i], orderedNodes[i + 1]) == 1) {
                requiresRepaint = true;
                Arrays.sort(orderedNodes, sorter);
                // Damage-only redraw is turned off so the whole display repaints with the new
                // layout. postPaint turns it back on.
                d.setDamageRedraw(false);
                break;
            }
        }

        // This value is not clamped and is used only to detect a zoom change since the last
        // layout.
        int fontSize = (int) (noScaleFontSize * (1 / d.getScale()));

        if (fontSize != lastFontSize || requiresRepaint) {
            requiresRepaint = false;
            lastFontSize = fontSize;
            setLabelPosition();
        }
    }

    /**
     * Resets the damage redrawing when the repaint is complete.
     */
    public void postPaint(Display d, Graphics2D g) {
        d.setDamageRedraw(true);
    }

    public void run(double frac) {
        // When run as an action, this does a full layout regardless of whether the zoom changed.
        setLabelPosition();
    }
}// end of class LabelLayout
