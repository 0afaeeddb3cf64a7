// Stand-in for the host's cytoscape.data.SelectEventListener: only the members this plug-in calls.
package cytoscape.data;

public interface SelectEventListener {
	void onSelectEvent(SelectEvent event);
}
