/*
 * Lays out a prefuse graph on an integer grid split into horizontal bands: one band per layer,
 * plus a last band for downstream genes. It then improves the layout by random local search.
 * initialize builds the band bounds, each band's candidate cells, the cell table nodeAtPosition
 * and its inverse nodepos, seeds positions from the display, and loads filtered nodes and edges
 * into a SpaceGrid used for crossing counts. Each run call performs ten improveLayout rounds,
 * which sample nodes and target cells, score moves or swaps with scoreNode and apply the best one,
 * keeping nodepos, nodeAtPosition, spaceGrid and display coordinates in step. Cells are SCALE
 * pixels wide, and the layout cancels itself once enough samples in a row bring no gain.
 */
package valreRia;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import prefuse.action.layout.Layout;
import prefuse.data.Edge;
import prefuse.data.Node;
import prefuse.data.expression.BooleanLiteral;
import prefuse.data.expression.NotPredicate;
import prefuse.data.expression.Predicate;
import prefuse.data.tuple.TupleSet;
import prefuse.render.LineDividerRenderer;
import prefuse.util.display.DisplayLib;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualGraph;
import prefuse.visual.VisualItem;

public class SearchGridLayout extends Layout {
	private int gridHeight;
	private int gridWidth;
	private int totalImprovements; 
    int iteration;
    /**
     * One list of free interior cells per band, with index numLayers being the downstream-gene
     * band; improveLayout and assignNodePositions draw target cells from these.
     */
    private List candidatePoints[]; 
    /**
     * Indexed [x][y] in grid cells and kept as the inverse of nodepos; the two must always be
     * changed together.
     */
    private Node nodeAtPosition[][];
    private List nodesToSample;
    private int [] nodeCounts;
    /**
     * Number of nodes matching filter; it is also the stop threshold for consecutive samples
     * without improvement and the base of the progress estimate.
     */
    private int totalNodesFiltered;
    /**
     * layerBounds[i] is the exclusive upper row of band i; that row is a divider that pointIsEmpty
     * never offers, and the last entry is set to gridHeight.
     */
    private int [] layerBounds;
    private List nodeSampling;
    private List pointSampling;
    private SpaceGrid spaceGrid;
    /**
     * Pixels per grid cell: cell coordinates times SCALE give display coordinates, and pixels
     * divided by SCALE give the cell.
     */
    public static int SCALE = 60;
    private long iterationTime;
    private String cancelAction;
    /**
     * Consecutive sampled nodes whose best trial gave no gain; any applied move resets it.
     */
    private int iterationsWithoutImprovement;
    private Predicate filter;
    private int leftBorder;
    private int width;
    private String animateAction;
    /**
     * Scratch point overwritten by each countOtherFunctionInNeighbourhood call.
     */
    private Point neighbPoint = new Point();
    private Random generator = new Random();
    private String categoryKey;
    // 1 while categoryKey is the one-based displayLayer, as the bands are zero-based
    private int categoryBase;
    private Rectangle2D zoomBounds = new Rectangle2D.Float(); 
	/**
	 * Indexed by node row; each entry is a mutable Point that moves update in place, so holders of
	 * a returned Point see later moves.
	 */
	private Point [] nodepos;
	private Point nodeOrigSave = new Point();
	private boolean firstRun;
	private VisualGraph graph;
	private int numLayers;
	private LineDividerRenderer lineDividerRenderer;
	
	
 	public SearchGridLayout(VisualGraph inGraph, String inCancelAction, String inAnimateAction, int numLayers, LineDividerRenderer lineDividerRenderer) {
 		
 		
 		cancelAction = inCancelAction;
 		graph = inGraph;
 		nodepos = new Point[graph.getNodeCount() + 1]; //item row numbers start at 1
 		
 		
 		// for the initial layout, all nodes in all layers will be sampled.
 		filter = new BooleanLiteral(true);
 		// Window width in columns is twice the square root of the node count, e.g. 100 nodes give
 		// 20 columns, so the initial layout uses columns 1 to 19.
 		width = (int)(2*Math.sqrt(graph.getNodeCount()));   
		leftBorder = 0;
		animateAction = inAnimateAction;
		// The initial layout bands nodes by bioCategory with base 0; focusOnFilter switches to the
		// one-based displayLayer.
		categoryKey = "bioCategory";
		this.numLayers = numLayers;
		this.lineDividerRenderer = lineDividerRenderer;
		initialize();
 	}
	
	/**
	 * Use this method when the user wants to filter so that she can focus on part of the graph
	 * @param inFilter
	 * @param inLeftBorder
	 * @param inWidth
	 * @param inAnimateAction
	 */
 	public void focusOnFilter(Predicate inFilter, int inLeftBorder, int inWidth, String inAnimateAction) {
 		categoryKey = "displayLayer";
		categoryBase = 1;
		filter = inFilter;
		width = inWidth;
		leftBorder = inLeftBorder;
		animateAction = inAnimateAction;
		// Rebuilds bands, candidate cells, positions and the SpaceGrid for the new filter and
		// window; initialize sets firstRun, so clearing it afterwards keeps run from refitting the
		// view.
		initialize();
		firstRun = false;
	}
		
