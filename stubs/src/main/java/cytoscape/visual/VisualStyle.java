// Stand-in for the host's cytoscape.visual.VisualStyle: only the members this plug-in calls.
package cytoscape.visual;

public class VisualStyle {
	private NodeAppearanceCalculator nodeCalculator = new NodeAppearanceCalculator();
	private EdgeAppearanceCalculator edgeCalculator = new EdgeAppearanceCalculator();
	private GlobalAppearanceCalculator globalCalculator = new GlobalAppearanceCalculator();

	/**
	 * Unnamed here; the host's VisualStyle constructors take a style name.
	 */
	VisualStyle() {
	}

	public NodeAppearanceCalculator getNodeAppearanceCalculator() {
		return nodeCalculator;
	}

	public EdgeAppearanceCalculator getEdgeAppearanceCalculator() {
		return edgeCalculator;
	}

	public GlobalAppearanceCalculator getGlobalAppearanceCalculator() {
		return globalCalculator;
	}
}
