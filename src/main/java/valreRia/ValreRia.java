/*
 * Mirrors the host's current network as a prefuse graph, tags each node with its layer index,
 * downstream flag and function cluster, and wires renderers, named actions and controls onto one
 * Visualization. The "layout" action list runs SearchGridLayout with a wait cursor, while
 * "layoutPostProcess" rebuilds the edge bundles, then the hulls through "aggLayout", then the
 * colours. Selection flows both ways: changes to the "selected" focus group are pushed to the host
 * in tupleSetChanged, and host select events set the "cytoselected" column and rerun "color". The
 * constructor's order matters, since createGraph fills functionNames before createClusters reads
 * it.
 */
package valreRia;

import cytoscape.CyNetwork;
import cytoscape.Cytoscape;
import cytoscape.data.CyAttributes;
import cytoscape.data.SelectEvent;
import cytoscape.data.SelectEventListener;
import cytoscape.view.CytoscapeDesktop;
import cytoscape.visual.LineType;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.Action;
import prefuse.action.ActionList;
import prefuse.action.OccasionalRepaintAction;
import prefuse.action.RepaintAction;
import prefuse.action.SetCursorAction;
import prefuse.activity.Activity;
import prefuse.controls.ClickToSelect;
import prefuse.controls.ControlAdapter;
import prefuse.controls.GridDragger;
import prefuse.controls.PanControl;
import prefuse.controls.PathwayChooser;
import prefuse.controls.PopupMenuControl;
import prefuse.controls.WheelZoomControl;
import prefuse.controls.ZoomControl;
import prefuse.data.Graph;
import prefuse.data.Table;
import prefuse.data.Tuple;
import prefuse.data.event.TupleSetListener;
import prefuse.data.tuple.BatchTupleSet;
import prefuse.data.tuple.TupleSet;
import prefuse.render.AbstractShapeRenderer;
import prefuse.render.BundleEdgeRenderer;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EasyHoverShapeRenderer;
import prefuse.render.ExtendedShapeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.render.LineDividerRenderer;
import prefuse.render.PolygonRenderer;
import prefuse.util.ColorLib;
import prefuse.util.GraphicsLib;
import prefuse.visual.AggregateItem;
import prefuse.visual.AggregateTable;
import prefuse.visual.DecoratorItem;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualGraph;
import prefuse.visual.VisualItem;
import prefuse.visual.expression.InGroupPredicate;
import prefuse.visual.sort.MyRenderSorter;

/**
 * The layered view of the current network: one band per value of the layer attribute, top to
 * bottom as the CreateViewDialog orders them, and the downstream genes, clustered by function, in
 * an extra band at the bottom. Display 0 of its Visualization; the layout itself is started by
 * CytoscapeLayoutMonitor.
 */
public class ValreRia extends Display implements SelectEventListener, TupleSetListener {
	private static final long serialVersionUID = 1L;
	// Space kept between a cluster's hull and its nodes
	private static final int HULL_MARGIN = 15;

	public GroupsManager groupsManager;
	public ColorManager colorManager;
	public LabelLayout labelLayout;
	public EdgeBundler edgeBundler;
	public SearchGridLayout searchGridLayout;

	private CyNetwork cyNetwork;
	private VisualGraph graph;
	/**
	 * Kept so setShowSeparators can switch the dividers on and off; the same renderer is also
	 * handed to SearchGridLayout.
	 */
	private LineDividerRenderer lineDividerRenderer;
	// Function names of the downstream genes; a gene's bioFunction is an index in this list
	private List functionNames = new ArrayList();
	/**
	 * Both hull settings are read by HullLayout on each run of "aggLayout", which is why their
	 * setters rerun that action.
	 */
	private boolean showHulls;
	private Color hullColor;

