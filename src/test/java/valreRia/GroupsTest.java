/*
 * One view is created before the class and closed after it, so groups added in one test remain in
 * later ones; tests therefore find groups by the manager's count rather than fixed indices. The
 * right-click menu is driven through rightClick and pick, with item text built from a group name,
 * and results are checked in the host attribute through groups(), in the settings table, and in
 * the host's selection. The last test closes and recreates the view, replacing the shared field.
 */
package valreRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static valreRia.ViewFixture.find;
import static valreRia.ViewFixture.labelOf;
import static valreRia.ViewFixture.node;
import static valreRia.ViewFixture.onEdt;
import static valreRia.ViewFixture.onScreen;
import static valreRia.ViewFixture.paint;
import static valreRia.ViewFixture.pick;
import static valreRia.ViewFixture.rightClick;
import static valreRia.ViewFixture.settle;
import static valreRia.ViewFixture.spotOf;

import cytoscape.CyNetwork;
import cytoscape.Cytoscape;
import cytoscape.data.CyAttributes;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyVetoException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

/**
 * Groups from the view's right-click menu and the settings tab, kept in a host attribute, and
 * label priority from the menu.
 */
public class GroupsTest {
	private static ValreRia view;
	private static CyNetwork network;

	/**
	 * The current network is read after the view exists; groups() needs it to map view items to
	 * host identifiers.
	 */
	@BeforeClass
	public static void createView() throws Exception {
		view = ViewFixture.createView();
		network = Cytoscape.getCurrentNetwork();
	}

	@AfterClass
	public static void closeView() throws Exception {
		ViewFixture.closeViews();
	}

	@Test
	public void menuAddsNodesAndEdgesToGroupsInTheHostAttribute() throws Exception {
		view.deselectAll();
		VisualItem kin2 = node(view, "KIN2");
		pick(rightClick(view, onScreen(view, kin2)), "Add to a new group");
		// The new group is the manager's last; its name must show both in KIN2's attribute and in
		// the table's last row.
		String group = view.groupsManager.getGroupName(view.groupsManager.getNumGroups() - 1);
		assertEquals(group, groups(kin2));
		JTable table = (JTable) find(ControlPanel.instance(), JTable.class, null, 0);
		assertEquals(group, table.getValueAt(table.getRowCount() - 1, 0));

		// the self edge of TF1 loops above it
		EdgeItem loop = null;
		// TF1's self edge is found by comparing its ends; it is hit at the spline's middle, 50,
		// because the node sits at both ends.
		Iterator edgesIt = ((NodeItem) node(view, "TF1")).edges();
		while (edgesIt.hasNext()) {
			EdgeItem edge = (EdgeItem) edgesIt.next();
			if (edge.getSourceItem() == edge.getTargetItem())
				loop = edge;
		}
		Point2D top = EdgeBundler.getNextSplinePoint((List) loop.get("splineBetaAdjusted"), 50);
		// Making the last group current, since the menu entry names the current group.
		view.groupsManager.setCurrentGroup(view.groupsManager.getNumGroups() - 1);
		view.deselectAll();
		pick(rightClick(view, spotOf(view, loop, top.getX(), top.getY())), "Add to " + group);
		assertEquals(group, groups(loop));

		// Removal leaves an empty string in the attribute, not null.
		pick(rightClick(view, onScreen(view, kin2)), "Remove from " + group);
		assertEquals("", groups(kin2));
	}

