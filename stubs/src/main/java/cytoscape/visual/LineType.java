// Stand-in for the host's cytoscape.visual.LineType: only the members this plug-in calls.
package cytoscape.visual;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class LineType {
	public static final LineType LINE_1 = new LineType(1f, false);
	public static final LineType LINE_2 = new LineType(2f, false);
	public static final LineType LINE_3 = new LineType(3f, false);
	public static final LineType DASHED_1 = new LineType(1f, true);

	private BasicStroke stroke;

	public LineType(float width, boolean dashed) {
		if (dashed) {
			stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					new float[] { 5f * width, 5f * width }, 0f);
		} else {
			stroke = new BasicStroke(width);
		}
	}

	// Always a BasicStroke
	public Stroke getStroke() {
		return stroke;
	}
}
