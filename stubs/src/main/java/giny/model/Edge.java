// Stand-in for the host's giny.model.Edge: only the members this plug-in calls.
package giny.model;

public class Edge {
	private int index;
	private String identifier;
	private Node source;
	private Node target;

	public Edge(int index, String identifier, Node source, Node target) {
		this.index = index;
		this.identifier = identifier;
		this.source = source;
		this.target = target;
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getRootGraphIndex() {
		return index;
	}

	public Node getSource() {
		return source;
	}

	public Node getTarget() {
		return target;
	}
}
