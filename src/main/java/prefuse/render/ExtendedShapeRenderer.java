package prefuse.render;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import prefuse.visual.VisualItem;

/**
 * ShapeRenderer with three more shape codes: 11 round rectangle, 12 parallelogram and 13 octagon.
 * They are sized and centred as ShapeRenderer sizes its own shapes.
 */
public class ExtendedShapeRenderer extends ShapeRenderer
{
	public static final int SHAPE_ROUND_RECTANGLE = 11;
	public static final int SHAPE_PARALLELOGRAM = 12;
	public static final int SHAPE_OCTAGON = 13;

	private RoundRectangle2D m_roundRect = new RoundRectangle2D.Double();
	private GeneralPath m_poly = new GeneralPath();

	/**
	 * @see prefuse.render.ShapeRenderer#getRawShape(prefuse.visual.VisualItem)
	 */
	protected Shape getRawShape(VisualItem item)
	{
		int stype = item.getShape();
		if (stype != SHAPE_ROUND_RECTANGLE && stype != SHAPE_PARALLELOGRAM && stype != SHAPE_OCTAGON)
			return super.getRawShape(item);

		double x = item.getX();
		double y = item.getY();
		double width = getBaseSize() * item.getSize();
		// As in ShapeRenderer, the shape is centred on x, y when wider than one pixel.
		if (width > 1)
		{
			x = x - width / 2;
			y = y - width / 2;
		}

		if (stype == SHAPE_ROUND_RECTANGLE)
		{
			m_roundRect.setRoundRect(x, y, width, width, width / 4, width / 4);
			return m_roundRect;
		}
		else if (stype == SHAPE_PARALLELOGRAM)
		{
			// top edge shifted right by a quarter of the width
			float fx = (float) x;
			float fy = (float) y;
			float w = (float) width;
			m_poly.reset();
			m_poly.moveTo(fx + w / 4, fy);
			m_poly.lineTo(fx + w, fy);
			m_poly.lineTo(fx + 3 * w / 4, fy + w);
			m_poly.lineTo(fx, fy + w);
			m_poly.closePath();
			return m_poly;
		}
		else
		{
			// regular octagon: each corner of the square is cut by w / (2 + sqrt 2)
			float fx = (float) x;
			float fy = (float) y;
			float w = (float) width;
			float c = (float) (width / (2 + Math.sqrt(2)));
			m_poly.reset();
			m_poly.moveTo(fx + c, fy);
			m_poly.lineTo(fx + w - c, fy);
			m_poly.lineTo(fx + w, fy + c);
			m_poly.lineTo(fx + w, fy + w - c);
			m_poly.lineTo(fx + w - c, fy + w);
			m_poly.lineTo(fx + c, fy + w);
			m_poly.lineTo(fx, fy + w - c);
			m_poly.lineTo(fx, fy + c);
			m_poly.closePath();
			return m_poly;
		}
	}
}
