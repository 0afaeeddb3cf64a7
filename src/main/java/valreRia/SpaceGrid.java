package valreRia;

import java.awt.Point;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import prefuse.data.Edge;
import prefuse.data.Node;
import prefuse.visual.NodeItem;

/**
 * Scoring grid of SearchGridLayout, in grid cells. Each cell lists the nodes in it and the edges
 * whose segment passes through it, so scoring an edge only looks at the cells along it.
 */
public class SpaceGrid {
	private List nodesInCell[][];
	// holds the EdgeEntry of each edge through the cell
	private List edgesInCell[][];
	// The cell of each node and the entry of each edge, as they were when added, so they are
	// deleted from the same cells even if the nodes have moved since.
	private Map nodeCells;
	private Map edgeEntries;
	private SearchGridLayout layout;
	// marks the entries already looked at by the current count
	private int visit;

	private static class EdgeEntry {
		Node source;
		Node target;
		Line2D segment;
		int visit;
	}

	public SpaceGrid(int width, int height, int nodeCount, SearchGridLayout layout) {
		this.layout = layout;
		nodesInCell = new ArrayList[width][height];
		edgesInCell = new ArrayList[width][height];
		for(int x=0; x<width; x++) {
			for(int y=0; y<height; y++) {
				nodesInCell[x][y] = new ArrayList();
				edgesInCell[x][y] = new ArrayList();
			}
		}
		nodeCells = new HashMap(nodeCount);
		edgeEntries = new HashMap(nodeCount);
	}

	public void addNode(NodeItem node) {
		Point p = new Point(layout.getPositionOfNode(node));
		nodeCells.put(node, p);
		nodesInCell[p.x][p.y].add(node);
	}

	public void deleteNode(NodeItem node) {
		Point p = (Point) nodeCells.remove(node);
		if(p != null)
			nodesInCell[p.x][p.y].remove(node);
	}

	public void addEdge(Edge edge) {
		if(edgeEntries.containsKey(edge))
			return;
		EdgeEntry entry = new EdgeEntry();
		entry.source = edge.getSourceNode();
		entry.target = edge.getTargetNode();
		entry.segment = segment(entry.source, entry.target);
		edgeEntries.put(edge, entry);
		Iterator cells = traceCells(entry.segment).iterator();
		while(cells.hasNext()) {
			Point p = (Point) cells.next();
			edgesInCell[p.x][p.y].add(entry);
		}
	}

	public void deleteEdge(Edge edge) {
		EdgeEntry entry = (EdgeEntry) edgeEntries.remove(edge);
		if(entry == null)
			return;
		Iterator cells = traceCells(entry.segment).iterator();
		while(cells.hasNext()) {
			Point p = (Point) cells.next();
			edgesInCell[p.x][p.y].remove(entry);
		}
	}

	/**
	 * edgeWeight for each grid edge that crosses the edge, unless they share an end node, plus
	 * nodeWeight for each grid node other than its ends that lies within half a cell of it. The
	 * edge itself need not be in the grid.
	 */
	public int countCrossings(Edge edge, int edgeWeight, int nodeWeight) {
		Node source = edge.getSourceNode();
		Node target = edge.getTargetNode();
		Line2D segment = segment(source, target);
		visit++;
		int score = 0;

		Iterator cells = traceCells(segment).iterator();
		while(cells.hasNext()) {
			Point p = (Point) cells.next();

			Iterator edgesIt = edgesInCell[p.x][p.y].iterator();
			while(edgesIt.hasNext()) {
				EdgeEntry other = (EdgeEntry) edgesIt.next();
				if(other.visit == visit)
					continue;
				other.visit = visit;
				if(other.source == source || other.source == target || other.target == source || other.target == target)
					continue;
				if(segment.intersectsLine(other.segment))
					score += edgeWeight;
			}

			Iterator nodesIt = nodesInCell[p.x][p.y].iterator();
			while(nodesIt.hasNext()) {
				Node node = (Node) nodesIt.next();
				if(node != source && node != target && segment.ptSegDist(p.x, p.y) < 0.5)
					score += nodeWeight;
			}
		}
		return score;
	}

	/**
	 * weight for each grid edge that passes within half a cell of the point without ending there.
	 */
	public int countCrossings(Point point, int weight) {
		int score = 0;
		Iterator edgesIt = edgesInCell[point.x][point.y].iterator();
		while(edgesIt.hasNext()) {
			Line2D segment = ((EdgeEntry) edgesIt.next()).segment;
			if(segment.getX1() == point.x && segment.getY1() == point.y)
				continue;
			if(segment.getX2() == point.x && segment.getY2() == point.y)
				continue;
			if(segment.ptSegDist(point.x, point.y) < 0.5)
				score += weight;
		}
		return score;
	}

	private Line2D segment(Node source, Node target) {
		Point s = layout.getPositionOfNode(source);
		Point t = layout.getPositionOfNode(target);
		return new Line2D.Double(s.x, s.y, t.x, t.y);
	}

	/**
	 * The cells of a Bresenham walk along the segment, plus both side cells at each diagonal step.
	 * Two segments that cross then always share a cell, and so does a node within half a cell.
	 */
	private List traceCells(Line2D segment) {
		int x = (int) segment.getX1();
		int y = (int) segment.getY1();
		int x1 = (int) segment.getX2();
		int y1 = (int) segment.getY2();
		int dx = Math.abs(x1 - x);
		int dy = Math.abs(y1 - y);
		int sx = x < x1 ? 1 : -1;
		int sy = y < y1 ? 1 : -1;
		int err = dx - dy;

		List cells = new ArrayList(dx + dy + 1);
		cells.add(new Point(x, y));
		while(x != x1 || y != y1) {
			int e2 = 2 * err;
			boolean stepX = e2 > -dy;
			boolean stepY = e2 < dx;
			if(stepX && stepY) {
				cells.add(new Point(x + sx, y));
				cells.add(new Point(x, y + sy));
			}
			if(stepX) {
				err -= dy;
				x += sx;
			}
			if(stepY) {
				err += dx;
				y += sy;
			}
			cells.add(new Point(x, y));
		}
		return cells;
	}
}
