/*
 * Tests share one view built once on the sample network, with the host's first node selected
 * beforehand; several tests set sliders and check boxes back and clear the selection so later ones
 * start alike. Input goes through ViewFixture: mouse events at an item's screen point or clicks on
 * Swing controls on the event thread, then settle before checking. Results are read from the
 * view's items (grid cells, bioCategory, highlight and path flags, label visibility after a
 * paint), from the host network's selection, and from pixels of a painted image. The private
 * helpers at the end turn control points, clusters, visible labels and separator pixels into
 * values the tests compare.
 */
package valreRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static valreRia.ViewFixture.click;
import static valreRia.ViewFixture.labelOf;
import static valreRia.ViewFixture.mouse;
import static valreRia.ViewFixture.node;
import static valreRia.ViewFixture.onEdt;
import static valreRia.ViewFixture.onScreen;
import static valreRia.ViewFixture.paint;
import static valreRia.ViewFixture.settle;
import static valreRia.ViewFixture.spotOf;

import cytoscape.CyNetwork;
import cytoscape.Cytoscape;
import cytoscape.visual.GlobalAppearance;
import cytoscape.visual.NodeAppearance;
import cytoscape.visual.VisualStyle;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import prefuse.Visualization;
import prefuse.util.ColorLib;
import prefuse.visual.AggregateItem;
import prefuse.visual.DecoratorItem;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

/**
 * The layered view's jobs, through the host stand-in on the sample data.
 */
public class LayeredViewTest {
	private static ValreRia view;
	private static Visualization vis;
	private static CyNetwork network;
	// whether a node selected in the host before the view was made showed as selected in it
	private static boolean hostSelectionShown;

	/**
	 * Host node 0 is selected before the view exists; the flag records whether the view showed it,
	 * then deselectAll clears it for the tests.
	 */
	@BeforeClass
	public static void createView() throws Exception {
		ViewFixture.startHost();
		network = Cytoscape.getCurrentNetwork();
		network.setSelectedNodeState(Collections.singletonList(network.getNode(0)), true);
		view = ViewFixture.createView();
		vis = view.getVisualization();
		hostSelectionShown = node(view, network.getNode(0).getIdentifier()).getBoolean("cytoselected");
		view.deselectAll();
	}

	@AfterClass
	public static void closeView() throws Exception {
		ViewFixture.closeViews();
	}

	@Test
	public void createdViewHasEveryNodeInItsBandWithSeparatorsCurvesAndLabelsApart() throws Exception {
		// A band b spans the grid rows strictly between bounds[b - 1] (0 for the first band) and
		// bounds[b]; with bounds {5, 10, ...} a node in band 1 must sit in rows 6 to 9. Downstream
		// genes use the last band.
		int[] bounds = view.searchGridLayout.getLayerBounds();
		Set cells = new HashSet();
		Iterator nodesIt = vis.items("graph.nodes");
		while (nodesIt.hasNext()) {
			NodeItem node = (NodeItem) nodesIt.next();
			Point cell = view.searchGridLayout.pointLocation(node);
			// Cells are keyed as "x,y" text; a failed add means two nodes in one cell.
			assertTrue("two nodes share a cell", cells.add(cell.x + "," + cell.y));
			int band = node.getBoolean("downstreamGene") ? bounds.length - 1 : node.getInt("bioCategory");
			// Nodes flagged anyLayer may sit in any band, so only the others are checked.
			if (!node.getBoolean("anyLayer")) {
				int top = band == 0 ? 0 : bounds[band - 1];
				assertTrue(cell.y > top && cell.y < bounds[band]);
			}
		}
		// DGA1's category is the index of the last band, the one used for downstream genes.
		assertEquals(bounds.length - 1, node(view, "DGA1").getInt("bioCategory"));
		assertTrue(node(view, "XYZ9").getBoolean("anyLayer"));
		assertTrue(hostSelectionShown);

		// the bands and the separators' labels follow the order chosen in the dialog, where
		// Nucleus was moved up to the top
		assertEquals(0, node(view, "TF1").getInt("bioCategory"));
		assertEquals(3, node(view, "KIN1").getInt("bioCategory"));
		Iterator dividersIt = vis.items("dividers");
		// Dividers come in layer order, so the index picks the expected label.
		for (int layer = 0; dividersIt.hasNext(); layer++) {
			VisualItem divider = (VisualItem) dividersIt.next();
			assertEquals(new String[] {"Nucleus", "Extracellular", "Plasma membrane", "Cytoplasm"}[layer], divider.getString("label"));
		}
		assertTrue(separatorDrawn(0));

		// At least one edge's middle lies more than 5 units from the straight line, so bundling
		// bent something.
		boolean curved = false;
		Iterator edgesIt = vis.items("graph.edges");
		while (edgesIt.hasNext()) {
			curved |= distanceFromStraight((EdgeItem) edgesIt.next()) > 5;
		}
		assertTrue(curved);

		// Every pair of visible labels, node and cluster labels together, must have bounds that do
		// not overlap.
		List labels = visibleLabels();
		for (int i = 0; i < labels.size(); i++) {
			for (int j = i + 1; j < labels.size(); j++) {
				assertFalse(((VisualItem) labels.get(i)).getBounds().intersects(((VisualItem) labels.get(j)).getBounds()));
			}
		}
	}

