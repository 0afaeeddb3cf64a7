package prefuse.controls;

import valreRia.ValreRia;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import prefuse.Visualization;
import prefuse.data.Edge;
import prefuse.data.Graph;
import prefuse.data.expression.AndPredicate;
import prefuse.data.expression.BooleanLiteral;
import prefuse.data.expression.ColumnExpression;
import prefuse.data.expression.ComparisonPredicate;
import prefuse.data.expression.Predicate;
import prefuse.data.tuple.TupleSet;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualGraph;
import prefuse.visual.VisualItem;

/**
 * Control that marks the pathway between two ctrl-clicked nodes and highlights
 * the shortest path through the node under the mouse
 *
 */
public class PathwayChooser extends ControlAdapter{

	/**
	 * These are per-node scratch columns for findShortestPath, holding the tentative distance and
	 * the predecessor.
	 */
	private static final String DIJKSTRA_PREVIOUS = "dijkstra_previous";
	private static final String DIJKSTRA_D = "dijkstraD";
	
	private VisualItem begin;
	private VisualItem end;
	private VisualGraph g;
	
	private List pathNodes; //The nodes in the pathway
	private List pathEdges; //The Edges in the pathway
	
	private Visualization vis;
	
	private Predicate onPath;
	private Predicate onPathNotOnShortest;
	
	private boolean showingPath;
	
	/**
	 * S holds settled nodes and Q unsettled ones. Both are fields, reused and cleared at the start
	 * of every findShortestPath call.
	 */
	private Set S = new HashSet();
	private List Q = new ArrayList();
	
	private ValreRia valreRia;
	
	public PathwayChooser(VisualGraph graph, Visualization inVis){
		vis = inVis;
		g = graph;
		
		// Display 0 must be a ValreRia, or this cast throws.
		valreRia = (ValreRia)inVis.getDisplay( 0 );
		
		//Add extra columns to support pathway finding
		g.addColumn(DIJKSTRA_D, Integer.TYPE);
		// Only the dijkstra columns are added here. onPathway and onShortestPath are read by the
		// predicates below and set throughout, so nodes and edges must already have them.
		g.addColumn(DIJKSTRA_PREVIOUS, NodeItem.class);
		
		pathNodes = new ArrayList();
		pathEdges = new ArrayList();
		
		//Predicate for nodes on the pathway
		onPath = new ComparisonPredicate(ComparisonPredicate.EQ, new ColumnExpression("onPathway"), new BooleanLiteral(true));
		
		//Predicate for nodes on the pathway and not on the shortest path
		onPathNotOnShortest = new AndPredicate(
				new ComparisonPredicate(ComparisonPredicate.EQ, new ColumnExpression("onPathway"), new BooleanLiteral(true)),
				new ComparisonPredicate(ComparisonPredicate.EQ, new ColumnExpression("onShortestPath"), new BooleanLiteral(false)));
		
		showingPath = false;
	}
	
	public void itemEntered(VisualItem item, MouseEvent e) {
		// halfPath runs from begin to the hovered node with end kept out of the queue, so it
		// cannot pass through end. The second search then tries the hovered node to end using only
		// pathway nodes and edges not yet on the shortest path.
		if( item instanceof NodeItem && showingPath && item.getBoolean("onPathway") ) {
			//Remove the pathway but not the selection
			clearOldPathway(true);
			
			//Select the shortest path
			//Gab the path Begin -> currentNode -> end
			List halfPath = findShortestPath(g, (NodeItem)begin, (NodeItem)item, (NodeItem)end, onPath);
			
			//Mark the nodes and edges in pathNodes and pathEdges
			assignPathAttributes(halfPath, "onShortestPath");
			
			//Try to get the path currentNode -> end in all the graph that doesn't include any edges on the shortest path
			List secondHalfPath = findShortestPath(g, (NodeItem)item, (NodeItem)end, null, onPathNotOnShortest);
			
			//If the path has a size of 0 that means there were no nodes on the pathway that left the currentNode -> end half
			if( secondHalfPath.size() <= 0 ) {
				
				//Get the path currentNode -> end this time including nodes on the shortest path
				secondHalfPath = findShortestPath(g, (NodeItem)item, (NodeItem)end, null, onPath);
				
				//Get the first node that is on the shortest path to see where we fall back to the shortest path
				NodeItem rejoinNode = null;
				// Paths come back ordered from the end node toward the start node, so this finds
				// the marked node nearest to end.
				Iterator pathIt = secondHalfPath.iterator();
				while( pathIt.hasNext() ) {
					NodeItem nodeItem = (NodeItem)pathIt.next();
					if( nodeItem.getBoolean("onShortestPath")){
						rejoinNode = nodeItem;
						break;
					}
				}
				
				//Mark this new path as part of the shortest path
				assignPathAttributes(secondHalfPath, "onShortestPath");
				
				//Get the other half of the shortest path
				List completeCycle = findShortestPath(g, (NodeItem)item, rejoinNode, null, onPathNotOnShortest);
				
				// The hovered node and rejoinNode now fail the filter, but findShortestPath puts a
				// filtered-out begin and end back into its queue. Nodes just marked by
				// secondHalfPath stay excluded, so this closes the loop by another route.
				assignPathAttributes(completeCycle, "onShortestPath");
				
			//If it is >0 assign it to be on the shorest path
			} else {
				assignPathAttributes(secondHalfPath, "onShortestPath");
			}
			
			//Assign the pathway the correct colours
			vis.run( "color" );
		}
	}
	
