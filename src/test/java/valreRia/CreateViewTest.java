/*
 * Drives the create-view path through the real Swing components: each test finds buttons and combo
 * boxes by class and text with ViewFixture.find, clicks them on the event thread with onEdt, waits
 * with settle or sleeps, then compares the open views, the progress window and the host's current
 * network or view with what they were before. The tests share the host and its current network, so
 * closing a host frame in one test changes what the next sees. The second test therefore reopens a
 * view of its network, and the third reselects the sample network before it ends.
 */
package valreRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static valreRia.ViewFixture.find;
import static valreRia.ViewFixture.onEdt;

import cytoscape.CyNetwork;
import cytoscape.Cytoscape;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

import prefuse.action.Action;
import prefuse.visual.EdgeItem;

/**
 * The create-view entry's and dialog's checks, and Cancel in the layout's progress window.
 */
public class CreateViewTest {

	/**
	 * Runs once after every test here, so views created in this class do not stay open for later
	 * test classes.
	 */
	@AfterClass
	public static void closeView() throws Exception {
		ViewFixture.closeViews();
	}

	/**
	 * With no layer attribute chosen, Create must keep the dialog showing with an explanatory
	 * label, add no view and open no progress window.
	 */
	@Test
	public void createWithoutLayerAttributeSaysSoAndCreatesNothing() throws Exception {
		final CreateViewDialog dialog = ViewFixture.openDialog();
		// Snapshot of the open views, compared after the click to show that nothing was added.
		List before = ViewFixture.views();
		onEdt(new Runnable() {
			public void run() {
				((AbstractButton) find(dialog, AbstractButton.class, "Create", 0)).doClick();
			}
		});
		// Lets work queued by the click run first, so a view or progress window created later on
		// the event thread would still be seen.
		ViewFixture.settle();
		assertTrue(dialog.isShowing());
		assertNotNull(find(dialog, JLabel.class, "Choose a layer attribute first.", 0));
		assertEquals(before, ViewFixture.views());
		assertNull(ViewFixture.progressFrame());
		// Disposed on the event thread, since no button of the dialog closes it in this test.
		onEdt(new Runnable() {
			public void run() {
				dialog.dispose();
			}
		});
	}

