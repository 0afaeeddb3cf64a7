// Stand-in for the host's cytoscape.visual.GlobalAppearanceCalculator: only the members this plug-in calls.
package cytoscape.visual;

import cytoscape.CyNetwork;

public class GlobalAppearanceCalculator {
	private GlobalAppearance defaults = new GlobalAppearance();

	GlobalAppearanceCalculator() {
	}

	public GlobalAppearance getDefaultAppearance() {
		return defaults;
	}

	// A copy of the defaults
	public GlobalAppearance calculateGlobalAppearance(CyNetwork network) {
		return new GlobalAppearance(defaults);
	}
}