	/**
	 * Adds two groups from the settings tab, renames one through the table, selects groups by row
	 * and deletes one, checking the attribute, the host selection and the menu text at each step.
	 */
	@Test
	public void settingsTableAddsRenamesSelectsAndDeletesGroups() throws Exception {
		final JTable table = (JTable) find(ControlPanel.instance(), JTable.class, null, 0);
		final AbstractButton add = (AbstractButton) find(ControlPanel.instance(), AbstractButton.class, "Add group", 0);
		final AbstractButton delete = (AbstractButton) find(ControlPanel.instance(), AbstractButton.class, "Delete group", 0);
		// Row count before adding; the two new groups land at rows and rows + 1.
		final int rows = table.getRowCount();
		onEdt(new Runnable() {
			public void run() {
				add.doClick();
				add.doClick();
			}
		});
		assertEquals(rows + 2, table.getRowCount());
		// the view focused again with no row chosen leaves Delete off
		final JInternalFrame hostFrame = ViewFixture.hostFrame(Cytoscape.getCurrentNetworkView().getTitle());
		onEdt(new Runnable() {
			public void run() {
				table.clearSelection();
				try {
					hostFrame.setSelected(true);
				} catch (PropertyVetoException e) {
				}
			}
		});
		assertFalse(delete.isEnabled());
		VisualItem tf2 = node(view, "TF2");
		view.deselectAll();
		// TF2 joins the second new group through the menu; renaming that row in the table must
		// rename it in TF2's attribute too.
		pick(rightClick(view, onScreen(view, tf2)), "Add to " + table.getValueAt(rows + 1, 0));
		onEdt(new Runnable() {
			public void run() {
				table.setValueAt("Transcription", rows + 1, 0);
			}
		});
		assertEquals("Transcription", groups(tf2));

		// choosing the first new row, then the second, selects the second's members
		onEdt(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(rows, rows);
				table.setRowSelectionInterval(rows + 1, rows + 1);
			}
		});
		settle();
		assertTrue(network.isSelected(network.getNode(tf2.getInt("cytoscapeID"))));
		// Exactly one node selected: TF2, the only member of the group in the chosen row.
		assertEquals(1, network.getSelectedNodes().size());

		// deleting the chosen last group leaves a current group that the menu can name
		onEdt(new Runnable() {
			public void run() {
				// Deletes the chosen row, which is the last group, so the current group has to
				// move to one that still exists.
				delete.doClick();
			}
		});
		assertEquals(rows + 1, table.getRowCount());
		assertEquals("", groups(tf2));
		view.deselectAll();
		JPopupMenu menu = rightClick(view, onScreen(view, tf2));
		// The menu must name the group now at row rows, the first of the two added above.
		assertNotNull(find(menu, AbstractButton.class, "Add to " + table.getValueAt(rows, 0), 0));
		menu.setVisible(false);

		// removing a group listed before the current one keeps the current one
		view.groupsManager.addGroup();
		view.groupsManager.addGroup();
		String current = view.groupsManager.getGroupName(rows + 1);
		view.groupsManager.setCurrentGroup(rows + 1);
		view.groupsManager.removeGroup(rows);
		assertEquals(current, view.groupsManager.getCurrentGroupName());
		view.deselectAll();
	}

	@Test
	public void menuPlacesAHiddenLabelFirst() throws Exception {
		// Slider index 1 is label density; at 100 fewer labels show, so a hidden one can be found.
		final JSlider density = (JSlider) find(ControlPanel.instance(), JSlider.class, null, 1);
		onEdt(new Runnable() {
			public void run() {
				density.setValue(100);
			}
		});
		VisualItem hidden = null;
		paint(view);
		Iterator nodesIt = view.getVisualization().items("graph.nodes");
		// Skips downstream genes and stops at the first node whose label did not show after the
		// paint.
		while (nodesIt.hasNext() && hidden == null) {
			VisualItem node = (VisualItem) nodesIt.next();
			if (!node.getBoolean("downstreamGene") && !labelOf(node).isVisible())
				hidden = node;
		}
		assertNotNull(hidden);
		// Placing the label first must make it visible at the same density.
		pick(rightClick(view, onScreen(view, hidden)), "Place this label first");
		paint(view);
		assertTrue(labelOf(hidden).isVisible());
		onEdt(new Runnable() {
			public void run() {
				// Restores the density the other tests expect.
				density.setValue(20);
			}
		});
	}

	@Test
	public void viewCreatedAgainStartsWithTheSavedGroups() throws Exception {
		view.deselectAll();
		pick(rightClick(view, onScreen(view, node(view, "KIN3"))), "Add to a new group");
		String group = view.groupsManager.getGroupName(view.groupsManager.getNumGroups() - 1);
		// a node added to it and removed again keeps an empty attribute, which names no group
		VisualItem kin2 = node(view, "KIN2");
		view.groupsManager.setCurrentGroup(view.groupsManager.getNumGroups() - 1);
		view.deselectAll();
		pick(rightClick(view, onScreen(view, kin2)), "Add to " + group);
		pick(rightClick(view, onScreen(view, kin2)), "Remove from " + group);
		// Closing and recreating replaces the shared view, so tests run after this one use the new
		// view.
		ViewFixture.closeViews();
		view = ViewFixture.createView();
		boolean found = false;
		// Checks every group: one name must match the saved group, and none may be empty.
		for (int i = 0; i < view.groupsManager.getNumGroups(); i++) {
			found |= view.groupsManager.getGroupName(i).equals(group);
			assertFalse(view.groupsManager.getGroupName(i).equals(""));
		}
		assertTrue(found);
	}

	// The groups that the host attribute of a node or edge names
	private static String groups(VisualItem item) {
		boolean isNode = item instanceof NodeItem;
		// Node or edge attributes by item type; cytoscapeID turns the view item into the host
		// identifier.
		CyAttributes attributes = isNode ? Cytoscape.getNodeAttributes() : Cytoscape.getEdgeAttributes();
		String id = isNode ? network.getNode(item.getInt("cytoscapeID")).getIdentifier()
				: network.getEdge(item.getInt("cytoscapeID")).getIdentifier();
		// The sample data's own attributes; the first other attribute name is taken as the groups
		// attribute, and null comes back if there is none.
		List known = Arrays.asList(new String[] {"Localization", "Function"});
		String[] names = attributes.getAttributeNames();
		for (int i = 0; i < names.length; i++) {
			if (!known.contains(names[i]))
				return attributes.getStringAttribute(id, names[i]);
		}
		return null;
	}
}
