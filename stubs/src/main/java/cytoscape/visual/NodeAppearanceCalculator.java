// Stand-in for the host's cytoscape.visual.NodeAppearanceCalculator: only the members this plug-in calls.
package cytoscape.visual;

import cytoscape.CyNetwork;
import giny.model.Node;

public class NodeAppearanceCalculator {
	private NodeAppearance defaults = new NodeAppearance();

	NodeAppearanceCalculator() {
	}

	public NodeAppearance getDefaultAppearance() {
		return defaults;
	}

	// The defaults, labelled with the node's identifier
	public NodeAppearance calculateNodeAppearance(Node node, CyNetwork network) {
		NodeAppearance appearance = new NodeAppearance(defaults);
		appearance.setLabel(node.getIdentifier());
		return appearance;
	}
}