	/**
	 * Takes pixel coordinates, e.g. x=130 with SCALE 60 checks column 2.
	 */
	public boolean pointOccupied(int x, int y) {
		if(nodeAtPosition[x/SCALE][y/SCALE] != null)
			return true;
		return false;
	}
	
	public NodeItem getNodeAtPosition(int x, int y) {
		return (NodeItem) nodeAtPosition[x/SCALE][y/SCALE];
	}
	
	
	
	/**
	 * Only prints: it reports a node found in two cells or two nodepos entries sharing a location.
	 */
	private void checkNodeAtPos() {
		Set nodesSeen = new HashSet();
		
		for(int x=0; x<nodeAtPosition.length; x++) {
			for(int y=0; y<nodeAtPosition[0].length; y++) {
				Node n = nodeAtPosition[x][y];
				if(n!=null) {
					if(nodesSeen.contains(n))
						System.out.println("NODESSEEN inconsisten");
					else
						nodesSeen.add(n);
				}
			}
		}
		
		Set uniqueNodeLoc = new HashSet();
		for(int i=0; i<nodepos.length; i++) {
			Point p = nodepos[i];
			if(p != null) {
				
				// Encodes a cell as x*10000+y, e.g. (3,12) gives 30012; 0 means (0,0), the default
				// every Point gets in initialize, and is skipped.
				Integer hash = new Integer(p.x*10000 + p.y);
				if(hash.intValue() != 0) {
					if(uniqueNodeLoc.contains(hash)) {
						System.out.println("nodepos contains two different points that map to the same location");
					}
					uniqueNodeLoc.add(hash);
				}
			}
		}
	}

