// Stand-in for the host's cytoscape.view.CyNetworkView: only the members this plug-in calls.
package cytoscape.view;

import cytoscape.CyNetwork;

public class CyNetworkView {
	private CyNetwork network;

	// Made by the NetworkViewManager
	CyNetworkView(CyNetwork network) {
		this.network = network;
	}

	// The view's title is its network's title
	public String getTitle() {
		return network.getTitle();
	}

	public CyNetwork getNetwork() {
		return network;
	}
}
