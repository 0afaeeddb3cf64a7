/*
 * Ranks visual items for drawing order by packing them into an int score, where a higher score
 * draws later and so on top. The item kind sets one of the top bits, state flags add lower bits,
 * and edges get a bonus from the edge table given to the constructor, so shorter edges rank above
 * longer ones.
 */
package prefuse.visual.sort;

import prefuse.Visualization;
import prefuse.data.Table;
import prefuse.data.column.ColumnMetadata;
import prefuse.visual.AggregateItem;
import prefuse.visual.DecoratorItem;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

public class MyRenderSorter extends ItemSorter {

	private Table edges ;
	
	public MyRenderSorter(Table edges) 
	{
		this.edges = edges ;
	}
	
	/**
	 * @see prefuse.visual.sort.ItemSorter#score(prefuse.visual.VisualItem)
	 */
	
	
	
	public int score(VisualItem item) 
	{ 
        int type = 2;
        if ( item instanceof EdgeItem ) {
            type = 1;
        } else if ( item instanceof AggregateItem ) {
            type = 0;
        } else if ( item instanceof DecoratorItem ) {
            type = 3;
        }
        // Kinds map to bits 26 to 29, so an edge starts at 1 << 27. The flags and length bonus
        // below sum to less than 1 << 26, so they never lift an item past the next kind.
        int score = 1 << (26 + type);
        if (item.isHover()) { score += 1 << 24; } // hover
        if (item.isHighlighted()) { score += 1 << 23; } // highlight
        if (item.isInGroup("selected")) { score += 1 << 22; }   // selection

        if (item.isInGroup(Visualization.SEARCH_ITEMS)) { score += 1 << 21; } // search items
        
        // Shortest path takes bit 25, above hover. It outranks every other flag but not the item
        // kind, and items without this field are skipped.
        if (item.canGetBoolean("onShortestPath") && item.getBoolean("onShortestPath")) {score += 1 << 25 ;} // shortest path

        if (item.canGetBoolean("onPathway") && item.getBoolean("onPathway")) { score += 1 << 20 ;} // on pathway
        
        // shorter edges are drawn above longer ones
        if ( item instanceof EdgeItem ) {
       
        	EdgeItem e = (EdgeItem) item ;
           
        	
        	ColumnMetadata edgeLengthMetadata = edges.getMetadata("edgeLength") ;
        	
            // The row holding the largest edge length supplies the divisor.
            int maxRow = edgeLengthMetadata.getMaximumRow() ;
            float maxLength = edges.getInt(maxRow, "edgeLength") ;
            

			int edgeLength = e.getInt("edgeLength") ;        
            
            
            
            // Length 50 of max 200 gives 63.75; += truncates 191.25 to 191. The result stays
            // within 0..255, below the pathway bit. With every length 0 it is 255.
            double normalizedLength = maxLength > 0 ? 255.0f  * (edgeLength / maxLength) : 0 ;  
            score += 255.0 - normalizedLength ;
            
        }
        
        if ( item instanceof DecoratorItem ) {
        	DecoratorItem di = (DecoratorItem) item ;
        	Object o = di.getDecoratedItem() ;
        	// Decorators of nodes get one extra point, so they draw above other decorators whose
        	// score is otherwise the same.
        	if (o instanceof NodeItem)
        			score+=1 ;
        }
        
        return score ;
    }
    

}