	private void initialize() {
		// Makes the next run call fit the view to the filtered nodes.
		firstRun = true;
		for(int i=0; i<nodepos.length; i++)
			nodepos[i] = new Point();
		
		totalImprovements = 0;
        iteration = 1;
        iterationTime = 0;
        iterationsWithoutImprovement = 0; 
        
        nodeCounts = new int [numLayers+1];
        Arrays.fill(nodeCounts, 0);
        totalNodesFiltered = 0;
                	
	    //COUNT NODES PER LAYER
	    TupleSet nodes = graph.getNodes();
	    int anyLayerCount = 0;
		Iterator nodesIt = nodes.tuples();
		while(nodesIt.hasNext()) {
			NodeItem node = (NodeItem) nodesIt.next();
			
			// anyLayer nodes that are not downstream genes are counted apart and spread evenly
			// over the bands below; downstream genes go to the last slot, all others to their
			// bioCategory slot, which must lie in 0..numLayers.
			if(node.getBoolean("anyLayer") && !node.getBoolean("downstreamGene")) {
				anyLayerCount += 1;
			}
			else if(node.getBoolean("downstreamGene")) {
				nodeCounts[numLayers] += 1;
			}
			else {
				int bioCategory = node.getInt("bioCategory");
				nodeCounts[bioCategory]+=1;
			}
		}	
											
		nodesIt = nodes.tuples(filter);
		while(nodesIt.hasNext()) {
			totalNodesFiltered+=1; 
			nodesIt.next();
		}
		
		
		nodesToSample = new ArrayList();
		nodesIt = nodes.tuples(filter);
		while(nodesIt.hasNext()) {
			NodeItem node = (NodeItem) nodesIt.next();
			nodesToSample.add(node);
		}
		
		nodeSampling = new ArrayList((int)(Math.sqrt(totalNodesFiltered)));
		pointSampling = new ArrayList((int)(Math.sqrt(totalNodesFiltered)));
		
		//Grid Size
		gridHeight = (int) (2*Math.sqrt(nodes.getTupleCount()));
		// This local shadows the field gridWidth, which initializeSpaceGrid sets later; here it
		// only scales band heights.
		int gridWidth = gridHeight;
		
		layerBounds = new int [numLayers+1];

 
	    int bottom=0;
	    int top=0;
	    // The division is done in integers before the float assignment, e.g. 10 anyLayer nodes
	    // over 3 bands give 3.0.
	    float avgAnyLayersPerLayer = anyLayerCount/(numLayers+1);
	    for(int i=0; i<(numLayers+1); i++) {
	    	bottom = top;
	    	// Each band's rows are proportional to its node count plus the anyLayer share,
	    	// truncated; e.g. 100 nodes, 20 rows, counts 60, 20, 10 and share 3 give bands ending
	    	// at 12, 16 and 18.
	    	top += (int) (((nodeCounts[i]+avgAnyLayersPerLayer)/nodes.getTupleCount()) * gridWidth); //describe y axis
	    	// The three checks run in sequence, so any band under three rows is padded to exactly
	    	// three and gridHeight grows with each added row; in the example the last band goes
	    	// from 2 to 3 rows, ending at 19 with gridHeight 21.
	    	if(top-bottom == 0){
	    		top+=1;
	    		gridHeight += 1;
	    	}
	    	if(top-bottom == 1) {
	    		top+=1;
	    		gridHeight += 1;
	    	}
	    	if(top-bottom == 2){
	    		top+=1;
	    		gridHeight += 1;
	    	}
	    		
	    	layerBounds[i] = top;
	    }
	    
	    //border for the last layer
	    layerBounds[layerBounds.length-1] = gridHeight;
	    // The bounds, whose last entry now equals gridHeight (12, 16, 21 in the example), are
	    // handed to the renderer.
	    lineDividerRenderer.setDividers(layerBounds);
	    
		//candidate points for candidate locations
	    int rightBorder = leftBorder+width;
		// Only interior cells are offered: columns strictly between leftBorder and rightBorder,
		// rows strictly between band bounds, so the example gives band 0 rows 1..11, band 1 rows
		// 13..15 and band 2 rows 17..20.
		candidatePoints = new ArrayList [numLayers+1];
		for(int i=0; i<(numLayers+1); i++) 
			candidatePoints[i] = new ArrayList();
		
		//LOOP THROUGH, ADD AVAILABLE POINTS
		bottom=0;
		top=0;
		for(int i=0; i<nodeCounts.length; i++) {
			bottom = top;
			top = layerBounds[i];
			
			for(int j=leftBorder+1; j<rightBorder; j++) {
				for(int k=bottom+1; k<top; k++) {
					Point p = new Point(j, k);
					candidatePoints[i].add(p);
				}
			}
		}
		
		
		//Set the maxGridPoint from the display.  This will make sure that the grid
		//is big enough to contain all the points.
		nodesIt = nodes.tuples();
		// The cell table must span every column a node already occupies on the display, and at
		// least gridHeight columns.
		int maxGridPoint = Integer.MIN_VALUE;
		while(nodesIt.hasNext()) {
			NodeItem node = (NodeItem) nodesIt.next();
			int x = (int) node.getEndX();
			if(x/SCALE > maxGridPoint)
				maxGridPoint = x/SCALE;
			
			int nx = nodepos[node.getRow()].x;
			if(nx > maxGridPoint)
				maxGridPoint = nx;
		}
		maxGridPoint = maxGridPoint > gridHeight ? maxGridPoint : gridHeight;
		// The table is (maxGridPoint+1) by (gridHeight+1), so gridHeight itself, the last divider
		// row, is a valid index.
		initializeNodeAtPosition(maxGridPoint, gridHeight);
		// Must follow initializeNodeAtPosition, since placement fills the cell table, and precede
		// initializeSpaceGrid, which sizes itself from the resulting positions.
		assignNodePositions(nodes, leftBorder, rightBorder, candidatePoints); //this will reassign nodes that are misplaced
		
		//Space Grid
		initializeSpaceGrid();
		checkNodeAtPos(); //sanity check
	}
	
	public int [] getLayerBounds() {
		return layerBounds;
	}
	
	public void run(double frac) {
		
		// The view is fitted once per initialize, animated over 1000 ms.
		if(firstRun) {
			zoomBounds.setRect(findFilterBounds());
        	DisplayLib.fitViewToBounds(m_vis.getDisplay(0), zoomBounds, 1000);
        	firstRun = false;
		}
		
		TupleSet nodes = graph.getNodes();
		
		// Ten rounds per call, so iteration grows by ten per run.
		for(int i=0; i<10; i++) {
			improveLayout(nodes, candidatePoints);
		}
		
		// iteration starts at 1 and advances once per improveLayout call, ten per run, so it is one
		// past a multiple of 100 every ten runs, and this refresh happens then.
		if(iteration % 100 == 1) {
        	ValreRia valreRia = (ValreRia) m_vis.getDisplay(0);
        	EdgeBundler edgeBundler = valreRia.edgeBundler;
        	if(edgeBundler != null) {
        		edgeBundler.recomputeLocations();
        		m_vis.run("color");
        	}
        	m_vis.run("aggLayout");
        }
			
		// When more consecutive sampled nodes than there are filtered nodes gave no gain, the
		// named action is cancelled and post-processing runs.
		if(iterationsWithoutImprovement > totalNodesFiltered) {
			m_vis.cancel(cancelAction);
			m_vis.run("layoutPostProcess");
		}
	}
	