	@Test
	public void visualStyleComesFromTheHostAndFollowsTheVizMapper() throws Exception {
		VisualStyle style = Cytoscape.getVisualMappingManager().getVisualStyle();
		NodeAppearance nodeStyle = style.getNodeAppearanceCalculator().getDefaultAppearance();
		GlobalAppearance global = style.getGlobalAppearanceCalculator().getDefaultAppearance();
		NodeItem tf1 = (NodeItem) node(view, "TF1");
		assertEquals(nodeStyle.getFillColor(), tf1.get("fillColor"));
		assertEquals(nodeStyle.getBorderColor(), tf1.get("borderColor"));
		assertEquals("TF1", tf1.getString("label"));
		assertEquals(nodeStyle.getFont(), tf1.get("baseFont"));
		// Item size is the style's node width over 30; a width of 60 gives size 2.
		assertEquals(nodeStyle.getWidth() / 30.0, tf1.getSize(), 1e-9);
		VisualItem edge = (VisualItem) tf1.edges().next();
		assertEquals(style.getEdgeAppearanceCalculator().getDefaultAppearance().getColor(), edge.get("fillColor"));
		// an edge without a line type is as wide as one with the style's line of width 1
		float width = view.colorManager.edgeStrokeAction.getStroke(edge).getLineWidth();
		Object lineType = edge.get("lineType");
		// The line type is cleared for this check and put back after, so later tests see the edge
		// as it was.
		edge.set("lineType", null);
		assertEquals(width, view.colorManager.edgeStrokeAction.getStroke(edge).getLineWidth(), 1e-6);
		edge.set("lineType", lineType);
		assertEquals(global.getBackgroundColor(), view.getBackground());
		// ColorLib.color turns the style's Color into prefuse's int colour so the two can be
		// compared.
		assertEquals(ColorLib.color(nodeStyle.getFillColor()), tf1.getFillColor());

		// shapes and fill chosen in the VizMapper window
		final JComboBox shapes = (JComboBox) ViewFixture.find(Cytoscape.getDesktop().getVizMapUI().getContentPane(), JComboBox.class, null, 0);
		// Host shape 10 must become view shape 13, 6 become 12 and 1 become 11, the extra codes
		// that ExtendedShapeRendererTest draws.
		int[] hostShapes = {10, 6, 1};
		int[] viewShapes = {13, 12, 11};
		for (int i = 0; i < hostShapes.length; i++) {
			final int shape = hostShapes[i];
			onEdt(new Runnable() {
				public void run() {
					shapes.setSelectedIndex(shape);
				}
			});
			assertEquals(viewShapes[i], tf1.getShape());
		}
		// Changing the default appearance and firing the mapping manager's change must recolour
		// the node.
		nodeStyle.setFillColor(Color.ORANGE);
		Cytoscape.getVisualMappingManager().fireStateChanged();
		settle();
		assertEquals(ColorLib.color(Color.ORANGE), tf1.getFillColor());

		// a node selected in the host takes the style's selection colour
		network.setSelectedNodeState(Collections.singletonList(network.getNode(tf1.getInt("cytoscapeID"))), true);
		settle();
		assertEquals(ColorLib.color(global.getNodeSelectionColor()), tf1.getFillColor());
		view.deselectAll();
	}