	public void itemExited(VisualItem item, MouseEvent e) {
		
	}
	
	public void itemClicked(VisualItem item, MouseEvent e) {					
		// Only ctrl-clicks on nodes drive path selection; plain clicks do nothing here.
		if( item instanceof NodeItem && ( e.getModifiers()&InputEvent.CTRL_MASK ) == InputEvent.CTRL_MASK ) {
			// The first ctrl-click sets begin. A second ctrl-click on another node sets end and
			// builds the pathway, while a second one on begin itself cancels it. Any ctrl-click
			// while a path is shown starts over with a new begin.
			if( !showingPath && begin != null ) {
				if( begin.getRow() == item.getRow() ) {
					begin.setBoolean("onShortestPath", false);
					begin = null;
				} else {
					end = item;
					end.setBoolean("onShortestPath", true);
					createPathway(g);
					showingPath = true;
				}
			} else {
				
				//Deselect the old pathway items
				valreRia.selectInCytoscape(pathNodes.toArray(), false);
				valreRia.selectInCytoscape(pathEdges.toArray(), false);
				
				// This must run after the selectInCytoscape calls, because it empties pathNodes
				// and pathEdges, which those calls read.
				clearOldPathway(false);
				showingPath = false;
				
				//Save  the begin node
				begin = item;
				begin.setBoolean("onShortestPath", true);
				
				//Disable pathway color
				valreRia.colorManager.pathColoring = false;
			}
			
			vis.run( "color" );
		}
	}
	
	/**
	 * With true, the pathway flags and both lists are kept and only onShortestPath is reset for a
	 * new hover. With false, onPathway is cleared as well, the nodes leave the selected group and
	 * both lists are emptied.
	 */
	private void clearOldPathway(boolean clearShortestPathOnly) {
		//Deselect old pathway nodes
		
		//Pathway Nodes
		Iterator pathIt = pathNodes.iterator();
		while( pathIt.hasNext() ){
			NodeItem node = (NodeItem)pathIt.next();
			if( !clearShortestPathOnly ) {
				node.setBoolean("onPathway", false);
				vis.getGroup("selected").removeTuple(node);
			}
			node.setBoolean("onShortestPath", false);
			
		}
		if( !clearShortestPathOnly ){
			pathNodes.clear();
		}
		
		//Pathway Edges
		pathIt = pathEdges.iterator();
		while( pathIt.hasNext() ){
			Edge edge = (Edge)pathIt.next();
			if( !clearShortestPathOnly ) {
				edge.setBoolean("onPathway", false);
			}
			edge.setBoolean("onShortestPath", false);
			
		}
		if( !clearShortestPathOnly ){
			pathEdges.clear();
		}
	}
	
