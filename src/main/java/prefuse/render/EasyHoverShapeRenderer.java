/*
 * Renders node shapes whose bounds and hit area grow as the display zooms out, then redraws the
 * first stretch of each visible edge of a node on top of it, in priority order. The constructor
 * fixes a zoom range from the display size and the bounds of "graph.nodes". setBounds uses that
 * range to scale the margin, and locatePoint tests against the enlarged bounds. render samples
 * each edge's "splineBetaAdjusted" control points through EdgeBundler.getNextSplinePoint.
 */
package prefuse.render;

import valreRia.ValreRia;
import valreRia.EdgeBundler;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import prefuse.Display;
import prefuse.util.ColorLib;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

/**
 * Shape renderer whose hover area grows as the display is zoomed out, and
 * which draws the start of each visible edge attached to a node on top of it.
 */
public class EasyHoverShapeRenderer extends ExtendedShapeRenderer
{

	protected Line2D m_line = new Line2D.Float();
	private Display d;
	private double scaleRange;
	private double minScale;

	public EasyHoverShapeRenderer(Display d)
	{
		this.d = d;
		Rectangle2D bounds = d.getVisualization().getBounds("graph.nodes");
		double w = d.getWidth();
		double h = d.getHeight();
		double cx = bounds.getCenterX();
		double cy = bounds.getCenterY();
		double wb = Math.max(cx - bounds.getMinX(), bounds.getMaxX() - cx);
		double hb = Math.max(cy - bounds.getMinY(), bounds.getMaxY() - cy);
		// minScale is the zoom at which the centred node bounds just fit the display; an 800x600
		// display with nodes reaching 400 either side horizontally and 100 vertically gives
		// min(800/800, 600/200) = 1. Width and height are read only here, so later resizes do not
		// change it.
		minScale = Math.min(w / (2 * wb), h / (2 * hb));
		
		scaleRange = 1.5 - minScale;
	}

	/**
	 * @see prefuse.render.ShapeRenderer#setBounds(prefuse.visual.VisualItem)
	 */
	@Override
	public void setBounds(VisualItem item)
	{
		super.setBounds(item);
		Rectangle2D bounds = (Rectangle2D) item.get(VisualItem.BOUNDS);
			
		// The factor falls linearly from 1 at minScale to 0 at scale 1.5 and is clamped to that
		// range; with minScale 0.5 and scale 1.0 it is 1 - 0.5/1.0 = 0.5, so a 10-wide node gains
		// 5 on each side and becomes 20 wide.
		double extraFactor = 1 - (d.getScale() - minScale) / scaleRange;
		if (extraFactor < 0)
			extraFactor = 0;
		if (extraFactor > 1)
			extraFactor = 1;
			
		double extraWidth = bounds.getWidth() * extraFactor;
		double extraHeight = bounds.getHeight() * extraFactor;
			
			bounds.setRect(bounds.getX() - extraWidth,
					bounds.getY() - extraHeight,
					bounds.getWidth() + (2 * extraWidth), bounds.getHeight() + (2 * extraHeight));
	}

	/**
	 * @see prefuse.render.Renderer#locatePoint(java.awt.geom.Point2D,
	 *      prefuse.visual.VisualItem)
	 */
	public boolean locatePoint(Point2D p, VisualItem item)
	{
		// Tests the enlarged bounds from setBounds, so the hover area is larger than the drawn
		// shape when zoomed out.
		if (item.getBounds().contains(p))
			return true;
		else
			return false;
	}
	
