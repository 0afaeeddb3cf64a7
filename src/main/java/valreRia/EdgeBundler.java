package valreRia;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualGraph;
import prefuse.visual.VisualItem;

/**
 * Bundles the edges. Each edge is a cubic Bezier curve through four control points: its source,
 * the source's stem point, the target's stem point and its target. All edges of a node share that
 * node's stem point, so they leave the node together and fan out from there.
 */
public class EdgeBundler {
	private VisualGraph graph;
	private float beta = 1.0f;
	// The fully bundled control points of each edge item, before beta straightens them.
	private volatile Map bundledPoints = new HashMap();

	public EdgeBundler(VisualGraph graph) {
		this.graph = graph;
		recomputeLocations();
	}

	/**
	 * b = 0 draws straight edges and b = 1 fully bundled ones.
	 */
	public void setBeta(float b) {
		beta = b;
		applyBeta();
	}

	public void recomputeLocations() {
		// A node's stem point is the node's centre moved toward the centroid of its neighbours, by
		// at most one grid cell and never past the centroid.
		Map stems = new HashMap();
		Iterator nodesIt = graph.nodes();
		while(nodesIt.hasNext()) {
			NodeItem node = (NodeItem) nodesIt.next();
			double sumX = 0;
			double sumY = 0;
			int count = 0;
			Iterator neighbs = node.neighbors();
			while(neighbs.hasNext()) {
				NodeItem neighbour = (NodeItem) neighbs.next();
				if(neighbour == node)
					continue;
				sumX += neighbour.getX();
				sumY += neighbour.getY();
				count++;
			}
			double dx = 0;
			double dy = 0;
			if(count > 0) {
				dx = sumX/count - node.getX();
				dy = sumY/count - node.getY();
				double distance = Math.sqrt(dx*dx + dy*dy);
				if(distance > SearchGridLayout.SCALE) {
					dx = dx * SearchGridLayout.SCALE / distance;
					dy = dy * SearchGridLayout.SCALE / distance;
				}
			}
			stems.put(node, new Point2D.Double(node.getX() + dx, node.getY() + dy));
		}

		// Built apart and swapped in whole, as the event thread may read the map meanwhile
		Map newPoints = new HashMap();
		Iterator edgesIt = graph.edges();
		while(edgesIt.hasNext()) {
			EdgeItem edge = (EdgeItem) edgesIt.next();
			NodeItem source = edge.getSourceItem();
			NodeItem target = edge.getTargetItem();
			List points = new ArrayList(4);
			points.add(new Point2D.Double(source.getX(), source.getY()));
			if(source == target) {
				// a self edge is a loop above its node
				double r = SearchGridLayout.SCALE / 2.0;
				points.add(new Point2D.Double(source.getX() - r, source.getY() - 2*r));
				points.add(new Point2D.Double(source.getX() + r, source.getY() - 2*r));
			}
			else {
				points.add(stems.get(source));
				points.add(stems.get(target));
			}
			points.add(new Point2D.Double(target.getX(), target.getY()));
			newPoints.put(edge, points);

			double dx = target.getX() - source.getX();
			double dy = target.getY() - source.getY();
			edge.setInt("edgeLength", (int) Math.sqrt(dx*dx + dy*dy));
		}
		bundledPoints = newPoints;
		applyBeta();
	}

	/**
	 * Moves the inner control points toward the straight line between the ends by beta, and
	 * rebuilds the edge shapes. The loop of a self edge keeps its shape, as its straight line is a
	 * single point.
	 */
	private void applyBeta() {
		Iterator edgesIt = graph.edges();
		while(edgesIt.hasNext()) {
			EdgeItem edge = (EdgeItem) edgesIt.next();
			List points = (List) bundledPoints.get(edge);
			int n = points.size();
			Point2D first = (Point2D) points.get(0);
			Point2D last = (Point2D) points.get(n-1);
			float b = edge.getSourceItem() == edge.getTargetItem() ? 1.0f : beta;

			List adjusted = new ArrayList(n);
			adjusted.add(new Point2D.Double(first.getX(), first.getY()));
			for(int i=1; i<n-1; i++) {
				Point2D p = (Point2D) points.get(i);
				double t = i / (double) (n-1);
				double lineX = first.getX() + t * (last.getX() - first.getX());
				double lineY = first.getY() + t * (last.getY() - first.getY());
				adjusted.add(new Point2D.Double(b*p.getX() + (1-b)*lineX, b*p.getY() + (1-b)*lineY));
			}
			adjusted.add(new Point2D.Double(last.getX(), last.getY()));

			// The drawn shape is a polyline through 21 points of the curve, the same points
			// getNextSplinePoint gives in steps of 5.
			GeneralPath spline = new GeneralPath();
			spline.moveTo((float) first.getX(), (float) first.getY());
			for(int pos=5; pos<=100; pos+=5) {
				Point2D p = getNextSplinePoint(adjusted, pos);
				spline.lineTo((float) p.getX(), (float) p.getY());
			}

			edge.set("splineBetaAdjusted", adjusted);
			edge.set("edgeSpline", spline);
		}
	}

	/**
	 * A new point at pos percent (0 to 100) along the Bezier curve of the control points, by de
	 * Casteljau's algorithm. 0 gives the first control point and 100 the last.
	 */
	public static Point2D getNextSplinePoint(List controlPoints, int pos) {
		double t = pos / 100.0;
		int n = controlPoints.size();
		double xs[] = new double[n];
		double ys[] = new double[n];
		for(int i=0; i<n; i++) {
			Point2D p = (Point2D) controlPoints.get(i);
			xs[i] = p.getX();
			ys[i] = p.getY();
		}
		for(int level=n-1; level>0; level--) {
			for(int i=0; i<level; i++) {
				xs[i] = (1-t)*xs[i] + t*xs[i+1];
				ys[i] = (1-t)*ys[i] + t*ys[i+1];
			}
		}
		return new Point2D.Double(xs[0], ys[0]);
	}

	/**
	 * Whether the drawn curve of the edge item passes through rect.
	 */
	public static boolean edgeIntersectsRect(VisualItem item, Rectangle2D rect) {
		Shape spline = (Shape) item.get("edgeSpline");
		if(spline == null)
			return false;
		PathIterator it = spline.getPathIterator(null, 1.0);
		double coords[] = new double[6];
		double prevX = 0;
		double prevY = 0;
		while(!it.isDone()) {
			int type = it.currentSegment(coords);
			if(type == PathIterator.SEG_LINETO && rect.intersectsLine(prevX, prevY, coords[0], coords[1]))
				return true;
			prevX = coords[0];
			prevY = coords[1];
			it.next();
		}
		return false;
	}
}