	private void createPathway(VisualGraph g) {	
		//Layers of the begin and end nodes
		int beginLevel = begin.getInt("bioCategory");
		int endLevel = end.getInt("bioCategory");
		
		//If the end node is in a higher level the begin node swap them
		if( endLevel < beginLevel ) {
			//If exploring "any level" then do not swap any the nodes
			if( !end.getBoolean("anyLayer")) {
				VisualItem temp = begin;
				begin = end;
				end = temp;
			}
		}
		
		int pathCount = 0;
		
		//Try to find the shortest path from the begin level to the end level
		List p = findShortestPath(g, (NodeItem)begin, (NodeItem)end, null, null);
		
		//Add the shortest path to the list of selected nodes
		pathNodes.addAll(p);
		assignPathAttributes(pathNodes, "onShortestPath");
		pathCount += pathNodes.size();
		
		//Create a new set for the pathway 
		Set nodesOnPath = new HashSet();
		
		//Create a new list for partial paths
		List nodesToCheckLater = new LinkedList();
		
		//Collect every node on a path from begin to end, plus partial paths to check afterwards
		findPossiblePaths((NodeItem)begin, (NodeItem)end, null, new HashSet(), new HashSet(), nodesOnPath, nodesToCheckLater);
		
		Iterator checkLaterIt = nodesToCheckLater.iterator();
		while( checkLaterIt.hasNext() ) {
			List possibleList = (List)checkLaterIt.next();
			
			NodeItem head = (NodeItem)possibleList.get(0);
			
			// Index 0 holds the already-visited node that this partial path ran into. The partial
			// path joins the pathway only if that node did.
			if( nodesOnPath.contains(head) ) {
				nodesOnPath.addAll(possibleList);
			}
		}
		
		//Ensure that the start and end nodes are in the selected group
		nodesOnPath.add(end);
        nodesOnPath.add(begin);
        
        //Add the nodes that were found along the shortest path
		TupleSet focusItems = vis.getGroup("selected");
		// Every pathway node is also added to the selected group, and to pathNodes below so that
		// clearOldPathway can reset it.
		Iterator pathIt = nodesOnPath.iterator();
		while( pathIt.hasNext() ){
			NodeItem n = (NodeItem)pathIt.next();
			n.setBoolean("onPathway", true);
			focusItems.addTuple(n);
		}
		pathCount += nodesOnPath.size();
		
		//Save the selected nodes for easy of deletion
		pathNodes.addAll(nodesOnPath);
		
		//Iterate through all the edges
		Iterator edgesIt = g.edges();
		
		//For each edge determine if its nodes have all been selected
		while( edgesIt.hasNext() ){
			Edge e = (Edge)edgesIt.next();
			
			// An edge joins the pathway whenever both of its ends are marked. This includes edges
			// between pathway nodes that no found route used.
			if( (e.getSourceNode().getBoolean("onPathway") || e.getSourceNode().getBoolean("onShortestPath"))
					&& (e.getTargetNode().getBoolean("onShortestPath") || e.getTargetNode().getBoolean("onPathway")) ){
				e.setBoolean("onPathway", true);
				pathEdges.add(e);
			}
		}
		
		//Enable the color for the pathway
		valreRia.colorManager.pathColoring = true;
	}
	