	public ValreRia(CreateViewDialog cvd) {
		super(new Visualization());
		setSize(800, 600);
		cyNetwork = Cytoscape.getCurrentNetwork();
		final String title = Cytoscape.getCurrentNetworkView().getTitle();
		List layerValues = cvd.getLayerValues();
		String downstreamValue = cvd.getDownstreamValue();

		// Adding the graph under "graph" gives the "graph.nodes" group that the node label
		// decorators below are built on.
		graph = m_vis.addGraph("graph", createGraph(cvd, layerValues));
		// The listener is attached before anything is selected, so every later change to the focus
		// group reaches tupleSetChanged.
		BatchTupleSet selected = new BatchTupleSet();
		m_vis.addFocusGroup("selected", selected);
		selected.addTupleSetListener(this);
		// Must follow createGraph, which fills functionNames, and addGraph, whose node items it
		// gathers into aggregates.
		createClusters();
		m_vis.addDecorators("labels", "graph.nodes");
		m_vis.addDecorators("aggregateLabels", "aggregates");

		// One divider under each layer, carrying that layer's label
		Table dividers = new Table();
		// One row per layer value with its index: layer values [A, B] give rows (A, 0) and (B, 1).
		dividers.addColumn("label", String.class);
		dividers.addColumn("layer", int.class);
		for (int i = 0; i < layerValues.size(); i++) {
			int row = dividers.addRow();
			dividers.setString(row, "label", (String) layerValues.get(i));
			dividers.setInt(row, "layer", i);
		}
		m_vis.addTable("dividers", dividers);
		// The renderer gets its own copy of the layer list, together with whether a downstream
		// value was chosen and that value.
		lineDividerRenderer = new LineDividerRenderer(m_vis, new ArrayList(layerValues), downstreamValue != null, downstreamValue);

		// Nodes start with ExtendedShapeRenderer; it is replaced by EasyHoverShapeRenderer once
		// the layout object exists.
		DefaultRendererFactory renderers = new DefaultRendererFactory(new ExtendedShapeRenderer());
		BundleEdgeRenderer edgeRenderer = new BundleEdgeRenderer();
		// Edges are only stroked, so an open spline is never filled as a region.
		edgeRenderer.setRenderType(AbstractShapeRenderer.RENDER_TYPE_DRAW);
		renderers.setDefaultEdgeRenderer(edgeRenderer);
		LabelRenderer labelRenderer = new LabelRenderer("label");
		labelRenderer.setRenderType(AbstractShapeRenderer.RENDER_TYPE_FILL);
		renderers.add(new InGroupPredicate("labels"), labelRenderer);
		renderers.add(new InGroupPredicate("aggregateLabels"), labelRenderer);
		// Hulls are drawn as smoothed curves through the hull points computed by HullLayout.
		PolygonRenderer hullRenderer = new PolygonRenderer(Constants.POLY_TYPE_CURVE);
		hullRenderer.setCurveSlack(0.15f);
		renderers.add(new InGroupPredicate("aggregates"), hullRenderer);
		renderers.add(new InGroupPredicate("dividers"), lineDividerRenderer);
		m_vis.setRendererFactory(renderers);
		setItemSorter(new MyRenderSorter(graph.getEdgeTable()));

		// The layout gives the nodes their first grid positions
		searchGridLayout = new SearchGridLayout(graph, "layout", null, layerValues.size(), lineDividerRenderer);
		// After the swap every item is invalidated so its bounds are recomputed with the new
		// renderer.
		renderers.setDefaultRenderer(new EasyHoverShapeRenderer(this));
		m_vis.invalidateAll();

		// The bundler computes control points from the positions the layout has just given, so
		// each edge has an "edgeSpline" before its first paint.
		edgeBundler = new EdgeBundler(graph);
		colorManager = new ColorManager();
		// Node labels and cluster labels go into one array, so LabelLayout places both kinds
		// together on each paint.
		List labels = new ArrayList();
		Iterator labelsIt = m_vis.items("labels");
		while (labelsIt.hasNext()) {
			labels.add(labelsIt.next());
		}
		labelsIt = m_vis.items("aggregateLabels");
		while (labelsIt.hasNext()) {
			labels.add(labelsIt.next());
		}
		labelLayout = new LabelLayout((DecoratorItem[]) labels.toArray(new DecoratorItem[labels.size()]), new LabelSorter(), this);
		addPaintListener(labelLayout);
		colorManager.createColorRules(m_vis, labelLayout, graph.getEdgeTable());
		groupsManager = new GroupsManager(m_vis);

		// The layout runs until it cancels itself
		ActionList layout = new ActionList(Activity.INFINITY);
		// The wait cursor is set while the layout list runs; "layoutPostProcess" sets the default
		// cursor again.
		layout.add(searchGridLayout);
		layout.add(new OccasionalRepaintAction(5));
		layout.add(new SetCursorAction(this, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)));
		m_vis.putAction("layout", layout);
		ActionList postProcess = new ActionList();
		// Bundles are recomputed from the final node positions first, then hulls and colours
		// follow from them.
		postProcess.add(new Action() {
			public void run(double frac) {
				edgeBundler.recomputeLocations();
				m_vis.run("aggLayout");
				m_vis.run("color");
			}
		});
		postProcess.add(new SetCursorAction(this, Cursor.getDefaultCursor()));
		m_vis.putAction("layoutPostProcess", postProcess);
		ActionList aggLayout = new ActionList();
		aggLayout.add(new HullLayout());
		aggLayout.add(new RepaintAction());
		m_vis.putAction("aggLayout", aggLayout);
		m_vis.putAction("applyVizMapper", new CytoscapeVisualMapper(m_vis, cyNetwork, colorManager));

