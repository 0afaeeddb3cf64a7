// Stand-in for the host's cytoscape.visual.GlobalAppearance: only the members this plug-in calls.
package cytoscape.visual;

import java.awt.Color;

public class GlobalAppearance {
	private Color backgroundColor = Color.WHITE;
	private Color nodeSelectionColor = Color.YELLOW;
	private Color edgeSelectionColor = Color.RED;

	// The defaults
	GlobalAppearance() {
	}

	// A copy of another appearance
	GlobalAppearance(GlobalAppearance from) {
		backgroundColor = from.backgroundColor;
		nodeSelectionColor = from.nodeSelectionColor;
		edgeSelectionColor = from.edgeSelectionColor;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public Color getNodeSelectionColor() {
		return nodeSelectionColor;
	}

	public Color getEdgeSelectionColor() {
		return edgeSelectionColor;
	}
}
