// Stand-in for the host's cytoscape.view.CytoscapeDesktop: the main window, with a west side
// panel, a desktop pane of network views, a "Plugins" menu and a "Visualization" menu.
package cytoscape.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.SwingPropertyChangeSupport;

import cytoscape.view.cytopanels.CytoPanel;
import cytoscape.visual.ui.VizMapUI;

public class CytoscapeDesktop extends JFrame {
	public static final String NETWORK_VIEW_FOCUSED = "NETWORK_VIEW_FOCUSED";
	public static final String NETWORK_VIEW_DESTROYED = "NETWORK_VIEW_DESTROYED";

	private SwingPropertyChangeSupport changeSupport = new SwingPropertyChangeSupport(this);
	private NetworkViewManager networkViewManager;
	private CytoPanel westPanel;
	private CyMenus cyMenus;
	private VizMapUI vizMapUI;

	public CytoscapeDesktop() {
		super("Host stand-in");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Menus
		JMenuBar menuBar = new JMenuBar();
		JMenu pluginsMenu = new JMenu("Plugins");
		cyMenus = new CyMenus(pluginsMenu);
		JMenu visualMenu = new JMenu("Visualization");
		JMenuItem vizMapItem = new JMenuItem("Open VizMapper");
		vizMapItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				vizMapUI.setVisible(true);
			}
		});
		visualMenu.add(vizMapItem);
		menuBar.add(pluginsMenu);
		menuBar.add(visualMenu);
		setJMenuBar(menuBar);

		// West side panel left of the network views
		JTabbedPane westTabs = new JTabbedPane();
		westPanel = new CytoPanel(westTabs);
		networkViewManager = new NetworkViewManager(this);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, westTabs,
				networkViewManager.getDesktopPane());
		split.setDividerLocation(300);
		getContentPane().add(split);

		vizMapUI = new VizMapUI(this);
		setSize(1200, 800);
		setLocationRelativeTo(null);
	}

	public NetworkViewManager getNetworkViewManager() {
		return networkViewManager;
	}

	// Fires NETWORK_VIEW_FOCUSED and NETWORK_VIEW_DESTROYED
	public SwingPropertyChangeSupport getSwingPropertyChangeSupport() {
		return changeSupport;
	}

	public VizMapUI getVizMapUI() {
		return vizMapUI;
	}

	// Every direction gives the west panel
	public CytoPanel getCytoPanel(int compassDirection) {
		// The host's desktop keeps separate west, east and south panels and returns the one
		// matching the given direction, but this stub ignores the argument and always hands back
		// the same west panel.
		return westPanel;
	}

	public CyMenus getCyMenus() {
		return cyMenus;
	}
}