	@Test
	public void clicksSelectInTheViewAndTheHostBothWays() throws Exception {
		VisualItem kin1 = node(view, "KIN1");
		VisualItem kin2 = node(view, "KIN2");
		// A plain click selects KIN1 in the host, and the host's list shows it alone.
		click(view, onScreen(view, kin1), InputEvent.BUTTON1_MASK, 1);
		assertTrue(isSelected(kin1));
		JList list = (JList) ViewFixture.find(Cytoscape.getDesktop().getNetworkViewManager().getDesktopPane(), JList.class, null, 0);
		assertEquals(1, list.getSelectedIndices().length);
		assertEquals("KIN1", list.getSelectedValue());
		// Shift adds KIN2; shift on KIN1 again turns it off while KIN2 stays.
		click(view, onScreen(view, kin2), InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK, 1);
		assertTrue(isSelected(kin1) && isSelected(kin2));
		click(view, onScreen(view, kin1), InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK, 1);
		assertFalse(isSelected(kin1));
		assertTrue(isSelected(kin2));

		// double-click inside a cluster's hull, beside its first gene, selects all its genes
		AggregateItem cluster = (AggregateItem) vis.items("aggregates").next();
		VisualItem gene = (VisualItem) cluster.items().next();
		click(view, spotOf(view, cluster, gene.getX(), gene.getY()), InputEvent.BUTTON1_MASK, 2);
		Iterator genesIt = cluster.items();
		while (genesIt.hasNext()) {
			assertTrue(isSelected((VisualItem) genesIt.next()));
		}
		// The double-click replaced the selection rather than adding to it.
		assertFalse(isSelected(kin2));

		// A click at (3, 3), where no item is, clears the host selection.
		click(view, new Point(3, 3), InputEvent.BUTTON1_MASK, 1);
		assertTrue(network.getSelectedNodes().isEmpty());

		// a selection made in the host's list colours the node
		final JList hostList = list;
		onEdt(new Runnable() {
			public void run() {
				hostList.setSelectedValue("KIN3", false);
			}
		});
		settle();
		assertTrue(node(view, "KIN3").getBoolean("cytoselected"));
		view.deselectAll();
	}

