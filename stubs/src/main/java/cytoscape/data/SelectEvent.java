// Stand-in for the host's cytoscape.data.SelectEvent: only the members this plug-in calls, which
// are none; the plug-in reads the selection from the network.
package cytoscape.data;

public class SelectEvent {
}
