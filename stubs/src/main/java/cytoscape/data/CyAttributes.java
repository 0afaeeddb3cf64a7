// Stand-in for the host's cytoscape.data.CyAttributes: only the members this plug-in calls.
package cytoscape.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CyAttributes {
	private List names = new ArrayList(); // attribute names in the order first set
	private Map values = new HashMap(); // attribute name -> (id -> value)

	public String getStringAttribute(String id, String attributeName) {
		Map byId = (Map) values.get(attributeName);
		if (byId == null) return null;
		return (String) byId.get(id);
	}

	public void setAttribute(String id, String attributeName, String value) {
		Map byId = (Map) values.get(attributeName);
		if (byId == null) {
			byId = new HashMap();
			values.put(attributeName, byId);
			names.add(attributeName);
		}
		byId.put(id, value);
	}

	public String[] getAttributeNames() {
		return (String[]) names.toArray(new String[names.size()]);
	}
}
