// Stand-in for the host's cytoscape.view.CyMenus: only the members this plug-in calls.
package cytoscape.view;

import javax.swing.JMenu;

public class CyMenus {
	private JMenu operationsMenu;

	CyMenus(JMenu operationsMenu) {
		this.operationsMenu = operationsMenu;
	}

	// The "Plugins" menu
	public JMenu getOperationsMenu() {
		return operationsMenu;
	}
}
