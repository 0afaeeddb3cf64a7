package valreRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static valreRia.ViewFixture.find;
import static valreRia.ViewFixture.onEdt;

import java.awt.Cursor;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.Test;

import prefuse.action.Action;

/**
 * The create-view dialog's checks, and Cancel in the layout's progress window.
 */
public class CreateViewTest {

	@AfterClass
	public static void closeView() throws Exception {
		ViewFixture.closeViews();
	}

	@Test
	public void createWithoutLayerAttributeSaysSoAndCreatesNothing() throws Exception {
		final CreateViewDialog dialog = ViewFixture.openDialog();
		List before = ViewFixture.views();
		onEdt(new Runnable() {
			public void run() {
				((AbstractButton) find(dialog, AbstractButton.class, "Create", 0)).doClick();
			}
		});
		ViewFixture.settle();
		assertTrue(dialog.isShowing());
		assertNotNull(find(dialog, JLabel.class, "Choose a layer attribute first.", 0));
		assertEquals(before, ViewFixture.views());
		assertNull(ViewFixture.progressFrame());
		onEdt(new Runnable() {
			public void run() {
				dialog.dispose();
			}
		});
	}

	@Test
	public void cancelStopsTheLayoutAndPostProcesses() throws Exception {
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
		assertTrue(layout.isRunning() || layout.isScheduled());
		final AbstractButton cancel = (AbstractButton) find(ViewFixture.progressFrame().getContentPane(), AbstractButton.class, "Cancel", 0);
		onEdt(new Runnable() {
			public void run() {
				cancel.doClick();
			}
		});
		Thread.sleep(1000);
		ViewFixture.settle();
		assertFalse(layout.isRunning() || layout.isScheduled());
		assertNull(ViewFixture.progressFrame());
		assertEquals(Cursor.getDefaultCursor(), view.getCursor());
		assertNotNull(((prefuse.visual.VisualItem) view.getVisualization().items("graph.edges").next()).get("edgeSpline"));
	}
}