	@Test
	public void draggedNodesMoveWithTheirEdgesHullAndLabel() throws Exception {
		// a clustered gene is selected; a shift-drag of another node moves both
		VisualItem gene = node(view, "DGA1");
		// DGA1 joins the selected group directly, without a click, so the drag has a second node
		// to carry.
		vis.getFocusGroup("selected").addTuple(gene);
		VisualItem dragged = node(view, "DGH8");
		double geneX = gene.getX();
		Point from = spotOf(view, dragged, dragged.getX(), dragged.getY());
		// The drag moves 40 right and 25 down in screen pixels.
		Point to = new Point(from.x + 40, from.y + 25);
		Point draggedTo = onScreen(view, dragged);
		draggedTo.translate(40, 25);
		int shift = InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK;
		// Move, press, drag and release are sent in the order real mouse input has.
		mouse(view, MouseEvent.MOUSE_MOVED, from, 0, 0, MouseEvent.NOBUTTON);
		mouse(view, MouseEvent.MOUSE_PRESSED, from, shift, 1, MouseEvent.BUTTON1);
		mouse(view, MouseEvent.MOUSE_DRAGGED, to, shift, 1, MouseEvent.BUTTON1);
		mouse(view, MouseEvent.MOUSE_RELEASED, to, shift, 1, MouseEvent.BUTTON1);
		settle();
		assertEquals(draggedTo, onScreen(view, dragged));
		// Pixels divided by the scale give layout units: at scale 2 the 40-pixel drag moves DGA1
		// by 20, checked within 1.
		assertEquals(geneX + 40 / view.getScale(), gene.getX(), 1);
		EdgeItem edge = (EdgeItem) ((NodeItem) dragged).edges().next();
		List points = (List) edge.get("splineBetaAdjusted");
		// Index 0 if the dragged node is the edge's source, otherwise the last point; either end
		// must follow the node.
		Point2D end = (Point2D) points.get(edge.getSourceItem() == dragged ? 0 : points.size() - 1);
		assertEquals(dragged.getX(), end.getX(), 1e-6);
		assertEquals(dragged.getY(), end.getY(), 1e-6);
		float[] hull = (float[]) clusterOf(gene).get(VisualItem.POLYGON);
		Polygon polygon = new Polygon();
		// The hull holds x, y pairs and may carry NaN after the last point, where reading stops.
		for (int i = 0; i + 1 < hull.length && !Float.isNaN(hull[i]); i += 2) {
			polygon.addPoint((int) hull[i], (int) hull[i + 1]);
		}
		assertTrue(polygon.contains(gene.getX(), gene.getY()));
		assertEquals(dragged.getX(), labelOf(dragged).getX(), 1e-6);
		view.deselectAll();
	}

	@Test
	public void ctrlClicksTraceThePathwayAndHoverShowsTheShortestPath() throws Exception {
		int ctrl = InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK;
		// Ctrl-clicking GRF1 then KIN1 marks a pathway between them: RCP1 lies on it, WNL4 does
		// not.
		click(view, onScreen(view, node(view, "GRF1")), ctrl, 1);
		click(view, onScreen(view, node(view, "KIN1")), ctrl, 1);
		assertTrue(node(view, "RCP1").getBoolean("onPathway"));
		assertTrue(node(view, "KIN1").getBoolean("onPathway"));
		assertFalse(node(view, "WNL4").getBoolean("onPathway"));
		assertTrue(view.colorManager.pathColoring);
		VisualItem offPath = node(view, "WNL4");
		// With path colouring on, an off-path node's shown fill differs from its style fill.
		assertFalse(ColorLib.color((Color) offPath.get("fillColor")) == offPath.getFillColor());

		// Hovering over KIN1, the pathway's end, marks the shortest path.
		mouse(view, MouseEvent.MOUSE_MOVED, onScreen(view, node(view, "KIN1")), 0, 0, MouseEvent.NOBUTTON);
		settle();
		assertTrue(node(view, "RCP1").getBoolean("onShortestPath"));
		// two labels on the shortest path, or both placed first, outrank each other one way only
		LabelSorter sorter = new LabelSorter();
		DecoratorItem begin = labelOf(node(view, "GRF1"));
		DecoratorItem onPath = labelOf(node(view, "RCP1"));
		assertEquals(-sorter.compare(begin, onPath), sorter.compare(onPath, begin));
		// userInterest is set on both labels' nodes, then cleared, so later tests see the usual
		// order.
		begin.getDecoratedItem().setBoolean("userInterest", true);
		onPath.getDecoratedItem().setBoolean("userInterest", true);
		assertEquals(-sorter.compare(begin, onPath), sorter.compare(onPath, begin));
		begin.getDecoratedItem().setBoolean("userInterest", false);
		onPath.getDecoratedItem().setBoolean("userInterest", false);

		// a third node starts over, shift keeping the selection but for the old pathway; a second
		// click on it alone cancels
		VisualItem tf3 = node(view, "TF3");
		click(view, onScreen(view, tf3), ctrl | InputEvent.SHIFT_MASK, 1);
		assertFalse(node(view, "RCP1").getBoolean("onPathway"));
		assertFalse(node(view, "RCP1").isInGroup("selected"));
		assertTrue(tf3.getBoolean("onShortestPath"));
		// Ctrl alone on TF3 again removes its shortest-path mark.
		click(view, onScreen(view, tf3), ctrl, 1);
		assertFalse(tf3.getBoolean("onShortestPath"));
		view.deselectAll();
	}