	/**
	 * This recursive function is provided a building path and will do a depth first search on
	 * all of the paths that can be built off the end of the building path. At the same time
	 * it checks for adjacent nodes that have already been visited. If the current node has already been visited
	 * then it will dump it's current build path to the nodeOnPath list. This is because it already knows that
	 * the current node has been on a path already.
	 * Finally, if an adjacent node hasn't been explored yet and isn't on a path that means we
	 * need to add adjacent node to a list that will be explored later
	 * 
	 * @param n Current exploring node
	 * @param searchTarget The target node that is being search for
	 * @param inEdge The prior edge that was used to reach the current node
	 * @param candidateNodes List of potential nodes to add to the nodes on the path
	 * @param nodesVisited List of nodes that have been visited
	 * @param nodesOnPath List of nodes on the path
	 * @param nodesToCheckLater A list where paths that havent been checked yet are stores.
	 */
	private void findPossiblePaths(NodeItem n, NodeItem searchTarget, Edge inEdge, Set candidateNodes, Set nodesVisited, Set nodesOnPath, List nodesToCheckLater) {
		
		// candidateNodes is the current depth-first stack. nodesVisited only grows, so each node
		// is expanded at most once per createPathway.
		candidateNodes.add(n);
        nodesVisited.add(n);
        
        //Iterate through all edges adjacent to the current node
        Iterator edgesIt = n.edges();
        while( edgesIt.hasNext() ) {
        	Edge e = (Edge)edgesIt.next();                                
        	// Skipping inEdge stops the search from stepping straight back along the edge it
        	// arrived by. A parallel edge to the same node is still followed.
        	if( e != inEdge ) {
        		
        		NodeItem target = (NodeItem)e.getAdjacentNode(n);
        		
        		if( validPathwayNeighbour(n, target) ){
	        		//If it is the search target then add the currentNodeList to the nodes on path list
		        	if( target == searchTarget ) {
		        		// Every node on the stack is now on the path. After clearing, only nodes
		        		// pushed later remain to be added by further hits.
		        		nodesOnPath.addAll(candidateNodes);
		        		candidateNodes.clear();
		        		
		        	//Concatenate the current path if the adjacent node has been visited
		        	} else if( nodesVisited.contains(target) ) {
		    			//If the current adjacent node has already been declared as a node
		    			//on the path then add the current node path to all of the currently
		    			//stored search nodes
		    			//Note: You stil need to explore the neighbors incase if you find
		    			//a node that needs a different path
		    			if( nodesOnPath.contains(target) ){
		    				nodesOnPath.addAll(candidateNodes);
			        		candidateNodes.clear();
		    			} else {
			    			//If the neighbor is a node that hasn't been declared
			    			//as a pathnode then add it to the list of possible paths to check later
			    			//if the adjacent node is those parts of the list
			    			List possibleNodes = new LinkedList();
			    			possibleNodes.addAll(candidateNodes);
			    			
			    			//Add the adjacent node to the front to find the path
			    			possibleNodes.add(0, target);
			    			nodesToCheckLater.add(possibleNodes);
		    			}
		    			
		    		//Start exploring the adjacent nodes as a new path
		        	} else {
		        		//If the adjacent node is a valid next step in the path then
		        		//add it to the current node list
		        		findPossiblePaths(target, searchTarget, e, candidateNodes, nodesVisited, nodesOnPath, nodesToCheckLater);
		        	}
        		}
        	}
        }
        
        //Remove the current node when exiting from recursion
        candidateNodes.remove(n);
	}
	
	/**
	 * If either node is in anyLayer mode then any neighbour is valid, otherwise
	 * the target layer must be either the current layer or the next one
	 */
	private boolean validPathwayNeighbour(NodeItem n, NodeItem target) {
		if( n.getBoolean("anyLayer") ) {
    		return true;
    	}
    	if( target.getBoolean("anyLayer") ) {
    		return true;
    	}
    	
    	//Layers of both nodes
		int nodeLayer = n.getInt("bioCategory");
		int targetLayer = target.getInt("bioCategory");
    	
    	//Ensure that the nodes are in the same or subsequent layers
	    if( targetLayer != nodeLayer+1 && targetLayer != nodeLayer ){
	    	return false;
	    }
	    
	    return true;
	}
	
	/**
	 * Sets the given flag on each node and, for every consecutive pair, on the first edge joining
	 * them, adding that edge to pathEdges. An empty list changes nothing.
	 */
	private void assignPathAttributes(List path, String flag) {
		Iterator pathIt = path.iterator();
		NodeItem prevItem = null;
		while( pathIt.hasNext() ) {
			NodeItem nodeItem = (NodeItem)pathIt.next();
			
			//Add the item to group of nodes on the path
			nodeItem.setBoolean(flag, true);
			
			//When the prevItem exists add the adjacent edge to the list of selected edges
			//prevItem wouldn't exist on the first iteration so skip it.
			if( prevItem != null ){
				//Find the edge that connects the current node to the previous one
				Iterator edgesIt = nodeItem.edges();
				while(edgesIt.hasNext()) {
					Edge e = (Edge)edgesIt.next();
					
					//Mark the first edge leading to the previous node
					if( e.getAdjacentNode(nodeItem).getRow() == prevItem.getRow() ) {
						e.setBoolean(flag, true);
						pathEdges.add(e);
						break;
					}	
				}
			}
			prevItem = nodeItem;
		}
	}
	
