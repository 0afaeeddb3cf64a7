// Stand-in for the host's cytoscape.visual.LineType: only the members this plug-in calls.
package cytoscape.visual;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class LineType {
	public static final LineType LINE_1 = new LineType(1f);

	private BasicStroke stroke;

	public LineType(float width) {
		stroke = new BasicStroke(width);
	}

	// Always a BasicStroke
	public Stroke getStroke() {
		return stroke;
	}
}