	@Test
	public void settingsTabActsOnTheView() throws Exception {
		final ControlPanel panel = ControlPanel.instance();
		// Slider 0 at 0 straightens each non-self edge to within half a unit; 10 is set back
		// after.
		setSlider(panel, 0, 0);
		Iterator edgesIt = vis.items("graph.edges");
		while (edgesIt.hasNext()) {
			EdgeItem edge = (EdgeItem) edgesIt.next();
			if (edge.getSourceItem() != edge.getTargetItem())
				assertEquals(0, distanceFromStraight(edge), 0.5);
		}
		setSlider(panel, 0, 10);

		// The visible label count at density 20 is compared with the count at 100.
		int dense = visibleLabels().size();
		setSlider(panel, 1, 100);
		assertTrue(visibleLabels().size() < dense);
		setSlider(panel, 1, 20);

		// Slider 2 at 0 hides the first cluster's label; 40 restores it.
		setSlider(panel, 2, 0);
		assertFalse(labelOf((VisualItem) vis.items("aggregates").next()).isVisible());
		setSlider(panel, 2, 40);

		// Check box 0 shows or hides the clusters, check box 1 the separators.
		setChecked(panel, 0, false);
		assertFalse(((VisualItem) vis.items("aggregates").next()).isVisible());
		setChecked(panel, 0, true);
		assertTrue(((VisualItem) vis.items("aggregates").next()).isVisible());

		// the cluster colour, chosen in the colour dialog
		final AbstractButton colorButton = (AbstractButton) ((JLabel) ViewFixture.find(panel, JLabel.class, "Cluster color", 0)).getLabelFor();
		// The colour button opens a modal chooser, so it is clicked later on the event thread and
		// answered after a one-second wait.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				colorButton.doClick();
			}
		});
		Thread.sleep(1000);
		onEdt(new Runnable() {
			public void run() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					// Each showing JDialog is taken as the colour chooser: its colour is set to
					// magenta and OK pressed.
					if (windows[i] instanceof JDialog && windows[i].isShowing()) {
						JDialog dialog = (JDialog) windows[i];
						((JColorChooser) ViewFixture.find(dialog.getContentPane(), JColorChooser.class, null, 0)).setColor(Color.MAGENTA);
						((AbstractButton) ViewFixture.find(dialog.getContentPane(), AbstractButton.class, "OK", 0)).doClick();
					}
				}
			}
		});
		settle();
		assertEquals(ColorLib.color(Color.MAGENTA), ((VisualItem) vis.items("aggregates").next()).getStrokeColor());

		setChecked(panel, 1, false);
		assertFalse(separatorDrawn(0));
		setChecked(panel, 1, true);
	}

	@Test
	public void zoomKeepsLabelSizeOnScreenAndHoverHighlightsNeighbours() throws Exception {
		final VisualItem kin2 = node(view, "KIN2");
		final Point p = onScreen(view, kin2);
		double scale = view.getScale();
		VisualItem tf3 = node(view, "TF3");
		// TF3's own font is removed for this check and put back after.
		Object font = tf3.get("baseFont");
		tf3.set("baseFont", null);
		onEdt(new Runnable() {
			public void run() {
				// A wheel rotation of -3 at KIN2's screen point zooms the view.
				view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, p.x, p.y, 0,
						false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -3));
			}
		});
		settle();
		assertTrue(view.getScale() != scale);
		paint(view);
		DecoratorItem label = labelOf(node(view, "TF2"));
		// Font size times scale stays at 12 screen points, within 0.5; at scale 2 the label font
		// is 6.
		assertEquals(12, label.getFont().getSize2D() * view.getScale(), 0.5);
		// so does the default font of a node that has no font of its own
		assertEquals(12, labelOf(tf3).getFont().getSize2D() * view.getScale(), 0.5);
		tf3.set("baseFont", font);

		// Hover over KIN2 highlights its neighbour TF2 and its edge; moving to the empty corner
		// (3, 3) clears both.
		mouse(view, MouseEvent.MOUSE_MOVED, onScreen(view, kin2), 0, 0, MouseEvent.NOBUTTON);
		settle();
		assertTrue(kin2.isHover());
		assertTrue(node(view, "TF2").isHighlighted());
		assertTrue(((VisualItem) ((NodeItem) kin2).edges().next()).isHighlighted());
		mouse(view, MouseEvent.MOUSE_MOVED, new Point(3, 3), 0, 0, MouseEvent.NOBUTTON);
		settle();
		assertFalse(kin2.isHover());
		assertFalse(node(view, "TF2").isHighlighted());
	}

	private static boolean isSelected(VisualItem node) {
		// cytoscapeID maps the view item to its host node.
		return network.isSelected(network.getNode(node.getInt("cytoscapeID")));
	}

	/**
	 * Sets the panel's index-th slider on the event thread, then settles so the view has updated
	 * before the caller checks.
	 */
	private static void setSlider(final Container panel, final int index, final int value) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				((JSlider) ViewFixture.find(panel, JSlider.class, null, index)).setValue(value);
			}
		});
		settle();
	}

	private static void setChecked(final Container panel, final int index, final boolean checked) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				((JCheckBox) ViewFixture.find(panel, JCheckBox.class, null, index)).setSelected(checked);
			}
		});
		settle();
	}

	// How far the middle of an edge's curve lies from the middle of the straight line
	private static double distanceFromStraight(EdgeItem edge) {
		List points = (List) edge.get("splineBetaAdjusted");
		Point2D first = (Point2D) points.get(0);
		Point2D last = (Point2D) points.get(points.size() - 1);
		// A straight edge gives 0, since its middle spline point is the midpoint of its ends.
		return EdgeBundler.getNextSplinePoint(points, 50).distance((first.getX() + last.getX()) / 2, (first.getY() + last.getY()) / 2);
	}

	private static AggregateItem clusterOf(VisualItem gene) {
		Iterator clustersIt = vis.items("aggregates");
		while (clustersIt.hasNext()) {
			AggregateItem cluster = (AggregateItem) clustersIt.next();
			if (cluster.containsItem(gene))
				return cluster;
		}
		// null when no cluster contains the gene.
		return null;
	}

	// The node and cluster labels shown after a paint
	static List visibleLabels() throws Exception {
		// Paints first, so visibility reflects the current settings.
		paint(view);
		List labels = new ArrayList();
		Iterator labelsIt = vis.items("labels");
		while (labelsIt.hasNext()) {
			VisualItem label = (VisualItem) labelsIt.next();
			if (label.isVisible())
				labels.add(label);
		}
		labelsIt = vis.items("aggregateLabels");
		while (labelsIt.hasNext()) {
			VisualItem label = (VisualItem) labelsIt.next();
			if (label.isVisible())
				labels.add(label);
		}
		return labels;
	}

	// Whether a layer's separator line is drawn right of the nodes, where only it reaches
	private static boolean separatorDrawn(int layer) throws Exception {
		Rectangle2D nodes = vis.getBounds("graph.nodes");
		// Just right of the nodes' bounds, on the layer's boundary row scaled by SCALE to layout
		// units, converted to screen pixels.
		Point p = onScreen(view, nodes.getMaxX(), view.searchGridLayout.getLayerBounds()[layer] * SearchGridLayout.SCALE);
		BufferedImage image = paint(view);
		// Scans from there to the image's right edge for a pixel of grey level 102.
		for (int x = p.x; x < image.getWidth(); x++) {
			if (image.getRGB(x, p.y) == ColorLib.gray(102))
				return true;
		}
		return false;
	}
}
