package valreRia;

import cytoscape.Cytoscape;
import cytoscape.data.CyAttributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import prefuse.Visualization;
import prefuse.data.Tuple;
import prefuse.data.tuple.BatchTupleSet;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

/**
 * This class provides support for user specified groups of visual items to
 * further facilitate exploration of a network visualization. Groups are
 * implemented using attributes and persist with a session, be accessible in
 * Cytoscape, etc.
 */
public class GroupsManager extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    // groups stores model data (list of groups)
    private ArrayList groups = new ArrayList();

    // id of the currently selected group
    private int currentGroup = 0;

    // used for automatically naming new groups
    private int newGroupNumber = 1;

    // reference to the underlying visualization
    private Visualization vis;

    // used in conjunction with reselectToCauseRefresh()
    private VisualItem[] selectItem = new VisualItem[1];

    // cytoscape attribute name
    private static final String ATTRIBUTE_NAME = "Cerebral groups";
    /**
     * Group names containing this character are split into separate groups when the attribute is
     * read back, so "A/B" reloads as the two groups "A" and "B".
     */
    private static final String DELIMITER = "/";

    /**
     * Creates a new GroupsManager object from a given Visualization.
     *
     * @param vis
     *            the Visualization to operate on
     */
    public GroupsManager(Visualization vis) {
        this.vis = vis;
        // Requires vis to hold "graph.nodes" and "graph.edges" groups whose items carry a
        // "cytoscapeID" that resolves in the current Cytoscape network.
        initializeGroupsFromAttributes();
    }

    /**
     * Creates a non-functional instance of the GroupsManager. This can be used
     * to provide table header info for other components.
     */
    public GroupsManager() {
        // With vis null, only the table-model methods are usable; anything that touches the
        // visualization needs the other constructor.
        this.vis = null;
    }

    /*
     * Called during construction to initialize local groups from attributes.
     * This can be useful when, for example, a user reopens a session. This
     * method uses vis to locate the nodes and edges involved.
     */
    private void initializeGroupsFromAttributes() {
        CyAttributes nodeAttributes = Cytoscape.getNodeAttributes();
        Iterator nodesIt = vis.getVisualGroup("graph.nodes").tuples();
        while (nodesIt.hasNext()) {
            VisualItem node = (VisualItem) nodesIt.next();
            String id = Cytoscape.getCurrentNetwork().getNode(
                                                              node
                                                                  .getInt("cytoscapeID"))
                .getIdentifier();
            String memberships = nodeAttributes.getStringAttribute(id,
                                                                    ATTRIBUTE_NAME);
            assignToGroups(node, memberships);
        }

        CyAttributes edgeAttributes = Cytoscape.getEdgeAttributes();
        Iterator edgesIt = vis.getVisualGroup("graph.edges").tuples();
        while (edgesIt.hasNext()) {
            VisualItem edge = (VisualItem) edgesIt.next();
            String id = Cytoscape.getCurrentNetwork().getEdge(
                                                              edge
                                                                  .getInt("cytoscapeID"))
                .getIdentifier();
            String memberships = edgeAttributes.getStringAttribute(id,
                                                                    ATTRIBUTE_NAME);
            assignToGroups(edge, memberships);
        }
    }

    /*
     * Break attribute value into separate group names and add the item to each
     * group (creating groups if necessary)
     */
    private void assignToGroups(VisualItem item, String memberships) {
        // An item with no stored attribute, or an empty one, belongs to no group.
        if (memberships == null || memberships.length() == 0)
            return;
        String[] groupNames = memberships.split(DELIMITER);
        for (int i = 0; i < groupNames.length; i++) {
            Group g = getOrCreateGroup(groupNames[i]);
            g.members.add(item);
        }
    }

    /*
     * Retrieve the group object associated with a given name, creating if
     * necessary.
     */
    private Group getOrCreateGroup(String groupName) {
        Iterator groupsIt = groups.iterator();
        while (groupsIt.hasNext()) {
            Group g = (Group) groupsIt.next();
            // Names match case-insensitively, so "group 1" and "Group 1" name the same group, and
            // the first match in list order wins.
            if (g.name.equalsIgnoreCase(groupName))
                return g;
        }
        Group g = new Group(groupName);
        groups.add(g);
        return g;
    }

    /**
     * Retrieves the current number of groups managed by the manager.
     *
     * @return number of groups managed
     */
    public int getNumGroups() {
        return groups.size();
    }

    /**
     * Retrieves the name of a particular group.
     *
     * @param groupID
     *            ID of group to query
     * @return the name of the group
     */
    public String getGroupName(int groupID) {
        return ((Group) groups.get(groupID)).name;
    }

    /**
     * Retrieves the name of the current group.
     *
     * @return the name of the current group
     */
    public String getCurrentGroupName() {
        // currentGroup starts at 0, so this needs at least one group to exist.
        return ((Group) groups.get(currentGroup)).name;
    }

    /**
     * Renames a particular group.
     *
     * @param groupID
     *            ID of group to rename
     * @param newName
     *            new name of group
     */
    public void renameGroup(int groupID, String newName) {
        Group g = (Group) groups.get(groupID);
        g.name = newName;
        // Each member's attribute stores group names, so every member is rewritten after a rename.
        setCytoscapeGroupAttributes(g.members);
    }

    /**
     * Adds a group and returns the name assigned to it.
     *
     * @return new group name
     */
    public String addGroup() {
        String newGroupName;
        do {
            // The counter advances even when a name is skipped, so numbers are never reused. If a
            // session restored "Group 1" and "Group 2", the first call here tries 1, then 2, then
            // settles on "Group 3", and the counter is left at 4.
            newGroupName = "Group " + newGroupNumber++;
            boolean groupNameExists = false;
            Iterator groupsIt = groups.iterator();
            while (groupsIt.hasNext()) {
                Group g = (Group) groupsIt.next();
                if (g.name.equalsIgnoreCase(newGroupName)) {
                    groupNameExists = true;
                    break;
                }
            }
            if (!groupNameExists)
                break;
        } while (true);
        groups.add(new Group(newGroupName));
        // The new group is appended, so its row is always the last index.
        fireTableRowsInserted(getNumGroups() - 1, getNumGroups() - 1);
        return newGroupName;
    }

    /**
     * Removes a particular group.
     *
     * @param selectedGroup
     *            ID of group to remove
     */
    public void removeGroup(int selectedGroup) {
        // The group is captured before removal, so its former members can have their attributes
        // rebuilt without its name.
        Group g = (Group) groups.get(selectedGroup);
        groups.remove(selectedGroup);
        // the current group stays the same group, or within the list when it was removed
        if (selectedGroup < currentGroup || (currentGroup >= getNumGroups() && currentGroup > 0))
            currentGroup--;
        setCytoscapeGroupAttributes(g.members);
        fireTableRowsDeleted(selectedGroup, selectedGroup);
    }

    /**
     * Sets the current group to the specified id.
     *
     * @param groupID
     *            new current group
     */
    public void setCurrentGroup(int groupID) {
        // The index is not range-checked here; groups.get below throws for an index outside the
        // list.
        currentGroup = groupID;

        // drop members of the old group from the selection focus group
        BatchTupleSet focus = (BatchTupleSet) vis
            .getFocusGroup("selected");
        // The "selected" focus group must be a BatchTupleSet. Clearing it first ensures only the
        // new group's members end up selected.
        focus.clear();

        // set focus group and selection to correspond to new group current
        // selection
        Group group = (Group) groups.get(currentGroup);
        Tuple[] selectedItems = new Tuple[group.members.size()];
        Iterator it = group.members.iterator();
        int i = 0;
        while (it.hasNext()) {
            selectedItems[i++] = (Tuple) it.next();
        }
        // All members are added in one batch call rather than one tuple at a time.
        focus.addBatch(selectedItems);
    }

    /**
     * Adds a visual item to the current group.
     *
     * @param item
     *            visual item to add
     */
    public void addItemToGroup(VisualItem item) {
        List singleItem = new ArrayList();
        singleItem.add(item);
        addItemsToGroup(singleItem);
    }

    /**
     * Adds a visual item to the specified group.
     *
     * @param item
     *            visual item to add
     * @param group
     *            Name of group to which the item will be added
     */
    public void addItemToGroup(VisualItem item, String group) {
        List singleItem = new ArrayList();
        singleItem.add(item);
        addItemsToGroup(singleItem, group);
    }

    /**
     * Adds a collection of visual items to the specified group.
     *
     * @param items
     *            Collection of visual items to add
     * @param group
     *            Name of group to which items will be added
     */
    public void addItemsToGroup(Collection items, String group) {
        // The name must match an existing group case-insensitively; getGroup returns null
        // otherwise.
        Group g = getGroup(group);
        addItemsToGroup(items, g);
    }

    /**
     * Adds a collection of visual items to the current group.
     *
     * @param items
     *            Collection of visual items to add
     */
    public void addItemsToGroup(Collection items) {
        Group g = (Group) groups.get(currentGroup);
        addItemsToGroup(items, g);
    }

    /**
     * Add items to the specified group
     */
    private void addItemsToGroup(Collection items, Group g) {
        // members is a Set, so items already in the group are not added twice. Only the passed
        // items have their attributes rewritten.
        g.members.addAll(items);
        setCytoscapeGroupAttributes(items);
    }

    /*
     * Reflects the current group membership for each of the provided items to
     * the appropriate Cytoscape node/edge attributes and then runs the
     * VizMapper action.
     */
    private void setCytoscapeGroupAttributes(Collection items) {
        CyAttributes nodeAttributes = Cytoscape.getNodeAttributes();
        CyAttributes edgeAttributes = Cytoscape.getEdgeAttributes();

        Iterator it = items.iterator();
        while (it.hasNext()) {
            VisualItem item = (VisualItem) it.next();

            // determine object type, name, and appropriate cytoscape attributes
            CyAttributes attributes = null;
            String id = "";
            // cytoscapeID is resolved against the current network, so the item must belong to that
            // network.
            if (item instanceof NodeItem) {
                attributes = nodeAttributes;
                id = Cytoscape.getCurrentNetwork().getNode(
                                                           item
                                                               .getInt("cytoscapeID"))
                    .getIdentifier();
            } else if (item instanceof EdgeItem) {
                attributes = edgeAttributes;
                id = Cytoscape.getCurrentNetwork().getEdge(
                                                           item
                                                               .getInt("cytoscapeID"))
                    .getIdentifier();
            }

            // recreate the group list for this item...
            String memberships = "";
            // Names are joined in the order of the groups list. For example, an item in "Group 1"
            // and "Group 3" gets "Group 1/Group 3", and an item in no group gets an empty string.
            Iterator groupsIt = groups.iterator();
            while (groupsIt.hasNext()) {
                Group g = (Group) groupsIt.next();
                if (g.members.contains(item)) {
                    if (memberships.length() > 0)
                        memberships += DELIMITER;
                    memberships += g.name;
                }
            }
            attributes.setAttribute(id, ATTRIBUTE_NAME, memberships);

            // ensure cytoscape-selected items remain selected and propagate
            // changes
            reselectToCauseRefresh(item);
        }
        // The VizMapper action runs once after all items are written, not once per item.
        vis.run("applyVizMapper");
    }

    /*
     * Deselects and reselects a Cytoscape-selected item so that it stays
     * selected while its updated attributes are pushed to the display.
     */
    private void reselectToCauseRefresh(VisualItem item) {
        if (item.getBoolean("cytoselected")) {
            ValreRia display = (ValreRia) vis.getDisplay(0);
            // A single-element array is reused for every call instead of allocating one per item.
            selectItem[0] = item;
            // Deselecting and then reselecting pushes the updated attributes to the display while
            // the item ends up selected again.
            display.selectInCytoscape(selectItem, false);
            display.selectInCytoscape(selectItem, true);
        }
    }

    /**
     * Removes a collection of visual items from the current group
     *
     * @param items
     *            Collection of visual items to remove
     */
    public void removeItemsFromGroup(Collection items) {
        // remove all matching items for the group
        Group g = (Group) groups.get(currentGroup);
        g.members.removeAll(items);
        setCytoscapeGroupAttributes(items);
    }

    /**
     * Removes a particular visual item from the current group
     *
     * @param item
     *            visual item to remove
     */
    public void removeItemFromGroup(VisualItem item) {
        List singleItem = new ArrayList();
        singleItem.add(item);
        removeItemsFromGroup(singleItem);
    }

    /*
     * Locates and group object associated with group and returns it. Returns
     * null if no such group can be found.
     */
    private Group getGroup(String group) {
        Iterator it = groups.iterator();
        while (it.hasNext()) {
            Group g = (Group) it.next();
            if (g.name.equalsIgnoreCase(group))
                return g;
        }
        return null;
    }

    /**
     * One named set of VisualItems. Node and edge items can share a group.
     */
    private class Group {
        public String name;
        public Set members;

        public Group(String name) {
            this.name = name;
            members = new HashSet();
        }
    }

    // ------------------------------------------------------------------------
    // TableModel Interface

    public int getColumnCount() {
        return 1;
    }

    public int getRowCount() {
        return getNumGroups();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // The model has a single column, so columnIndex is ignored.
        return getGroupName(rowIndex);
    }

    public boolean isCellEditable(int row, int col) {
        return true;
    }

    public Class getColumnClass(int c) {
        return String.class;
    }

    public void setValueAt(Object value, int row, int col) {
        // The edited value is cast to String, matching getColumnClass. A rename rewrites the
        // attributes of every member.
        renameGroup(row, (String) value);
        fireTableCellUpdated(row, col);
    }

    public String getColumnName(int col) {
        return "Groups";
    }
}
