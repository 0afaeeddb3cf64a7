/*
 * Ranks label decorators for placement by comparing the items they decorate, where a negative
 * result means the first label is placed earlier. A hovered item wins first, then a node flagged
 * userInterest. A node beats an aggregate only when it is highlighted, hovered, selected, on the
 * shortest path or single-highlighted. Two nodes are decided by shortest path, single highlight,
 * hover, highlight, selection and pathway membership, in that order, then by higher degree. Any
 * other pair compares the decorators' groupSize, larger first. Every return is -1, 0 or 1, and the
 * predicates are built once and reused on each call.
 */
package valreRia;

import java.util.Comparator;

import prefuse.data.expression.BooleanLiteral;
import prefuse.data.expression.ColumnExpression;
import prefuse.data.expression.ComparisonPredicate;
import prefuse.data.expression.Predicate;
import prefuse.visual.AggregateItem;
import prefuse.visual.DecoratorItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;
import prefuse.visual.expression.HoverPredicate;
import prefuse.visual.expression.InGroupPredicate;

/**
 * Orders label decorators by placement priority. The predicates are kept in
 * fields to avoid allocations during comparison.
 */
public class LabelSorter implements Comparator {

    // predicates used to determine label priority
    private Predicate hoverPredicate = new HoverPredicate();
    /**
     * True when the item's highlight column holds true.
     */
    private Predicate highlightPredicate = new ComparisonPredicate(
                                                                   ComparisonPredicate.EQ,
                                                                   new ColumnExpression(
                                                                       VisualItem.HIGHLIGHT),
                                                                   new BooleanLiteral(
                                                                       true));
    /**
     * True when the item belongs to the "selected" focus group.
     */
    private Predicate selectedPredicate = new InGroupPredicate(
                                                               "selected");
    /**
     * Reads the node's onShortestPath column; the node-pair branch below reads the same column
     * directly.
     */
    private Predicate shortestPathPredicate = new ComparisonPredicate(
                                                                      ComparisonPredicate.EQ,
                                                                      new ColumnExpression(
                                                                          "onShortestPath"),
                                                                      new BooleanLiteral(
                                                                          true));
    /**
     * True when the item belongs to the "singleHighlight" group.
     */
    private Predicate singleHighlightPredicate = new InGroupPredicate(
                                                                      "singleHighlight");

    /**
     * Both arguments must be DecoratorItems, or the casts below throw ClassCastException; ordering
     * is decided on the decorated items, except in the final groupSize case.
     */
    public int compare(Object arg0, Object arg1) {

        DecoratorItem di1 = (DecoratorItem) arg0;
        DecoratorItem di2 = (DecoratorItem) arg1;
        VisualItem o1 = di1.getDecoratedItem();
        VisualItem o2 = di2.getDecoratedItem();

        // User hovering should override all other considerations
        if (hoverPredicate.getBoolean(o1) && !hoverPredicate.getBoolean(o2))
            return -1;
        // Mirror of the check above; when both or neither item is hovered, the comparison falls
        // through to the next rule.
        if (hoverPredicate.getBoolean(o2) && !hoverPredicate.getBoolean(o1))
            return 1;

        // User InterestedNodes take precedence; two of them go on to the checks below
        if (o1 instanceof NodeItem) {
            NodeItem node = (NodeItem) o1;
            // An aggregate never counts as interested, so an interested node placed against an
            // aggregate wins here, before the emphasis test further down.
            if (node.getBoolean("userInterest") && !(o2 instanceof NodeItem && o2.getBoolean("userInterest")))
                return -1;
        }
        if (o2 instanceof NodeItem) {
            NodeItem node = (NodeItem) o2;
            if (node.getBoolean("userInterest") && !(o1 instanceof NodeItem && o1.getBoolean("userInterest")))
                return 1;
        }

        // Nodes vs. aggregates: only emphasized nodes take precedence.
        if (o1 instanceof NodeItem && o2 instanceof AggregateItem) {
            NodeItem node = (NodeItem) o1;
            // Any one of the five predicates is enough: a selected node sorts before an aggregate
            // (-1), while a node with none of them sorts after it (1).
            if (highlightPredicate.getBoolean(node)
                || hoverPredicate.getBoolean(node)
                || selectedPredicate.getBoolean(node)
                || shortestPathPredicate.getBoolean(node)
                || singleHighlightPredicate.getBoolean(node)) {
                return -1;
            } else {
                return 1;
            }
        } else if (o2 instanceof NodeItem && o1 instanceof AggregateItem) {
            NodeItem node = (NodeItem) o2;
            if (highlightPredicate.getBoolean(node)
                || hoverPredicate.getBoolean(node)
                || selectedPredicate.getBoolean(node)
                || shortestPathPredicate.getBoolean(node)
                || singleHighlightPredicate.getBoolean(node)) {
                return 1;
            } else {
                return -1;
            }
        } else if (o1 instanceof NodeItem && o2 instanceof NodeItem) {

            // The same items as o1 and o2, recast as nodes for the node-only rules below.
            NodeItem n1 = (NodeItem) di1.getDecoratedItem();
            NodeItem n2 = (NodeItem) di2.getDecoratedItem();

            // Nodes on shortest path have next precedence
            if (n1.getBoolean("onShortestPath") && !n2.getBoolean("onShortestPath"))
                return -1;
            if (n2.getBoolean("onShortestPath") && !n1.getBoolean("onShortestPath"))
                return 1;

            // Single highlighted node are next
            if (singleHighlightPredicate.getBoolean(n1) && !singleHighlightPredicate.getBoolean(n2))
                return -1;
            if (singleHighlightPredicate.getBoolean(n2) && !singleHighlightPredicate.getBoolean(n1))
                return 1;

            // Hover is tested again here because the earlier hover test only decides when exactly
            // one item is hovered.
            if (hoverPredicate.getBoolean(n1) && !hoverPredicate.getBoolean(n2))
                return -1;
            if (hoverPredicate.getBoolean(n2) && !hoverPredicate.getBoolean(n1))
                return 1;

            if (highlightPredicate.getBoolean(n1) && !highlightPredicate.getBoolean(n2))
                return -1;
            if (highlightPredicate.getBoolean(n2) && !highlightPredicate.getBoolean(n1))
                return 1;

            if (selectedPredicate.getBoolean(n1) && !selectedPredicate.getBoolean(n2))
                return -1;
            if (selectedPredicate.getBoolean(n2) && !selectedPredicate.getBoolean(n1))
                return 1;

            // give pathway genes priority
            if (n1.getBoolean("onPathway") && !n2.getBoolean("onPathway"))
                return -1;
            if (n2.getBoolean("onPathway") && !n1.getBoolean("onPathway"))
                return 1;

            // prefer higher degree nodes w/ arbitrary tie handling
            if (n1.getDegree() < n2.getDegree()) {
                // Higher degree is placed first: degree 3 against degree 5 returns 1, so the
                // degree-5 label comes earlier; equal degrees return 0.
                return 1;
            } else if (n1.getDegree() == n2.getDegree()) {
                return 0;
            } else {
                return -1;
            }
        }
        // in all other cases use group size information
        else {
            // Reached for two aggregates or any pair that is neither node/node nor node/aggregate;
            // groupSize is read from the decorators themselves, so a size of 8 against 3 returns
            // -1 and the larger group is placed first.
            int group1Size = di1.getInt("groupSize");
            int group2Size = di2.getInt("groupSize");
            if (group1Size < group2Size) {
                return 1;
            } else if (group1Size == group2Size) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