		addControlListener(new ClickToSelect(this));
		addControlListener(new GridDragger(m_vis, selected, edgeBundler));
		addControlListener(new PathwayChooser(graph, m_vis));
		addControlListener(new PopupMenuControl(this, m_vis));
		addControlListener(new HoverControl());
		addControlListener(new ZoomControl());
		addControlListener(new PanControl());
		addControlListener(new WheelZoomControl());
		// onSelectEvent ignores its argument, so calling it with null copies the host's current
		// selection once.
		cyNetwork.addSelectEventListener(this);
		// Nodes and edges already selected in the host
		onSelectEvent(null);

		// The settings panel's current values, and its later changes
		ControlPanel controlPanel = ControlPanel.instance();
		edgeBundler.setBeta(controlPanel.getBeta());
		labelLayout.setExtraSpace(controlPanel.getDensity());
		labelLayout.setAggregateLabelScale(controlPanel.getGroupLabelSize());
		// The hull colour is set before the hulls are shown, so each run of "aggLayout" started
		// here finds a colour to use.
		setHullColor(controlPanel.getHullColor());
		setShowHulls(controlPanel.getShowHulls());
		setShowSeparators(controlPanel.getShowSeparators());
		// The display is registered under the view's title, the same key internalFrameClosed uses
		// to remove it.
		controlPanel.addDisplay(this, title);
		// The frame is built and shown later on the event thread, after the constructor has
		// returned.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				openFrame(title);
			}
		});
	}

	/**
	 * A node and an edge per host node and edge, with the columns the layout, the controls and
	 * the colour rules read.
	 */
	private Graph createGraph(CreateViewDialog cvd, List layerValues) {
		// Both tables get the three flag columns below, so controls can mark nodes and edges
		// alike.
		Graph g = new Graph();
		Table nodes = g.getNodeTable();
		nodes.addColumn("cytoscapeID", int.class);
		nodes.addColumn("bioCategory", int.class);
		nodes.addColumn("anyLayer", boolean.class);
		nodes.addColumn("downstreamGene", boolean.class);
		nodes.addColumn("bioFunction", int.class);
		nodes.addColumn("bioFunctionUnknown", boolean.class);
		nodes.addColumn("functionNeighbs", List.class);
		nodes.addColumn("displayLayer", int.class);
		nodes.addColumn("userInterest", boolean.class);
		nodes.addColumn("label", String.class);
		nodes.addColumn("fillColor", Color.class);
		nodes.addColumn("borderColor", Color.class);
		nodes.addColumn("textColor", Color.class);
		nodes.addColumn("baseFont", Font.class);
		Table edges = g.getEdgeTable();
		edges.addColumn("cytoscapeID", int.class);
		edges.addColumn("edgeLength", int.class);
		edges.addColumn("edgeSpline", Shape.class);
		edges.addColumn("splineBetaAdjusted", List.class);
		edges.addColumn("fillColor", Color.class);
		edges.addColumn("lineType", LineType.class);
		String[] flags = {"onPathway", "onShortestPath", "cytoselected"};
		for (int i = 0; i < flags.length; i++) {
			nodes.addColumn(flags[i], boolean.class);
			edges.addColumn(flags[i], boolean.class);
		}

		CyAttributes nodeAttributes = Cytoscape.getNodeAttributes();
		// Maps each host node to its new node, so each host edge is rebuilt between the matching
		// ends.
		Map nodeOfCytoscapeNode = new HashMap();
		Iterator cyNodesIt = cyNetwork.nodesIterator();
		while (cyNodesIt.hasNext()) {
			giny.model.Node cyNode = (giny.model.Node) cyNodesIt.next();
			prefuse.data.Node node = g.addNode();
			// The host's root graph index is stored so the host node or edge can be looked up
			// again in selectInCytoscape and onSelectEvent.
			node.setInt("cytoscapeID", cyNode.getRootGraphIndex());
			String layer = nodeAttributes.getStringAttribute(cyNode.getIdentifier(), cvd.getLayerAttribute());
			// A node is downstream only if its layer equals the chosen downstream value; when no
			// value is chosen none is.
			boolean downstream = layer != null && layer.equals(cvd.getDownstreamValue());
			// A node without a layer may sit in any layer; its bioCategory is -1
			node.setBoolean("anyLayer", layer == null);
			node.setBoolean("downstreamGene", downstream);
			// Layers [A, B] with downstream value D give A 0, B 1 and D 2, the band after the last
			// layer; a node whose layer is not in the list, including one with no layer, gets -1.
			node.setInt("bioCategory", downstream ? layerValues.size() : layerValues.indexOf(layer));
			String function = null;
			if (downstream && cvd.getFunctionAttribute() != null)
				function = nodeAttributes.getStringAttribute(cyNode.getIdentifier(), cvd.getFunctionAttribute());
			// Names are kept in order of first appearance: functions f, g, f give bioFunction 0,
			// 1, 0, and a node with no function gets -1.
			if (function != null && !functionNames.contains(function))
				functionNames.add(function);
			node.setInt("bioFunction", functionNames.indexOf(function));
			node.setBoolean("bioFunctionUnknown", function == null);
			nodeOfCytoscapeNode.put(cyNode, node);
		}
		Iterator cyEdgesIt = cyNetwork.edgesIterator();
		while (cyEdgesIt.hasNext()) {
			giny.model.Edge cyEdge = (giny.model.Edge) cyEdgesIt.next();
			prefuse.data.Edge edge = g.addEdge((prefuse.data.Node) nodeOfCytoscapeNode.get(cyEdge.getSource()),
					(prefuse.data.Node) nodeOfCytoscapeNode.get(cyEdge.getTarget()));
			edge.setInt("cytoscapeID", cyEdge.getRootGraphIndex());
		}
		return g;
	}

	/**
	 * One aggregate per known function of the downstream genes; its genes share one list of
	 * function neighbours.
	 */
	private void createClusters() {
		// Each aggregate stores its hull polygon, its function index, its member count and the
		// label its decorator shows.
		AggregateTable aggregates = m_vis.addAggregates("aggregates");
		aggregates.addColumn(VisualItem.POLYGON, float[].class);
		aggregates.addColumn("bioFunction", int.class);
		aggregates.addColumn("groupSize", int.class);
		aggregates.addColumn("label", String.class);
		for (int i = 0; i < functionNames.size(); i++) {
			AggregateItem aggregate = (AggregateItem) aggregates.addItem();
			aggregate.setInt("bioFunction", i);
			aggregate.setString("label", (String) functionNames.get(i));
			// All members of one cluster hold this same list in "functionNeighbs", so once the
			// loop ends each sees the whole cluster.
			List members = new ArrayList();
			Iterator nodesIt = graph.nodes();
			while (nodesIt.hasNext()) {
				NodeItem node = (NodeItem) nodesIt.next();
				if (node.getBoolean("downstreamGene") && node.getInt("bioFunction") == i) {
					members.add(node);
					aggregate.addItem(node);
					node.set("functionNeighbs", members);
				}
			}
			aggregate.setInt("groupSize", members.size());
		}
	}

	private void openFrame(final String title) {
		JInternalFrame frame = new JInternalFrame(title, true, true, true, true);
		frame.getContentPane().add(this);
		frame.setSize(820, 640);
		frame.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameActivated(InternalFrameEvent e) {
				// The settings panel's group table follows the focused network's view, read from
				// the host's current view
				if (Cytoscape.getCurrentNetworkView() != null)
					Cytoscape.getDesktop().getSwingPropertyChangeSupport().firePropertyChange(CytoscapeDesktop.NETWORK_VIEW_FOCUSED, null, title);
			}
			// Closing the frame stops the endless layout and the host listener and unregisters the
			// display from the settings panel.
			public void internalFrameClosed(InternalFrameEvent e) {
				m_vis.cancel("layout");
				cyNetwork.removeSelectEventListener(ValreRia.this);
				ControlPanel.instance().removeDisplay(title);
			}
		});
		Cytoscape.getDesktop().getNetworkViewManager().getDesktopPane().add(frame);
		frame.setVisible(true);
		// A vetoed selection is ignored; the frame stays open without focus.
		try {
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
		}
	}

	/**
	 * Sets the host's selection state of each node or edge item.
	 */
	public void selectInCytoscape(Object[] items, boolean select) {
		// Only node and edge items are passed on; any other item in the array is skipped.
		List nodes = new ArrayList();
		List edges = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof NodeItem)
				nodes.add(cyNetwork.getNode(((VisualItem) items[i]).getInt("cytoscapeID")));
			else if (items[i] instanceof EdgeItem)
				edges.add(cyNetwork.getEdge(((VisualItem) items[i]).getInt("cytoscapeID")));
		}
		// Both calls are made even when a list is empty.
		cyNetwork.setSelectedNodeState(nodes, select);
		cyNetwork.setSelectedEdgeState(edges, select);
	}

	public void deselectAll() {
		// Clearing the focus group reports the removed items to tupleSetChanged, which deselects
		// them in the host; the host is then cleared of all remaining selection.
		m_vis.getFocusGroup("selected").clear();
		cyNetwork.unselectAllNodes();
		cyNetwork.unselectAllEdges();
	}

	public void deselectSingle(VisualItem item) {
		selectInCytoscape(new Object[] {item}, false);
	}

	// Changes to the "selected" group go to the host
	public void tupleSetChanged(TupleSet tupleSet, Tuple[] added, Tuple[] removed) {
		// Removed items are deselected before added ones are selected, so an item in both arrays
		// ends up selected.
		selectInCytoscape(removed, false);
		selectInCytoscape(added, true);
	}

	// The host's selection marks the matching items "cytoselected"
	public void onSelectEvent(SelectEvent event) {
		// The "graph" group holds nodes and edges; any item that is not a node is looked up as an
		// edge.
		Iterator itemsIt = m_vis.items("graph");
		while (itemsIt.hasNext()) {
			VisualItem item = (VisualItem) itemsIt.next();
			int cytoscapeID = item.getInt("cytoscapeID");
			if (item instanceof NodeItem)
				item.setBoolean("cytoselected", cyNetwork.isSelected(cyNetwork.getNode(cytoscapeID)));
			else
				item.setBoolean("cytoselected", cyNetwork.isSelected(cyNetwork.getEdge(cytoscapeID)));
		}
		m_vis.run("color");
	}

	public void setShowHulls(boolean showHulls) {
		this.showHulls = showHulls;
		m_vis.run("aggLayout");
	}

	public void setShowSeparators(boolean showSeparators) {
		lineDividerRenderer.enable(showSeparators);
		// Only a repaint is needed, as the flag changes drawing but no positions.
		m_vis.repaint();
	}

	public void setHullColor(Color hullColor) {
		this.hullColor = hullColor;
		m_vis.run("aggLayout");
	}

	/**
	 * Puts each cluster's hull around its member nodes, shown and coloured as the settings say.
	 */
	private class HullLayout extends Action {
		public void run(double frac) {
			Iterator aggregatesIt = m_vis.items("aggregates");
			while (aggregatesIt.hasNext()) {
				AggregateItem aggregate = (AggregateItem) aggregatesIt.next();
				// Visibility and colours are reset on every run, so setShowHulls and setHullColor
				// take effect through this action; the fill is the hull colour with alpha 60.
				aggregate.setVisible(showHulls);
				aggregate.setFillColor(ColorLib.setAlpha(ColorLib.color(hullColor), 60));
				aggregate.setStrokeColor(ColorLib.color(hullColor));
				// Each member adds four corners of x and y, hence 8 values per member.
				double[] corners = new double[8 * aggregate.getAggregateSize()];
				int count = 0;
				Iterator membersIt = aggregate.items();
				while (membersIt.hasNext()) {
					VisualItem member = (VisualItem) membersIt.next();
					// A member of size 1 at (100, 50) gets margin 20 and corners (80, 30), (80,
					// 70), (120, 30) and (120, 70).
					double margin = 5 * member.getSize() + HULL_MARGIN;
					for (int corner = 0; corner < 4; corner++) {
						corners[count++] = member.getX() + (corner < 2 ? -margin : margin);
						corners[count++] = member.getY() + (corner % 2 == 0 ? -margin : margin);
					}
				}
				// The hull of all member corners keeps the outline at least the margin away from
				// each node's centre.
				double[] hull = GraphicsLib.convexHull(corners, count);
				float[] polygon = new float[hull.length];
				for (int i = 0; i < hull.length; i++) {
					polygon[i] = (float) hull[i];
				}
				aggregate.set(VisualItem.POLYGON, polygon);
			}
		}
	}

	/**
	 * Marks a hovered node's edges and neighbours as highlighted; the display itself marks the
	 * item under the mouse as hovered.
	 */
	private class HoverControl extends ControlAdapter {
		public void itemEntered(VisualItem item, MouseEvent e) {
			setHover(item, true);
		}

		public void itemExited(VisualItem item, MouseEvent e) {
			setHover(item, false);
		}

		private void setHover(VisualItem item, boolean hover) {
			// For a node, each of its edges and the node at that edge's other end are marked; for
			// any other item only the colours are rerun.
			if (item instanceof NodeItem) {
				Iterator edgesIt = ((NodeItem) item).edges();
				while (edgesIt.hasNext()) {
					EdgeItem edge = (EdgeItem) edgesIt.next();
					edge.setHighlighted(hover);
					edge.getAdjacentItem((NodeItem) item).setHighlighted(hover);
				}
			}
			m_vis.run("color");
		}
	}
}
