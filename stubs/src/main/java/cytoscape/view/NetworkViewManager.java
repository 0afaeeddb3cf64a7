// Stand-in for the host's cytoscape.view.NetworkViewManager: one internal frame per network view.
// A view frame lists the network's node identifiers; the list's selection is the network's
// node selection, both ways. There is no graph drawing.
package cytoscape.view;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import cytoscape.CyNetwork;
import cytoscape.Cytoscape;
import cytoscape.data.SelectEvent;
import cytoscape.data.SelectEventListener;
import giny.model.Node;

public class NetworkViewManager {
	private CytoscapeDesktop desktop;
	private JDesktopPane desktopPane = new JDesktopPane();

	NetworkViewManager(CytoscapeDesktop desktop) {
		this.desktop = desktop;
	}

	public JDesktopPane getDesktopPane() {
		return desktopPane;
	}

	// Opens a frame for a new view of the network and focuses it. Call on the EDT once the
	// desktop is showing.
	public CyNetworkView createNetworkView(CyNetwork network) {
		final CyNetworkView view = new CyNetworkView(network);
		ViewFrame frame = new ViewFrame(view);
		frame.setBounds(20 + 30 * desktopPane.getAllFrames().length,
				20 + 30 * desktopPane.getAllFrames().length, 400, 500);
		desktopPane.add(frame);
		frame.setVisible(true);
		try {
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
		}
		return view;
	}

	private void fire(String propertyName, Object oldValue, Object newValue) {
		desktop.getSwingPropertyChangeSupport().firePropertyChange(
				new PropertyChangeEvent(desktop, propertyName, oldValue, newValue));
	}

	// The frame of one view: a list of node identifiers, index = node index
	private class ViewFrame extends JInternalFrame implements SelectEventListener, ListSelectionListener {
		private CyNetworkView view;
		private CyNetwork network;
		private JList list;
		private boolean updating; // guards against selection loops

		ViewFrame(CyNetworkView view) {
			super(view.getTitle(), true, true, true, true);
			this.view = view;
			network = view.getNetwork();
			setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

			DefaultListModel model = new DefaultListModel();
			for (int i = 0; i < network.getNodeCount(); i++) {
				model.addElement(network.getNode(i).getIdentifier());
			}
			list = new JList(model);
			list.setName("nodeList");
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			getContentPane().add(new JScrollPane(list));
			listFromNetwork();

			list.addListSelectionListener(this);
			network.addSelectEventListener(this);
			addInternalFrameListener(new InternalFrameAdapter() {
				public void internalFrameActivated(InternalFrameEvent e) {
					Cytoscape.setCurrentNetworkView(ViewFrame.this.view);
					fire(CytoscapeDesktop.NETWORK_VIEW_FOCUSED, null, ViewFrame.this.view);
				}

				public void internalFrameClosed(InternalFrameEvent e) {
					network.removeSelectEventListener(ViewFrame.this);
					if (Cytoscape.getCurrentNetworkView() == ViewFrame.this.view) {
						Cytoscape.setCurrentNetworkView(null);
					}
					fire(CytoscapeDesktop.NETWORK_VIEW_DESTROYED, ViewFrame.this.view, null);
				}
			});
		}

		// List -> network
		public void valueChanged(ListSelectionEvent e) {
			if (updating || e.getValueIsAdjusting()) return;
			List toSelect = new ArrayList();
			List toUnselect = new ArrayList();
			for (int i = 0; i < network.getNodeCount(); i++) {
				Node node = network.getNode(i);
				boolean inList = list.isSelectedIndex(i);
				if (inList && !network.isSelected(node)) toSelect.add(node);
				if (!inList && network.isSelected(node)) toUnselect.add(node);
			}
			updating = true;
			try {
				network.setSelectedNodeState(toUnselect, false);
				network.setSelectedNodeState(toSelect, true);
			} finally {
				updating = false;
			}
		}

		// Network -> list
		public void onSelectEvent(SelectEvent event) {
			if (updating) return;
			if (SwingUtilities.isEventDispatchThread()) {
				listFromNetwork();
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						listFromNetwork();
					}
				});
			}
		}

		private void listFromNetwork() {
			List indices = new ArrayList();
			for (int i = 0; i < network.getNodeCount(); i++) {
				if (network.isSelected(network.getNode(i))) indices.add(Integer.valueOf(i));
			}
			int[] selected = new int[indices.size()];
			for (int i = 0; i < selected.length; i++) {
				selected[i] = ((Integer) indices.get(i)).intValue();
			}
			updating = true;
			try {
				list.setSelectedIndices(selected);
			} finally {
				updating = false;
			}
		}
	}
}