	public Rectangle2D findFilterBounds() {
		// Pixel rectangle over the filtered nodes' rows with two cells of margin on each side,
		// spanning the whole window; e.g. rows 3..11, leftBorder 0 and width 20 give x -120, y 60,
		// width 1440, height 720.
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		
		Iterator iter = graph.getNodes().tuples(filter);
    	while(iter.hasNext()) {
    		NodeItem node = (NodeItem) iter.next();
    		Point np = nodepos[node.getRow()];
    		if(np.y > maxY)
    			maxY = np.y;
    		if(np.y < minY)
    			minY = np.y;
    	}
    	Rectangle2D bounds = new Rectangle2D.Float((leftBorder-2)*SCALE, (minY-2)*SCALE, 
    								(width+4)*SCALE, (maxY - minY + 4)*SCALE);
    	return bounds;
	}
	
	/**
	 * Sizes the SpaceGrid to cover every node position and the full window, then loads only
	 * filtered nodes and each of their edges.
	 */
	private void initializeSpaceGrid() {
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		
		TupleSet nodes = graph.getNodes();
		Iterator nodesIt = nodes.tuples();
		while(nodesIt.hasNext()) {
			NodeItem node = (NodeItem) nodesIt.next(); 
			Point p = nodepos[node.getRow()];
			if(p.x > maxX)
				maxX = p.x;
			if(p.y > maxY) 
				maxY = p.y;
		}
		// gridWidth becomes the larger of the right border and the largest occupied column;
		// gridHeight can only grow here.
		gridWidth = maxX < leftBorder+width ? leftBorder+width : maxX;
		gridHeight = maxY < gridHeight ? gridHeight: maxY;
		spaceGrid = new SpaceGrid(gridWidth+1, gridHeight+1, graph.getNodeCount(), this);
		Iterator iter = graph.getNodes().tuples( filter );
		// An edge between two filtered nodes is reached from both ends; the set keeps it from
		// being added twice.
		Set edgesAdded = new HashSet();
    	while(iter.hasNext()) {
    		NodeItem node = (NodeItem) iter.next();
    		spaceGrid.addNode(node);
    		Iterator edgesIt = node.edges();
    		while(edgesIt.hasNext()) {
    			Edge edge = (Edge) edgesIt.next();
    			if(edgesAdded.contains(edge))
    				continue;
    			else {
    				spaceGrid.addEdge(edge);
    				edgesAdded.add(edge);
    			}
    		}
    	}
	}
	
	
	private void initializeNodeAtPosition(int x, int y) {
		nodeAtPosition = new Node [x+1][y+1];
		for(int xi=0; xi<=x; xi++) {
			Arrays.fill(nodeAtPosition[xi], null);
		}
	}
	
	/**
	 * Returns the live Point held in nodepos.
	 */
	public final Point getPositionOfNode(Node n) {
		return nodepos[n.getRow()];
	}