	/**
	 * Dijkstra's algorithm with unit edge weights
	 * 
	 * @param g Graph to find search for the shortest path through
	 * @param beginNode starting node
	 * @param endNode ending node
	 * @param nodeToExclude A node to not have in the path which might be in the graph
	 * @param filter Predicate restricting the nodes and edges that can be used, or null for all
	 * @return A list of nodes in the shorest path
	 */
	private List findShortestPath(Graph g, NodeItem beginNode, NodeItem endNode, NodeItem nodeToExclude, Predicate filter) {
		//Initialize the graph
		Iterator nodeIt = g.getNodes().tuples(filter);
		while( nodeIt.hasNext() ) {
			NodeItem nodeItem = (NodeItem)nodeIt.next();
			dijkstraInitialize(nodeItem);
		}
		
		//Make sure the begin and end nodes aren't invalid
		dijkstraInitialize(beginNode);
		dijkstraInitialize(endNode);
		
		beginNode.setInt(DIJKSTRA_D, 0);
		
		//Set S is the list of vertices on the shortest path
		//Q is the list of unvisited vertices
		S.clear();
		
		//Add all of the nodes to Q
		Q.clear();
		nodeIt = g.getNodes().tuples(filter);
		while( nodeIt.hasNext() ) {
			NodeItem entry = (NodeItem)nodeIt.next();
			// nodeToExclude never enters Q, so it is never settled or expanded.
			if( entry != nodeToExclude  ){
				Q.add(entry);
			}
		}
		
		//Ensure the begin and end nodes are in the Q
		if( filter != null ) {
			if( !filter.getBoolean(beginNode) ) {
				Q.add(beginNode);
			}
			if( !filter.getBoolean(endNode) ) {
				Q.add(endNode);
			}
		}
		
		while(!Q.isEmpty()){
			//Find the minimum vertex in Q. In the relaxation step 
			//decrease key has been achieved since multiple different paths might be found
			//with lower weights that haven't been extracted from the Q yet
			int min = Integer.MAX_VALUE;
			NodeItem u = null;
			Iterator qIt = Q.iterator();
			while(qIt.hasNext()){
				NodeItem qTest = (NodeItem)qIt.next();
				if( qTest.getInt(DIJKSTRA_D) < min ){
					min = qTest.getInt(DIJKSTRA_D);
					u = qTest;
				}
			}
			Q.remove(u);
			
			//If u is the target node then stop searching because the
			//shortest path has been found
			if( u.getRow() == endNode.getRow() ) {
				break;
			}
			
			//Add u to the shortest path S
			S.add(u);
			
			//Relax all edges of the current node
			Iterator edgesIt = u.edges();
			int du = u.getInt(DIJKSTRA_D);
			while( edgesIt.hasNext() ){
				Edge e = (Edge)edgesIt.next();
				
				//Ensures that the edge can be used for the shortest the path
				if( filter == null || filter.getBoolean(e) ){
					
					//Find the node that isn't u
					NodeItem target = (NodeItem)e.getAdjacentNode(u);
					if( validPathwayNeighbour(u, target) && !S.contains(target)) {
						//Relax the edge
						//If the edge isn't in the Q from there being a higher key then
						//New nodes will have an underestimate of the shortest path lengths.
						//If the nodes have just been removed from the queue then they will
						//work out because the for loop statement will not work if they aren't 
						//in the graph
					
						int dv = target.getInt(DIJKSTRA_D);
						// When du is MAX_VALUE / 2 (unreached), du + 1 is never below dv, so
						// unreached nodes never relax their neighbours.
						if( du + 1 < dv ) {
							dv = du + 1;
							target.setInt(DIJKSTRA_D, dv);
							target.set(DIJKSTRA_PREVIOUS, u);
						}
						
					}
				}
			}
		}
		
		//Construct a list of all the paths that go back from the end node to the begin node
		List p = new ArrayList();
		// This walks predecessors back from end, so the list runs end first and begin last. When
		// begin equals end, the result is that single node.
		NodeItem u = endNode;
		
		NodeItem prev = (NodeItem) u.get(DIJKSTRA_PREVIOUS);
		while( prev != null) {
			p.add(u);
			
			//Get the previous node
			u = prev;
			
			//Get the previous node
			prev = (NodeItem) u.get(DIJKSTRA_PREVIOUS);
		}
		p.add(u);
		
		//If a path from begin node to end node wasn't found then there is no 
		//paths and an empty list is returned
		if( u != beginNode ) {
			System.out.println( "No path found" );
			p.clear();
		}
		
		return p;
	}
	
	private void dijkstraInitialize(NodeItem nodeItem) {
		// Using half of MAX_VALUE leaves room for du + 1 without int overflow.
		nodeItem.setInt(DIJKSTRA_D, Integer.MAX_VALUE / 2);
		nodeItem.set(DIJKSTRA_PREVIOUS, null);
	}
	
}