	@Override
	public void render(Graphics2D g, VisualItem item)
	{
		super.render( g, item );
		List sortedEdges = new ArrayList();
		RenderSorter renderSorter = new RenderSorter();
		if (item instanceof NodeItem)
		{
			NodeItem node = (NodeItem) item;
			Iterator edgesIt = node.edges();
			while (edgesIt.hasNext())
			{
				sortedEdges.add(edgesIt.next());
			}
			// Ascending order puts the edges the sorter ranks highest last, so they are drawn over
			// the others.
			Collections.sort(sortedEdges, renderSorter);
			edgesIt = sortedEdges.iterator();
			while (edgesIt.hasNext())
			{
				EdgeItem edge = (EdgeItem) edgesIt.next();
				if (!edge.isVisible())
					continue;
					g.setColor(ColorLib.getColor(edge.getStrokeColor()));
					// The display passed to the constructor must be a ValreRia.
					ValreRia valreRia = (ValreRia) d;
					g.setStroke(valreRia.colorManager.edgeStrokeAction.getStroke(edge));
					List controlPoints = (List) edge.get("splineBetaAdjusted");
					if (controlPoints.size() > 0)
					{
						int edgeLength = edge.getInt("edgeLength");
						// A stub reaches 14 times the node size from the node; splinePercent is
						// that distance as a fraction of the edge length, and the spline is
						// sampled in steps of 1/21. For size 1 on a 140-long edge, 14/140 = 0.1
						// and 0.1/(1/21) = 2.1, giving 2 + 1 = 3 segments.
						float distanceToNodeEdge = (float) (node.getSize() * 14);
						float splinePercent = distanceToNodeEdge / edgeLength;
						float splineSegmentPercent = (1.0f / 21.0f);
						int segmentCount = ((int) (splinePercent / splineSegmentPercent)) + 1;
						
						// a self edge starts and ends at the same point, so draw all of it
						boolean selfEdge = false;
						Point2D p1 = (Point2D) controlPoints.get(0);
						Point2D pLast = (Point2D) controlPoints.get(controlPoints.size() - 1);
						if (Math.abs(p1.getX() - pLast.getX()) < 0.001 && Math.abs(p1.getY() - pLast.getY()) < 0.001)
						{
							segmentCount = 20;
							selfEdge = true;
						}
						
						double firstX, firstY, prevX, prevY;
						
						int segmentPos;
						int direction;
						// walk the spline from whichever end lies at this node
						Point2D firstPoint = (Point2D) controlPoints.get(0);
						// When the first control point lies within 0.1 of the node, the stub
						// starts at the node and steps forward from 5. Otherwise it starts at the
						// spline point sampled at 100 and steps backward from 95.
						if (Math.abs(firstPoint.getX() - node.getX()) < 0.1
								&& Math.abs((firstPoint.getY() - node.getY())) < 0.1)
						{
							segmentPos = 5;
							firstX = node.getX();
							firstY = node.getY();
							direction = 1;
						}
						else
						{
							segmentPos = 95;
							Point2D endPoint = EdgeBundler.getNextSplinePoint(controlPoints, 100);
							firstX = endPoint.getX();
							firstY = endPoint.getY();
							direction = -1;
						}
						prevX = firstX;
						prevY = firstY;
						
						for (int i = 0; i < segmentCount; i += 1)
						{
							Point2D segment = EdgeBundler.getNextSplinePoint(controlPoints, segmentPos);
							double deltax = segment.getX() - firstX;
							double deltay = segment.getY() - firstY;
							double length = Math.sqrt(deltax * deltax + deltay * deltay);
							// A sample farther than distanceToNodeEdge from the start is pulled
							// back along the straight line to exactly that distance; length 20
							// with distance 14 gives factor 0.3, leaving the point 14 from the
							// start. Self edges are not clipped.
							if (length > distanceToNodeEdge && !selfEdge)
							{
								float newSegmentLength = 1 - (distanceToNodeEdge / (float) length);
								segment.setLocation(
										segment.getX()
												- (deltax * newSegmentLength),
										segment.getY()
												- (deltay * newSegmentLength));
							}
							m_line.setLine(prevX, prevY, segment.getX(), segment.getY());
							prevX = segment.getX();
							prevY = segment.getY();
							g.draw(m_line);
							segmentPos += 5 * direction;
						}
					}
			}
		}
	}

	/**
	 * Priority order is shortest path, singleHighlight, hover, highlight, selected; among the
	 * rest, longer edges come first. Edges equal in all of these compare as 0.
	 */
	private class RenderSorter implements Comparator
	{
		public int compare( Object arg0, Object arg1 )
		{
			EdgeItem e1 = (EdgeItem) arg0;
			EdgeItem e2 = (EdgeItem) arg1;
			if (e1.getBoolean( "onShortestPath" ) && !e2.getBoolean( "onShortestPath" ))
				return 1;
			else if (e2.getBoolean( "onShortestPath" ) && !e1.getBoolean( "onShortestPath" ))
				return -1;
			else if (e1.isInGroup( "singleHighlight" ) && !e2.isInGroup( "singleHighlight" ))
				return 1;
			else if (e2.isInGroup( "singleHighlight" ) && !e1.isInGroup( "singleHighlight" ))
				return -1;
			else if (e1.getBoolean( VisualItem.HOVER ) && !e2.getBoolean( VisualItem.HOVER ))
				return 1;
			else if (e2.getBoolean( VisualItem.HOVER ) && !e1.getBoolean( VisualItem.HOVER ))
				return -1;
			else if (e1.getBoolean( VisualItem.HIGHLIGHT ) && !e2.getBoolean( VisualItem.HIGHLIGHT ))
				return 1;
			else if (e2.getBoolean( VisualItem.HIGHLIGHT ) && !e1.getBoolean( VisualItem.HIGHLIGHT ))
				return -1;
			else if (e1.isInGroup( "selected" ) && !e2.isInGroup( "selected" ))
				return 1;
			else if (e2.isInGroup( "selected" ) && !e1.isInGroup( "selected" ))
				return -1;
			else if (e1.getInt( "edgeLength" ) < e2.getInt( "edgeLength" ))
				return 1;
			else if (e1.getInt( "edgeLength" ) == e2.getInt( "edgeLength" ))
				return 0;
			else
				return -1;
		}
	}

}
