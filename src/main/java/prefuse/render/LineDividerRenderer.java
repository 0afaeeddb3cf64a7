/*
 * Draws, for each divider item, a grey horizontal line at the item's "layer" entry in layerBounds
 * times SearchGridLayout.SCALE, with the item's label right-aligned above it. The line spans the
 * node bounds plus a margin. Nothing is drawn or bounded until setDividers supplies layerBounds,
 * and enable can switch drawing off. The font size follows the zoom, and the margin, sized to the
 * widest label, is recomputed only when that size changes.
 */
package prefuse.render;

import valreRia.SearchGridLayout;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import prefuse.Visualization;
import prefuse.util.ColorLib;
import prefuse.util.FontLib;
import prefuse.util.StrokeLib;
import prefuse.visual.VisualItem;

public class LineDividerRenderer implements Renderer
{

	private int margin;

	private final int LINE_THICKNESS = 10;

	private ArrayList allLabels;
	/**
	 * Starts at 0, so the first render with a nonzero font size computes the margin; until then
	 * margin is 0, and setBounds uses it too.
	 */
	private int lastFontSize;
	private boolean displayDownstreamGenes;
	private String downstreamLabel;

	private int[] layerBounds;
	private Visualization vis;
	private Rectangle2D r = new Rectangle2D.Double();
	private boolean enabled = true;

	/** Create a new LineDividerRenderer. */
	public LineDividerRenderer(Visualization vis, ArrayList allLabels, boolean displayDownstreamGenes,
			String downstreamLabel)
	{
		lastFontSize = 0;
		margin = 0;
		this.allLabels = allLabels;
		this.displayDownstreamGenes = displayDownstreamGenes;
		// Falls back to a single space because TextLayout rejects an empty string.
		if (downstreamLabel != null && downstreamLabel.length() != 0)
			this.downstreamLabel = downstreamLabel;
		else
			this.downstreamLabel = " ";
		this.vis = vis;
	}

	public void render(Graphics2D g, VisualItem item)
	{
		if (!enabled || layerBounds == null)
			return;

		// keep the label size constant on screen regardless of zoom
		double scale = item.getVisualization().getDisplay(0).getScale();
		// Dividing by display 0's zoom keeps text about 14 points on screen; scale 2 gives 7,
		// scale 0.5 gives 28.
		int fontSize = (int) (14 * (1 / scale));
		if (fontSize != lastFontSize)
			recomputeMargin(fontSize);
		String label = item.getString("label");
		int layer = item.getInt("layer");
		vis.getBounds("graph.nodes", r);
		int lineWidth = (int) (margin + r.getWidth());
		int y = layerBounds[layer] * SearchGridLayout.SCALE;
		g.setColor(ColorLib.getColor(0.4f, 0.4f, 0.4f));
		g.setStroke(StrokeLib.getStroke(LINE_THICKNESS, 1, 1));
		g.drawLine((int) r.getMinX(), y, (int) (r.getMinX() + lineWidth), y);
		Font font = FontLib.getFont("Verdana", fontSize);
		FontRenderContext frc = Renderer.DEFAULT_GRAPHICS.getFontRenderContext();
		TextLayout textLayout;
		if (label != null && label.length() > 0)
			textLayout = new TextLayout(label, font, frc);
		else
			textLayout = new TextLayout(" ", font, frc);
		Rectangle2D textBounds = textLayout.getBounds();
		g.setFont(font);
		// The text's right edge meets the line's right end, and its baseline sits LINE_THICKNESS
		// above the line.
		g.drawString(label != null ? label : " ", (int) (r.getMinX() + lineWidth - textBounds.getWidth()), y - LINE_THICKNESS);

		// The downstream label is drawn below the line only for the item whose label matches the
		// last entry of allLabels, ignoring case; that lookup needs allLabels to be non-empty.
		if (displayDownstreamGenes && label != null && label.equalsIgnoreCase((String) allLabels.get(allLabels.size() - 1)))
		{
			textLayout = new TextLayout(downstreamLabel, font, frc);
			textBounds = textLayout.getBounds();
			g.drawString(downstreamLabel, (int) (r.getMinX() + lineWidth - textBounds.getWidth()), (int) (y
					+ textBounds.getHeight() + LINE_THICKNESS));
		}
	}

	private void recomputeMargin(int newFontSize)
	{
		Iterator labelIt = allLabels.iterator();
		Font font = FontLib.getFont("Verdana", newFontSize);
		FontRenderContext frc = Renderer.DEFAULT_GRAPHICS.getFontRenderContext();
		margin = 0;
		while (labelIt.hasNext())
		{
			String label = (String) labelIt.next();
			if (label != null && label.length() > 0)
			{
				TextLayout textLayout = new TextLayout(label, font, frc);
				if (textLayout.getBounds().getWidth() > margin)
					margin = (int) textLayout.getBounds().getWidth();
			}
		}
		TextLayout textLayout = new TextLayout(downstreamLabel, font, frc);
		if (textLayout.getBounds().getWidth() > margin)
			margin = (int) textLayout.getBounds().getWidth();
		// The margin is the widest of all labels and the downstream label plus one line thickness,
		// so right-aligned text fits within the line's length beyond the node bounds.
		margin += LINE_THICKNESS;
		lastFontSize = newFontSize;
	}

	/**
	 * @see prefuse.render.Renderer#locatePoint(java.awt.geom.Point2D,
	 *      prefuse.visual.VisualItem)
	 */
	public boolean locatePoint(Point2D p, VisualItem item)
	{
		// Always false, so dividers are never picked by the mouse.
		return false;
	}

	/**
	 * @see prefuse.render.Renderer#setBounds(prefuse.visual.VisualItem)
	 */
	public void setBounds(VisualItem item)
	{
		if (layerBounds == null)
			return;
		int layer = item.getInt("layer");
		vis.getBounds("graph.nodes", r);
		int lineWidth = (int) (margin + r.getWidth());
		int y = layerBounds[layer] * SearchGridLayout.SCALE;
		// The bounds are a LINE_THICKNESS-high band starting 10 / 2 = 5 above the line and do not
		// include the label text.
		item.setBounds(r.getMinX(), y - (LINE_THICKNESS / 2), lineWidth, LINE_THICKNESS);
	}

	public void setDividers(int[] layerBounds)
	{
		this.layerBounds = layerBounds;
	}
	
	public void enable(boolean showSeparators)
	{
		this.enabled = showSeparators;
	}
}
