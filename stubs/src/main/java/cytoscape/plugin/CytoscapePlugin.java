// Stand-in for the host's cytoscape.plugin.CytoscapePlugin: the base class of plug-ins.
package cytoscape.plugin;

public abstract class CytoscapePlugin {
	public CytoscapePlugin() {
	}
}
