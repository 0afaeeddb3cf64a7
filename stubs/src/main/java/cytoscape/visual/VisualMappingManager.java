// Stand-in for the host's cytoscape.visual.VisualMappingManager: only the members this plug-in calls,
// plus fireStateChanged for the stand-in's VizMapUI.
package cytoscape.visual;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VisualMappingManager {
	private VisualStyle visualStyle = new VisualStyle(); // the one style
	private List listeners = new ArrayList();

	public VisualMappingManager() {
	}

	public VisualStyle getVisualStyle() {
		return visualStyle;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	// Tells every listener that the style has changed
	public void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		Iterator it = new ArrayList(listeners).iterator();
		while (it.hasNext()) {
			((ChangeListener) it.next()).stateChanged(event);
		}
	}
}
