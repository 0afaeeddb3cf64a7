/*
 * Checks the control points and drawn path that EdgeBundler stores in each edge, on a hand-built
 * four-node graph: edges from node 0 to nodes 1 and 2, which share their source, and a self edge
 * on node 3. setUp adds the columns the tests read back, places the nodes, and creates the bundler
 * last, so its output reflects those positions. splinePointEnds shows that getNextSplinePoint maps
 * 0 to the first control point and 100 to the last.
 */
package valreRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import prefuse.Visualization;
import prefuse.data.Graph;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualGraph;

public class EdgeBundlerTest {
	private VisualGraph vg;
	/**
	 * ab and ac share source node 0; dd is the self edge of node 3.
	 */
	private EdgeItem ab, ac, dd;
	private EdgeBundler bundler;

	@Before
	public void setUp() {
		Graph g = new Graph();
		// Columns read back by the tests: the integer length, the drawn Shape and the list of
		// control points.
		g.getEdgeTable().addColumn("edgeLength", int.class);
		g.getEdgeTable().addColumn("edgeSpline", Shape.class);
		g.getEdgeTable().addColumn("splineBetaAdjusted", List.class);
		for(int i=0; i<4; i++)
			g.addNode();
		int rowAB = g.addEdge(0, 1);
		int rowAC = g.addEdge(0, 2);
		int rowDD = g.addEdge(3, 3);
		vg = new Visualization().addGraph("graph", g);
		setCentre(0, 0, 0);
		setCentre(1, 300, 0);
		setCentre(2, 300, 300);
		setCentre(3, 600, 600);
		ab = (EdgeItem) vg.getEdge(rowAB);
		ac = (EdgeItem) vg.getEdge(rowAC);
		dd = (EdgeItem) vg.getEdge(rowDD);
		// Created after the centres are set, so its control points use these positions.
		bundler = new EdgeBundler(vg);
	}

	private void setCentre(int node, double x, double y) {
		NodeItem item = (NodeItem) vg.getNode(node);
		item.setX(x);
		item.setY(y);
	}

	private static List points(EdgeItem edge) {
		return (List) edge.get("splineBetaAdjusted");
	}

	// every point of the drawn path
	private static List pathPoints(EdgeItem edge) {
		List result = new ArrayList();
		PathIterator it = ((Shape) edge.get("edgeSpline")).getPathIterator(null);
		double coords[] = new double[6];
		// For a curve segment coords[0..1] holds its first control point, not its end, so these
		// are sample points rather than exact segment ends.
		for(; !it.isDone(); it.next()) {
			it.currentSegment(coords);
			result.add(new Point2D.Double(coords[0], coords[1]));
		}
		return result;
	}

	private static void assertNear(double x, double y, Point2D p) {
		assertEquals(x, p.getX(), 1e-3);
		assertEquals(y, p.getY(), 1e-3);
	}

	@Test
	public void curveEndsAtNodeCentres() {
		List cp = points(ab);
		NodeItem source = ab.getSourceItem();
		NodeItem target = ab.getTargetItem();
		assertEquals(new Point2D.Double(source.getX(), source.getY()), cp.get(0));
		assertEquals(new Point2D.Double(target.getX(), target.getY()), cp.get(cp.size()-1));
		List path = pathPoints(ab);
		assertNear(0, 0, (Point2D) path.get(0));
		assertNear(300, 0, (Point2D) path.get(path.size()-1));
		// 300 is the straight distance from (0, 0) to (300, 0).
		assertEquals(300, ab.getInt("edgeLength"));
	}

	@Test
	public void sharedNodeSharesStem() {
		// Index 1 is the control point right after the source node, where edges from one node
		// meet.
		Point2D stemAB = (Point2D) points(ab).get(1);
		Point2D stemAC = (Point2D) points(ac).get(1);
		assertEquals(stemAB, stemAC);
		// one cell from node 0 toward the centroid (300, 150) of its neighbours
		double d = stemAB.distance(0, 0);
		assertEquals(SearchGridLayout.SCALE, d, 1e-9);
		// Toward (300, 150) from the origin the slope y/x is 150 / 300 = 0.5.
		assertEquals(0.5, stemAB.getY() / stemAB.getX(), 1e-9);
	}

	@Test
	public void selfEdgeIsLoop() {
		List cp = points(dd);
		assertEquals(new Point2D.Double(600, 600), cp.get(0));
		assertEquals(new Point2D.Double(600, 600), cp.get(cp.size()-1));
		// the middle of the loop lies above the node
		assertTrue(EdgeBundler.getNextSplinePoint(cp, 50).getY() < 600 - 10);
	}

	@Test
	public void splinePointEnds() {
		List cp = points(ac);
		Point2D first = EdgeBundler.getNextSplinePoint(cp, 0);
		assertEquals(cp.get(0), first);
		assertEquals(cp.get(cp.size()-1), EdgeBundler.getNextSplinePoint(cp, 100));
		// Moving the returned point leaves the list's first point at (0, 0), so the method hands
		// back a new point, not the list's own object.
		first.setLocation(-1, -1);
		assertEquals(new Point2D.Double(0, 0), cp.get(0));
	}
}
