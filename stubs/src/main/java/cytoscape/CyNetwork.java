// Stand-in for the host's cytoscape.CyNetwork: only the members this plug-in calls.
package cytoscape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cytoscape.data.SelectEvent;
import cytoscape.data.SelectEventListener;
import giny.model.Edge;
import giny.model.Node;

/**
 * A class built from a bare title here, whereas in Cytoscape CyNetwork is an interface and
 * networks come from Cytoscape.createNetwork.
 */
public class CyNetwork {
	private String title;
	private List nodes = new ArrayList(); // index -> Node
	private List edges = new ArrayList(); // index -> Edge
	private Map nodesById = new HashMap(); // identifier -> Node
	private Set selectedNodes = new HashSet();
	private Set selectedEdges = new HashSet();
	private List listeners = new ArrayList();

	public CyNetwork(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	// Returns the existing node when the identifier is known
	public Node addNode(String identifier) {
		Node node = (Node) nodesById.get(identifier);
		if (node == null) {
			node = new Node(nodes.size(), identifier);
			nodes.add(node);
			nodesById.put(identifier, node);
		}
		return node;
	}

	public Edge addEdge(Node source, Node target, String interaction) {
		String id = source.getIdentifier() + " (" + interaction + ") " + target.getIdentifier();
		Edge edge = new Edge(edges.size(), id, source, target);
		edges.add(edge);
		return edge;
	}

	public Node getNode(int index) {
		return (Node) nodes.get(index);
	}

	public Edge getEdge(int index) {
		return (Edge) edges.get(index);
	}

	public Iterator nodesIterator() {
		return nodes.iterator();
	}

	public Iterator edgesIterator() {
		return edges.iterator();
	}

	public int getNodeCount() {
		return nodes.size();
	}

	// Selection

	public void setSelectedNodeState(Collection nodes, boolean selected) {
		changeSelection(selectedNodes, nodes, selected);
	}

	public void setSelectedEdgeState(Collection edges, boolean selected) {
		changeSelection(selectedEdges, edges, selected);
	}

	public boolean isSelected(Node node) {
		return selectedNodes.contains(node);
	}

	public boolean isSelected(Edge edge) {
		return selectedEdges.contains(edge);
	}

	public Set getSelectedNodes() {
		return new HashSet(selectedNodes);
	}

	public void unselectAllNodes() {
		changeSelection(selectedNodes, new ArrayList(selectedNodes), false);
	}

	public void unselectAllEdges() {
		changeSelection(selectedEdges, new ArrayList(selectedEdges), false);
	}

	public void addSelectEventListener(SelectEventListener l) {
		listeners.add(l);
	}

	public void removeSelectEventListener(SelectEventListener l) {
		listeners.remove(l);
	}

	// Updates one selection set and tells the listeners once about what changed
	private void changeSelection(Set selection, Collection items, boolean selected) {
		boolean changed = false;
		Iterator it = items.iterator();
		while (it.hasNext()) {
			Object item = it.next();
			changed |= selected ? selection.add(item) : selection.remove(item);
		}
		if (!changed) return;
		// The event is made without arguments, so listeners learn nothing of what changed, unlike
		// Cytoscape's SelectEvent, which names the network, the changed items and the new state.
		SelectEvent event = new SelectEvent();
		Iterator li = new ArrayList(listeners).iterator();
		while (li.hasNext()) {
			((SelectEventListener) li.next()).onSelectEvent(event);
		}
	}
}
