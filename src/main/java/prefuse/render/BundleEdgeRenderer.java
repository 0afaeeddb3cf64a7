/*
 * Draws each edge as the shape stored in its "edgeSpline" field, skips edges with a hidden
 * endpoint, and hit-tests the mouse by asking EdgeBundler whether the edge meets a 2 by 2 square
 * at the cursor.
 */
package prefuse.render;

import valreRia.EdgeBundler;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import prefuse.util.GraphicsLib;
import prefuse.visual.EdgeItem;
import prefuse.visual.VisualItem;

/**
 * Edge renderer that draws the bundled spline shape stored with each edge.
 */
public class BundleEdgeRenderer extends AbstractShapeRenderer
{
	protected Line2D line = new Line2D.Float();
	protected Rectangle2D cursorRect = new Rectangle2D.Float();

	/**
	 * @see prefuse.render.Renderer#locatePoint(java.awt.geom.Point2D,
	 *      prefuse.visual.VisualItem)
	 */
	public boolean locatePoint(Point2D p, VisualItem item)
	{
		// The square's corner, not its centre, sits at the cursor, so it spans p to p + 2 on each
		// axis.
		cursorRect.setFrame(p.getX(), p.getY(), 2, 2);
		return EdgeBundler.edgeIntersectsRect(item, cursorRect);
	}

	/**
	 * @see prefuse.render.Renderer#setBounds(prefuse.visual.VisualItem)
	 */
	public void setBounds(VisualItem item)
	{
		Shape shape = getShape(item);
		// Without a stored spline the item's previous bounds stay unchanged.
		if (shape == null)
			return;

		GraphicsLib.setBounds(item, shape, getStroke(item));
	}

	protected Shape getRawShape(VisualItem item)
	{
		return (Shape) item.get("edgeSpline");
	}

	/**
	 * @see prefuse.render.AbstractShapeRenderer#render(java.awt.Graphics2D,
	 *      prefuse.visual.VisualItem)
	 */
	@Override
	public void render(Graphics2D g, VisualItem item)
	{
		EdgeItem edge = (EdgeItem) item;
		// filter out edges where nodes are not visible
		if (edge.getSourceItem().isVisible() && edge.getTargetItem().isVisible())
			super.render(g, item);
	}

}