	private void improveLayout(TupleSet nodes, List [] points) {
		
		long startTime = System.currentTimeMillis();
		
		int bestImprovement = 0;
		NodeItem bestImprovedNode = null;
		Point bestNewPoint = null;
		
		// Advanced before sampling, so the first round runs with iteration 2.
		iteration++;
		
		//get sampled nodes to improve on
		nodeSampling.clear();
		// Samples with replacement; looping while i is below the square root takes its ceiling,
		// e.g. 10 nodes give 4 samples.
		for(int i=0; i<Math.sqrt(nodesToSample.size())	; i++)
		{
			int sample = generator.nextInt(nodesToSample.size());
			nodeSampling.add(i, nodesToSample.get(sample));
		}
		
		for(int i=0; i<nodeSampling.size(); i++) {
			NodeItem node = (NodeItem) nodeSampling.get(i);
			
			// The node stays out of the SpaceGrid for all its trials and is added back after the
			// last one.
			removeNodeFromSpaceGrid(node);
			
			int oldScore = scoreNode(node);
			
			pointSampling.clear();
			
			int sampleSize = 0;
			int layer = 0;
			// Downstream genes target the last band; other nodes target the band given by
			// categoryKey minus categoryBase.
			if(node.getBoolean("downstreamGene"))
				layer = numLayers;
			else
				layer = node.getInt(categoryKey) - categoryBase;
			
			boolean anyLayer = node.getBoolean("anyLayer") && !node.getBoolean("downstreamGene");
			// anyLayer nodes draw the square root of the pool size, each from a band picked anew
			// among 0..numLayers-1, never the downstream band; others draw the square root of
			// their band's cell count, e.g. 40 cells give 6 trials.
			if(anyLayer)
				sampleSize = (int) Math.sqrt(nodesToSample.size());
			else
				sampleSize = (int) Math.sqrt(points[layer].size());
			
			for(int j=0; j<sampleSize; j++) {
				if(anyLayer)
					layer = generator.nextInt(numLayers);
				// Cells are drawn with replacement and may be occupied or be the node's own cell.
				int sample = generator.nextInt(points[layer].size());
				pointSampling.add(j, points[layer].get(sample));
			}
			
			Iterator pointIt = pointSampling.iterator();
			
			// Coordinates are copied because moveNodeToEmptyPoint overwrites the node's own Point,
			// which the restore must not alias.
			nodeOrigSave.x = nodepos[node.getRow()].x;
			nodeOrigSave.y = nodepos[node.getRow()].y;
			int improvement = 0;
			
			while(pointIt.hasNext()) {
				Point trialPoint = (Point) pointIt.next();
				
				if(pointIsEmpty(trialPoint)) {
					// Trial moves pass false, so only nodepos and the cell table change, not the
					// SpaceGrid.
					moveNodeToEmptyPoint(node, trialPoint, false);
					improvement = oldScore - scoreNode(node);
					moveNodeToEmptyPoint(node, nodeOrigSave, false);
				}
				else {
					Node swapNode = nodeAtPosition[trialPoint.x][trialPoint.y];
					
					//If the trial point is the node's own position, there is no score change.
					if(swapNode.getRow() == node.getRow())
						improvement = 0;
					else if(canSwapNodes(swapNode, node)) {
						// Both nodes' gains are summed, each scored while absent from the
						// SpaceGrid with its partner present: node at the new cell, swapNode at
						// the new cell, then swapNode back at its old cell. The sequence ends with
						// node out and swapNode in, as before the trial.
						removeNodeFromSpaceGrid(swapNode);
						
						swapNodePositions(swapNode, node, false);
						addNodeToSpaceGrid(swapNode);
						
						int newScore = scoreNode(node);
						
						//Scores are the sum of all nodes affected by the move (i.e. swap nodes).
						//Improvement is positive when the new arrangement scores lower.

						int nodeImprovement = oldScore - newScore;
						
						removeNodeFromSpaceGrid(swapNode);
						addNodeToSpaceGrid(node);

						int swapNewScore = scoreNode((NodeItem) swapNode);
						
						removeNodeFromSpaceGrid(node);
						swapNodePositions(swapNode, node, false);
						addNodeToSpaceGrid(node);
						
						int	swapOldScore = scoreNode((NodeItem) swapNode);
										
						removeNodeFromSpaceGrid(node);
						addNodeToSpaceGrid(swapNode);
						
						int swapImprovement = swapOldScore - swapNewScore;
						
						// E.g. node gains 40 and swapNode loses 15, so the swap counts 25.
						improvement = nodeImprovement + swapImprovement; 
					} else {
						improvement = 0;
					}
				}
				
				// Only strictly positive gains are kept, and on ties the first trial with the
				// highest gain wins.
				if(improvement > bestImprovement) {
					bestImprovedNode = node;
					bestNewPoint = trialPoint;
					bestImprovement = improvement;
				}
			} // end of iterating through points
			// Re-added before applying the move, because the final moves pass true and first
			// remove the node from the SpaceGrid.
			addNodeToSpaceGrid(node);
			
			if(bestImprovement > 0) {
				iterationsWithoutImprovement = 0;
				totalImprovements += bestImprovement;
								
				// The trials left every cell as it was, so the best cell's occupancy still tells a
				// move from a swap.
				if(pointIsEmpty(bestNewPoint)) {
					moveNodeToEmptyPoint(bestImprovedNode, bestNewPoint, true);
					setDisplayFromNodepos(bestImprovedNode);
				}
				else {
					NodeItem swapNode = (NodeItem) nodeAtPosition[bestNewPoint.x][bestNewPoint.y];
					swapNodePositions(bestImprovedNode, swapNode, true);
					setDisplayFromNodepos(bestImprovedNode);
					setDisplayFromNodepos(swapNode);
				}	
				// Reset so the next sampled node must beat zero again.
				bestImprovement = 0;
			}
			else  {
				iterationsWithoutImprovement +=1;
			}
		} // member of sample
		
		long itTime = System.currentTimeMillis() - startTime;
		iterationTime += itTime;
		if(iteration % 50 == 0) 
			System.out.println(iteration + ": Iterations without improvement "+ iterationsWithoutImprovement + ": Current iteration "+itTime+"ms.  Average iteration "+
					(iterationTime/iteration));
	} // end of improve layout  
	
	/**
	 * Both or neither must be downstream genes; two anyLayer nodes may always swap, one anyLayer
	 * node with a fixed node never, and two fixed nodes only with equal categoryKey values.
	 */
	private boolean canSwapNodes(Node a, Node b) {
		boolean aDownstream = a.getBoolean("downstreamGene");
		boolean bDownstream = b.getBoolean("downstreamGene");
		if(aDownstream ^ bDownstream) 
				return false;
		
		boolean aAnyLayer = a.getBoolean("anyLayer");
		boolean bAnyLayer = b.getBoolean("anyLayer");
		
		if(aAnyLayer && bAnyLayer)
			return true;
		
		if(aAnyLayer ^ bAnyLayer)
			return false;		
		
		int aCat = a.getInt(categoryKey);
		int bCat = b.getInt(categoryKey);
		if(aCat == bCat) {
			return true;
		}
		return false;			
	}
	
