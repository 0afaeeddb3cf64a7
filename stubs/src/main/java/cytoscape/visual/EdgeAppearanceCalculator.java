// Stand-in for the host's cytoscape.visual.EdgeAppearanceCalculator: only the members this plug-in calls.
package cytoscape.visual;

import cytoscape.CyNetwork;
import giny.model.Edge;

public class EdgeAppearanceCalculator {
	private EdgeAppearance defaults = new EdgeAppearance();

	EdgeAppearanceCalculator() {
	}

	public EdgeAppearance getDefaultAppearance() {
		return defaults;
	}

	// A copy of the defaults
	public EdgeAppearance calculateEdgeAppearance(Edge edge, CyNetwork network) {
		return new EdgeAppearance(defaults);
	}
}
