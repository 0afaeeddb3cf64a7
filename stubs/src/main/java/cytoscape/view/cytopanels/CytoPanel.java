// Stand-in for the host's cytoscape.view.cytopanels.CytoPanel: a side panel of tabs.
package cytoscape.view.cytopanels;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class CytoPanel {
	private JTabbedPane tabs;

	// The desktop shows the tabbed pane
	public CytoPanel(JTabbedPane tabs) {
		this.tabs = tabs;
	}

	public void add(String title, Component component) {
		tabs.addTab(title, component);
	}
}
