// Stand-in for the host's giny.model.Node: only the members this plug-in calls.
package giny.model;

public class Node {
	private int index;
	private String identifier;

	public Node(int index, String identifier) {
		this.index = index;
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getRootGraphIndex() {
		return index;
	}
}