	/**
	 * Closes the host's view frame so the network stays current but has no view, then expects the
	 * entry's second message instead of the dialog.
	 */
	@Test
	public void createWithoutNetworkViewSaysSoAndOpensNothing() throws Exception {
		ViewFixture.startHost();
		CyNetwork network = Cytoscape.getCurrentNetwork();
		final JInternalFrame hostFrame = ViewFixture.hostFrame(network.getTitle());
		onEdt(new Runnable() {
			public void run() {
				hostFrame.doDefaultCloseAction();
			}
		});
		assertNull(Cytoscape.getCurrentNetworkView());
		List before = ViewFixture.views();
		// the message is modal, so the entry is picked later on the event thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ViewFixture.createViewEntry().doClick();
			}
		});
		// A fixed pause, since nothing signals that the message is up; the one-element arrays
		// below carry results out of the anonymous Runnable, which can only see final locals.
		Thread.sleep(1000);
		final String[] message = new String[1];
		final boolean[] dialogShown = new boolean[1];
		onEdt(new Runnable() {
			public void run() {
				// Any showing CreateViewDialog counts against the test; each showing JDialog
				// holding a JOptionPane gives up its message and is disposed, which also lets the
				// blocked click return.
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					dialogShown[0] |= windows[i] instanceof CreateViewDialog && windows[i].isShowing();
					JOptionPane pane = windows[i].isShowing() && windows[i] instanceof JDialog
							? (JOptionPane) find(((JDialog) windows[i]).getContentPane(), JOptionPane.class, null, 0) : null;
					if (pane != null) {
						message[0] = (String) pane.getMessage();
						windows[i].dispose();
					}
				}
			}
		});
		assertEquals("There is no current network view: open a view of the network first.", message[0]);
		assertFalse(dialogShown[0]);
		ViewFixture.settle();
		assertNull(ViewFixture.progressFrame());
		assertEquals(before, ViewFixture.views());
		// Gives the network a view again so later tests find a current network view.
		ViewFixture.openHostView(network);
	}

	/**
	 * Starts a layout long enough to interrupt, presses Cancel once it has run 30 iterations, and
	 * checks that iterations stop, the progress window and busy cursor go, and edges start at the
	 * nodes' final places.
	 */
	@Test
	public void cancelStopsTheLayoutWhereItIsAndPostProcesses() throws Exception {
		ViewFixture.startHost();
		CyNetwork sample = Cytoscape.getCurrentNetwork();
		// a network whose layout runs for several seconds: 400 nodes in four layers, each
		// linked to two others
		CyNetwork big = new CyNetwork("Generated");
		// Fixed seed, so the random targets, and with them the layout's running time, are the same
		// on every run.
		Random random = new Random(1);
		for (int i = 0; i < 400; i++) {
			big.addNode("G" + i);
			// i % 4 spreads the nodes evenly: G0 in Layer 0, G1 in Layer 1, G4 back in Layer 0,
			// giving 100 nodes per layer.
			Cytoscape.getNodeAttributes().setAttribute("G" + i, "Localization", "Layer " + i % 4);
		}
		for (int i = 0; i < 800; i++) {
			// Source i % 400 makes each node the source of exactly two of the 800 edges; a random
			// target equal to the source gives a self edge.
			big.addEdge(big.getNode(i % 400), big.getNode(random.nextInt(400)), "pp");
		}
		ViewFixture.openHostView(big);
		final CreateViewDialog dialog = ViewFixture.openDialog();
		List before = ViewFixture.views();
		onEdt(new Runnable() {
			public void run() {
				((JComboBox) find(dialog, JComboBox.class, null, 0)).setSelectedItem("Localization");
				((AbstractButton) find(dialog, AbstractButton.class, "Create", 0)).doClick();
			}
		});
		ValreRia view = ViewFixture.newView(before);
		assertNotNull(view);
		Action layout = view.getVisualization().getAction("layout");
		// Polls every 100 ms, at most 100 times (about ten seconds), until 30 iterations have run,
		// so Cancel reaches a layout in progress.
		for (int i = 0; i < 100 && view.searchGridLayout.iteration < 30; i++) {
			Thread.sleep(100);
		}
		final AbstractButton cancel = (AbstractButton) find(ViewFixture.progressFrame().getContentPane(), AbstractButton.class, "Cancel", 0);
		onEdt(new Runnable() {
			public void run() {
				cancel.doClick();
			}
		});
		// Reads the count after a wait, then checks a second later that it has not moved, which
		// shows the layout stopped rather than slowed.
		Thread.sleep(1000);
		ViewFixture.settle();
		int stoppedAt = view.searchGridLayout.iteration;
		Thread.sleep(1000);
		assertEquals(stoppedAt, view.searchGridLayout.iteration);
		// by itself it ends only after more node samples without improvement than there are nodes
		assertTrue(stoppedAt < 400);
		assertFalse(layout.isRunning() || layout.isScheduled());
		assertNull(ViewFixture.progressFrame());
		assertEquals(Cursor.getDefaultCursor(), view.getCursor());
		// the post-process drew each edge from where its source node now is
		Iterator edgesIt = view.getVisualization().items("graph.edges");
		while (edgesIt.hasNext()) {
			EdgeItem edge = (EdgeItem) edgesIt.next();
			Point2D start = (Point2D) ((List) edge.get("splineBetaAdjusted")).get(0);
			assertEquals(edge.getSourceItem().getX(), start.getX(), 1e-6);
			assertEquals(edge.getSourceItem().getY(), start.getY(), 1e-6);
		}

		// Closes the generated network's frame and selects the sample's, so the sample is the
		// current network again for the tests that follow.
		final JInternalFrame bigFrame = ViewFixture.hostFrame(big.getTitle());
		final JInternalFrame sampleFrame = ViewFixture.hostFrame(sample.getTitle());
		onEdt(new Runnable() {
			public void run() {
				bigFrame.doDefaultCloseAction();
				try {
					sampleFrame.setSelected(true);
				} catch (PropertyVetoException e) {
				}
			}
		});
		assertEquals(sample, Cytoscape.getCurrentNetwork());
	}
}
