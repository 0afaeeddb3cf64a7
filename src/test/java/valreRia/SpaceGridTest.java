/*
 * Checks how SpaceGrid counts crossings for edges and points on a small grid. setUp builds a fresh
 * nine-node prefuse graph, a SearchGridLayout and a SpaceGrid before every test. place() positions
 * a node and registers it with the grid, but edges made by edge() only count against others once
 * grid.addEdge registers them. The asserts read countCrossings(edge, a, b) as a per crossing edge
 * plus b per foreign node lying on the segment.
 */
package valreRia;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import prefuse.Visualization;
import prefuse.data.Edge;
import prefuse.data.Graph;
import prefuse.data.Table;
import prefuse.render.LineDividerRenderer;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualGraph;

public class SpaceGridTest {
	private Graph g;
	private VisualGraph vg;
	private SearchGridLayout layout;
	private SpaceGrid grid;

	@Before
	public void setUp() {
		g = new Graph();
		Table nodes = g.getNodeTable();
		// Columns are added before any node exists so each of the nine rows carries them.
		nodes.addColumn("bioCategory", int.class);
		nodes.addColumn("anyLayer", boolean.class);
		nodes.addColumn("downstreamGene", boolean.class);
		nodes.addColumn("bioFunction", int.class);
		nodes.addColumn("bioFunctionUnknown", boolean.class);
		nodes.addColumn("functionNeighbs", List.class);
		nodes.addColumn("displayLayer", int.class);
		for(int i=0; i<9; i++)
			g.addNode().setInt("bioCategory", 0);
		Visualization vis = new Visualization();
		vg = vis.addGraph("graph", g);
		layout = new SearchGridLayout(vg, "layout", null, 1, new LineDividerRenderer(vis, new ArrayList(), false, null));
		grid = new SpaceGrid(10, 10, 9, layout);
	}

	// puts node i at grid cell x, y and registers it
	private NodeItem place(int i, int x, int y) {
		NodeItem node = (NodeItem) vg.getNode(i);
		// Grid cells are scaled by SearchGridLayout.SCALE, so the tests give positions in cell
		// units.
		layout.setNodeAtLocation(node, x*SearchGridLayout.SCALE, y*SearchGridLayout.SCALE);
		grid.addNode(node);
		return node;
	}

	private Edge edge(int a, int b) {
		return vg.getEdge(g.addEdge(a, b));
	}

	@Test
	public void edgeCrossings() {
		place(0, 1, 1);
		place(1, 5, 5);
		place(2, 1, 5);
		place(3, 5, 1);
		place(4, 3, 3);
		Edge diagonal = edge(0, 1);
		// Diagonal (1,1)-(5,5) and cross (1,5)-(5,1) meet at (3,3), where node 4 is placed.
		Edge cross = edge(2, 3);
		Edge shared = edge(0, 4);
		grid.addEdge(diagonal);
		// the two diagonals cross; node 4 lies on the second one
		assertEquals(10 + 1000, grid.countCrossings(cross, 10, 1000));
		// overlaps the diagonal but shares node 0
		assertEquals(0, grid.countCrossings(shared, 10, 1000));
	}

	@Test
	public void nodeOnSegment() {
		place(0, 1, 1);
		place(1, 5, 5);
		place(4, 3, 3);
		place(5, 4, 3);
		Edge diagonal = edge(0, 1);
		// node 4 is on the segment, node 5 is a diagonal neighbour, 0 and 1 are its ends
		assertEquals(1000, grid.countCrossings(diagonal, 10, 1000));
	}

	@Test
	public void addTwiceAndDeleteAbsent() {
		place(0, 1, 1);
		place(1, 5, 5);
		place(2, 1, 5);
		place(3, 5, 1);
		Edge diagonal = edge(0, 1);
		Edge cross = edge(2, 3);
		grid.addEdge(diagonal);
		grid.addEdge(diagonal);
		grid.deleteEdge(cross);
		// Still 10 rather than 20: the duplicate add is counted once, and deleting the never-added
		// cross edge changes nothing.
		assertEquals(10, grid.countCrossings(cross, 10, 1000));
		grid.deleteEdge(diagonal);
		// A single delete drops the diagonal entirely despite the two adds.
		assertEquals(0, grid.countCrossings(cross, 10, 1000));
	}

	@Test
	public void crossingsAtPoint() {
		place(0, 1, 1);
		place(1, 5, 5);
		grid.addEdge(edge(0, 1));
		// (3,3) lies on the diagonal, so the penalty 7 is counted once; (1,1) is its end and (4,3)
		// is off it, both giving 0.
		assertEquals(7, grid.countCrossings(new Point(3, 3), 7));
		assertEquals(0, grid.countCrossings(new Point(1, 1), 7));
		assertEquals(0, grid.countCrossings(new Point(4, 3), 7));
	}
}
