// Stand-in for the host's cytoscape.data.SelectEvent: only the members this plug-in calls.
package cytoscape.data;

import java.util.Collection;

import cytoscape.CyNetwork;

public class SelectEvent {
	private CyNetwork source;
	private Collection target;
	private boolean selectOn;

	public SelectEvent(CyNetwork source, Collection target, boolean selectOn) {
		this.source = source;
		this.target = target;
		this.selectOn = selectOn;
	}

	public CyNetwork getSource() {
		return source;
	}

	// The nodes or edges whose state changed
	public Collection getTarget() {
		return target;
	}

	// true means the targets were selected, false unselected
	public boolean getEventType() {
		return selectOn;
	}
}