	public int getProgress() {
		// Per mille of an expected 6 iterations per filtered node, with no upper clamp; e.g. 300
		// filtered nodes at iteration 900 give 500.
		return (int) ((iteration/(totalNodesFiltered*6.0F)*1000.0F));
	}
	
	public String getProgressMessage() {
		// Expected total time is 6 iterations per filtered node times the average milliseconds per
		// iteration; the elapsed time is subtracted and the result is converted to seconds.
		long estimatedTimeLeft = (totalNodesFiltered*6*(iterationTime/iteration) - iterationTime)/1000;
		String message = "Computing optimal layout.  Estimated time left ";
		// Above a minute, whole minutes are shown; otherwise seconds are rounded up to the next
		// multiple of 15, e.g. 40 gives 45 and 45 gives 60.
		if(estimatedTimeLeft> 60)
			message += estimatedTimeLeft/60 + " minutes.";
		else
			message += " < " + ((estimatedTimeLeft/15) + 1) *15 + " seconds.";
		return message;
	}
	
	/**
	 * Adds the node and every incident edge, including edges to nodes outside the filter.
	 */
	private void addNodeToSpaceGrid(Node node) {
		spaceGrid.addNode((NodeItem)node);
		Iterator edges = node.edges();
		while(edges.hasNext()) {
			Edge e = (Edge) edges.next();
			spaceGrid.addEdge(e);
		}
	}
	
	/**
	 * Edges are deleted before the node itself.
	 */
	private void removeNodeFromSpaceGrid(Node node) {
		Iterator edges = node.edges();
		while(edges.hasNext()) {
			Edge e = (Edge) edges.next();
			spaceGrid.deleteEdge(e);
		}
		spaceGrid.deleteNode((NodeItem) node);
	}
		
	
	private int scoreNode(NodeItem node) {
		
		//Lower scores are better.
		int score = 0;
		
		// Downstream genes pass 10 instead of 40 times gridHeight as the edge weight, weigh
		// function-neighbour distance 500 rather than 5 times gridHeight, and add a penalty per
		// adjacent cell holding another function.
		if(node.getBoolean("downstreamGene")) {
			score = countCrossings(node, true);
			//short distance incentive
			score += 5 * gridHeight * countNeighbourNodeDistance(node);
			//short distance function incentive
			score += 500 * gridHeight * countFunctionNeighbourNodeDistance(node);
			//short distance incentive for other functions
			score += 500 * gridHeight * countOtherFunctionInNeighbourhood(node);
		}
		else {
			score = countCrossings(node, false);
			// Every weight scales with gridHeight, so their ratios stay fixed; e.g. with
			// gridHeight 21, neighbour distance 7 and function distance 3 add 735 + 315 = 1050.
			score += 5 * gridHeight * countNeighbourNodeDistance(node);
			score += 5 * gridHeight * countFunctionNeighbourNodeDistance(node);
		}
		
		
		
		return score;
	}
	
	/**
	 * Sums the Manhattan distance in cells to each neighbour passing the filter, e.g. (3,5) to
	 * (6,1) adds 3+4 = 7.
	 */
	private int countNeighbourNodeDistance(NodeItem node, Iterator neighbs) {
		int score = 0;
		Point nodePos = nodepos[node.getRow()];
		while(neighbs.hasNext()) {
			Node neighbour = (Node) neighbs.next();
			
			boolean checkNeighbour = true;
			if(this.filter != null)
				checkNeighbour = filter.getBoolean(neighbour); 
			if(checkNeighbour) {	
				Point neighbPos = nodepos[neighbour.getRow()];
				int increment = Math.abs(neighbPos.x - nodePos.x) + Math.abs(neighbPos.y - nodePos.y);
				score += increment;
			}
		} 
		return score;
	}


	private int countFunctionNeighbourNodeDistance(NodeItem node) {
		// functionNeighbs holds a list of nodes; a node without one scores 0.
		List functionNeighbourList = (List) node.get("functionNeighbs");
		int score = 0;
		if(functionNeighbourList != null) {
			score = countNeighbourNodeDistance(node, functionNeighbourList.iterator());
		}
		return score;
	}
	
