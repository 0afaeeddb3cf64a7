// Stand-in for the host's cytoscape.visual.EdgeAppearance: only the members this plug-in calls.
package cytoscape.visual;

import java.awt.Color;

public class EdgeAppearance {
	private Color color = new Color(0x3366CC);
	private LineType lineType = LineType.LINE_1;

	// The defaults
	EdgeAppearance() {
	}

	// A copy of another appearance
	EdgeAppearance(EdgeAppearance from) {
		color = from.color;
		lineType = from.lineType;
	}

	public Color getColor() {
		return color;
	}

	public LineType getLineType() {
		return lineType;
	}
}
