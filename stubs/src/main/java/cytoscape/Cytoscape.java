// Stand-in for the host's cytoscape.Cytoscape: only the members this plug-in calls,
// plus the setup the stand-in's CyMain and view manager need.
package cytoscape;

import cytoscape.data.CyAttributes;
import cytoscape.view.CyNetworkView;
import cytoscape.view.CytoscapeDesktop;
import cytoscape.visual.VisualMappingManager;

public class Cytoscape {
	// Set up by CyMain.start
	static CytoscapeDesktop desktop;
	static CyNetwork currentNetwork;
	static CyNetworkView currentNetworkView;
	static CyAttributes nodeAttributes = new CyAttributes();
	static CyAttributes edgeAttributes = new CyAttributes();
	static VisualMappingManager visualMappingManager = new VisualMappingManager();

	public static CytoscapeDesktop getDesktop() {
		return desktop;
	}

	// null when no network is loaded
	public static CyNetwork getCurrentNetwork() {
		return currentNetwork;
	}

	// null when no view is open
	public static CyNetworkView getCurrentNetworkView() {
		return currentNetworkView;
	}

	// Called by the view manager when a view frame is activated (view) or closed (null).
	// A view also makes its network the current network.
	public static void setCurrentNetworkView(CyNetworkView view) {
		currentNetworkView = view;
		if (view != null) currentNetwork = view.getNetwork();
	}

	public static CyAttributes getNodeAttributes() {
		return nodeAttributes;
	}

	public static CyAttributes getEdgeAttributes() {
		return edgeAttributes;
	}

	public static VisualMappingManager getVisualMappingManager() {
		return visualMappingManager;
	}
}