	/**
	 * Counts occupied cells among the up to eight around the node whose function differs: both
	 * known and unequal, or exactly one unknown. Two unknown functions count as alike, and cells
	 * beyond the table edges are skipped.
	 */
	private int countOtherFunctionInNeighbourhood(NodeItem node) {
		int score = 0;
		boolean functionUnknown = node.getBoolean("bioFunctionUnknown");
		int bioFunction = node.getInt("bioFunction");
				
		Point pos = nodepos[node.getRow()];
		for(int x=-1; x<=1; x++) {
			for(int y=-1; y<=1; y++) {
				neighbPoint.x = pos.x + x;
				neighbPoint.y = pos.y + y;
				if(neighbPoint.x >= 0 && neighbPoint.x < nodeAtPosition.length)
					if(neighbPoint.y >= 0 && neighbPoint.y < nodeAtPosition[0].length) {
						if(x!=0 || y!=0) {
							Node neighbour = nodeAtPosition[neighbPoint.x][neighbPoint.y];
							if(neighbour != null) {
								int neighbBioFunction = neighbour.getInt("bioFunction");
								boolean neighbFunctionUnknown = neighbour.getBoolean("bioFunctionUnknown");
								if(!functionUnknown && !neighbFunctionUnknown) {
									if(neighbBioFunction != bioFunction)
										score++;
								} else if (functionUnknown ^ neighbFunctionUnknown) {
									score++;
								}
									
							}
						}
					}
			}
		}
		return score;
	}
	
	
	private int countNeighbourNodeDistance(NodeItem node) {
		//Sum of grid distances to all directly connected neighbours.
		return countNeighbourNodeDistance(node, node.neighbors());
}

	/**
	 * Returns the first band whose bound exceeds the row, so a divider row belongs to the
	 * following band; e.g. bounds 12, 16, 21 map row 12 to 1 and rows 21 and above to -1.
	 */
	private int getLayer(int yCoord) {
		for(int i=0; i<layerBounds.length; i++) {
			if(yCoord < layerBounds[i])
				return i;
		}
		return -1;
	}
	
	
	private int countCrossings(NodeItem node, boolean ignoreEdgeEdgeCrossings) {
		int edgeCrossings = 0;
		Iterator edgesIt = node.edges();
		while(edgesIt.hasNext()) {
			Edge a = (Edge) edgesIt.next();
			if(ignoreEdgeEdgeCrossings) {
				edgeCrossings += spaceGrid.countCrossings(a, 10, 500 * gridHeight); //only count edge-node crossings
			}
			else {
				edgeCrossings += spaceGrid.countCrossings(a, 40*gridHeight, 500 * gridHeight); //count edge crossings
			}
		}
		
		// Adds a count at the node's own cell, passed the same 500 times gridHeight as the edges.
		int thisNodeEdgeCrossings = spaceGrid.countCrossings(nodepos[node.getRow()], 500 * gridHeight); 
		return edgeCrossings + thisNodeEdgeCrossings;
	}
	
	
	private void assignNodePositions(TupleSet nodes, int leftBorder, int rightBorder, List [] points) {
		
		//initial mapping from existing node positions
		Random generator = new Random();
		Set unplaceableNodes = new HashSet();
		// Nodes outside the filter keep a legal display cell with no column limit, while filtered
		// nodes must lie strictly inside the window; nodes failing either get a random empty cell
		// of their band.
		Iterator nodesIt = nodes.tuples(new NotPredicate(filter));
		while(nodesIt.hasNext()) {
			NodeItem node = (NodeItem) nodesIt.next();
			boolean couldSetPosition = setNodeposFromDisplay(node, Integer.MIN_VALUE, Integer.MAX_VALUE);
			if(!couldSetPosition)
				unplaceableNodes.add(node);
		}
		
		//initial mapping from existing node positions
		nodesIt = nodes.tuples(filter);
		
		while(nodesIt.hasNext()){
			NodeItem node = (NodeItem) nodesIt.next();
			boolean couldSetPosition = setNodeposFromDisplay(node, leftBorder, rightBorder);
			if(!couldSetPosition)
				unplaceableNodes.add(node);
		}
		
		//assign nodes which could not be placed to a random position
		nodesIt = unplaceableNodes.iterator();
		while(nodesIt.hasNext()) {		
			NodeItem node = (NodeItem) nodesIt.next();
			
			// anyLayer nodes get the band of a random row below gridHeight.
			int layer = getLayer(generator, node);
			Point pCandidate;
			// Redraws until the cell is neither occupied nor on a divider row.
			do {
				int randPos = generator.nextInt(points[layer].size());
				pCandidate = (Point) points[layer].get(randPos);
				
			} while(!pointIsEmpty(pCandidate));
			
			// Copied because later moves overwrite the node's nodepos Point in place, which would
			// otherwise alter the candidate list.
			Point p = new Point(pCandidate.x, pCandidate.y);
			nodepos[node.getRow()] = p;
			nodeAtPosition[p.x][p.y] = node;

			
			setDisplayFromNodepos(node);
		}
	}
	
	private void setDisplayFromNodepos(NodeItem node) {
		Point p = nodepos[node.getRow()];
		// Without an animation action the node jumps at once; otherwise only the end coordinates
		// are set.
		if(this.animateAction == null) {
			node.setX(p.x*SCALE);
			node.setY(p.y*SCALE);
		}
		node.setEndX(p.x*SCALE);
		node.setEndY(p.y*SCALE);
		// displayLayer is one-based, e.g. row 13 with bounds 12, 16, 21 gives 2.
		node.setInt("displayLayer", getLayer(p.y)+1);		
	}
	
	
	
	private boolean setNodeposFromDisplay(NodeItem node, int left, int right) {	
		// Converts end coordinates to a cell, writing into the node's Point even if it then fails;
		// e.g. (120, 780) gives cell (2, 13).
		int x = (int) node.getEndX();
		int y = (int) node.getEndY();
		Point p = nodepos[node.getRow()];
		p.x = x/SCALE;
		p.y = y/SCALE;
		if(p.x < 0 || p.x > nodeAtPosition.length-1)
			return false;
		if(p.y < 0 || p.y > nodeAtPosition[0].length-1)
			return false;
		boolean couldSetPosition = false;
		
		// Accepts only exact multiples of SCALE, columns strictly between left and right, free
		// cells and a legal band, where legality uses bioCategory whatever categoryKey is.
		if(x%SCALE == 0 && y%SCALE == 0) {
			if(p.x > left && p.x < right) {
				if(pointIsEmpty(p)) {
					int layer = getLayer(p.y);
					boolean legal = false;
					if(node.getBoolean("downstreamGene")) 
						legal = layer == numLayers;
					else {
						int bioCategory = node.getInt("bioCategory");
						legal = node.getBoolean("anyLayer") || (bioCategory == layer); 
					}
					if(legal){
						couldSetPosition = true;
						nodeAtPosition[p.x][p.y] = node;
						node.setInt("displayLayer", layer+1);
					}
				}
			}
		}
		return couldSetPosition;
	}
	
	/**
	 * Precondition: p is empty; the old cell is cleared and the node's own Point updated in place,
	 * so p itself is never stored.
	 */
	private void moveNodeToEmptyPoint(Node node, Point p, boolean updateGrid) {
		if(updateGrid)
			removeNodeFromSpaceGrid(node);
		
		Point oldPos = nodepos[node.getRow()];
		nodeAtPosition[oldPos.x][oldPos.y] = null;
		oldPos.x = p.x;
		oldPos.y = p.y;
		
		nodeAtPosition[p.x][p.y] = node;
		
		if(updateGrid)
			addNodeToSpaceGrid(node);
	}
	
	/**
	 * Cells are written from the old positions before the two Points exchange coordinates; with
	 * updateGrid, both nodes leave the SpaceGrid before and rejoin after.
	 */
	private void swapNodePositions(Node n1, Node n2, boolean updateGrid) {
		Point n1Pos = nodepos[n1.getRow()];
		Point n2Pos = nodepos[n2.getRow()];

		if(updateGrid) {
			removeNodeFromSpaceGrid(n1);
			removeNodeFromSpaceGrid(n2);
		}
		
		nodeAtPosition[n2Pos.x][n2Pos.y] = n1;
		nodeAtPosition[n1Pos.x][n1Pos.y] = n2;
		
		int x = n1Pos.x;
		int y = n1Pos.y;
		n1Pos.x = n2Pos.x;
		n1Pos.y = n2Pos.y;
		n2Pos.x = x;
		n2Pos.y = y;
		
		if(updateGrid) {
			addNodeToSpaceGrid(n2);
			addNodeToSpaceGrid(n1);
		}
	}
	
	/**
	 * A cell is free only if it is unoccupied and not on a divider row.
	 */
	private boolean pointIsEmpty(Point p) {
		if(nodeAtPosition[p.x][p.y] != null)
				return false;
		for(int i=0; i<layerBounds.length; i++) {
			if(p.y == layerBounds[i])
				return false;
		}
		return true;
	}
	
	private int getLayer(Random generator, Node node) {
		int layer = 0;
		if(node.getBoolean("anyLayer") && !node.getBoolean("downstreamGene")) {
			int yPoint = generator.nextInt(gridHeight);
			layer = getLayer(yPoint);
		}  else if (node.getBoolean("downstreamGene")) {
			layer = numLayers;
		} else {
			layer = node.getInt(categoryKey) - categoryBase;
		}
		return layer;
	}
	public int getGridWidth() {
		return gridWidth;
	}
	
	public int getGridHeight() {
		return gridHeight;
	}
	
	/**
	 * For a visual item, returns the grid position on the scaled grid
	 * @param item
	 * @return the grid position of the item
	 */
	public Point pointLocation(VisualItem item) {
		return nodepos[item.getRow()];
	}

	/**
	 * Places the node on an unscaled grid x,y location.
	 * @param item
	 * @param unscaledx
	 * @param unscaledy
	 */
	public void setNodeAtLocation(VisualItem item, int unscaledx, int unscaledy) {
		// Pixels map to a cell by integer division, e.g. (130, 790) gives (2, 13); the cell must
		// be empty, and the SpaceGrid is not updated.
		Point scaledPoint = new Point(unscaledx/SCALE, unscaledy/SCALE);
		moveNodeToEmptyPoint((Node) item, scaledPoint, false);
		item.setInt("displayLayer", getLayer(scaledPoint.y)+1);
	}
}
