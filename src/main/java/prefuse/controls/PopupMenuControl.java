/*
 * Shows a right-click context menu over nodes and edges. The menu adds the "selected" focus group,
 * or the clicked item when that group is empty, to the current group, another existing group or a
 * new one; it can also remove them from the current group and, for nodes, toggle the
 * "userInterest" flag. itemClicked builds the menu and records the clicked item and the selection
 * in fields. actionPerformed, called later when an entry is chosen, reads those fields and
 * dispatches on the entry's action command, with every group change going through
 * valreRia.groupsManager.
 */
package prefuse.controls;

import valreRia.ValreRia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import prefuse.Visualization;
import prefuse.data.tuple.BatchTupleSet;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

public class PopupMenuControl extends ControlAdapter implements ActionListener
{
	/**
	 * Set on each right-click over a node or edge and read later by actionPerformed, so it keeps
	 * the last menu's item until another node or edge is right-clicked.
	 */
	private VisualItem activeItem;
	private BatchTupleSet activeSelection;
	
	/**
	 * Used to look at the node groups.
	 */
	private ValreRia valreRia;
	
	/**
	 * Used to access the focus groups.
	 */
	private Visualization vis;
	
	/**
	 * actionPerformed tests these before treating a command as a group name, so a group named
	 * exactly like one of them is handled as that command.
	 */
	private static final String LABEL_VISIBLE = "labelVisible";
	private static final String ADD_CURRENT = "addCurrent";
	private static final String ADD_NEW = "addNew";
	private static final String REMOVE_CURRENT = "removeCurrent";
	
    public PopupMenuControl(ValreRia valreRia, Visualization vis)
    {
    	this.valreRia = valreRia;
    	this.vis = vis;
    }

    public void itemClicked(VisualItem item, MouseEvent e)
    {
    	if (SwingUtilities.isRightMouseButton(e))
    	{
    		// Items that are neither node nor edge still get this menu, shown with no entries.
    		JPopupMenu menu = new JPopupMenu();
    		
    		if ((item instanceof NodeItem)
    				|| (item instanceof EdgeItem))
    		{
    			activeItem = item;
    			// The cast requires the "selected" focus group to have been registered as a
    			// BatchTupleSet.
    			activeSelection = (BatchTupleSet) vis.getFocusGroup("selected");

				String messagePrefix = "Add ";
				// The plural wording needs more than one tuple, while the helpers use the
				// selection whenever it has at least one, so with exactly one selected tuple the
				// label reads "Add to ..." yet acts on that tuple.
				if (activeSelection.getTupleCount() > 1)
					messagePrefix += "selected items ";
				messagePrefix += "to ";
				// With groups A (current) and B the menu reads: Add to A, Remove from A,
				// separator, Add to B, separator, Add to a new group.
				if (valreRia.groupsManager.getNumGroups() > 0)
				{
					JMenuItem addToGroup = new JMenuItem(messagePrefix
							+ valreRia.groupsManager.getCurrentGroupName());
					addToGroup.setActionCommand(ADD_CURRENT);
					addToGroup.addActionListener(this);
					menu.add(addToGroup);
					
					String removePrefix = "Remove ";
					if (activeSelection.getTupleCount() > 1)
						removePrefix += "selected items ";
					removePrefix += "from ";
					JMenuItem removeFromGroup = new JMenuItem(removePrefix
							+ valreRia.groupsManager.getCurrentGroupName());
					removeFromGroup.setActionCommand(REMOVE_CURRENT);
					removeFromGroup.addActionListener(this);
					menu.add(removeFromGroup);
					
					menu.addSeparator();
				}
				
				for (int i = 0; i < valreRia.groupsManager.getNumGroups(); i++)
				{
					String groupName = valreRia.groupsManager.getGroupName(i);
					if (!groupName.equals(valreRia.groupsManager.getCurrentGroupName()))
					{
						JMenuItem addToOtherGroup = new JMenuItem(messagePrefix + groupName);
						// The group name itself is the action command, which the last branch of
						// actionPerformed passes to addItemsToGroup.
						addToOtherGroup.setActionCommand(groupName);
						addToOtherGroup.addActionListener(this);
						menu.add(addToOtherGroup);
					}
				}
				if (valreRia.groupsManager.getNumGroups() > 1)
    				menu.addSeparator();
				JMenuItem addToNewGroup = new JMenuItem(messagePrefix + "a new group");
				addToNewGroup.setActionCommand(ADD_NEW);
    			addToNewGroup.addActionListener(this);
    			menu.add(addToNewGroup);
    			if (item instanceof NodeItem)
    			{
    				// userInterest places this node's label before every other label
    				menu.addSeparator();
    				JMenuItem labelFirst = new JMenuItem(item.getBoolean("userInterest")
    						? "Stop placing this label first" : "Place this label first");
    				labelFirst.setActionCommand(LABEL_VISIBLE);
    				labelFirst.addActionListener(this);
    				menu.add(labelFirst);
    			}
    		}

    		
			menu.show(e.getComponent(), e.getX(), e.getY());
    	}
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
    	if (e.getActionCommand().equals(LABEL_VISIBLE))
    	{
    		activeItem.setBoolean("userInterest", !activeItem.getBoolean("userInterest"));
    		// the labels are sorted and placed again on the next paint
    		vis.repaint();
    	}
    	else if (e.getActionCommand().equals(ADD_CURRENT))
		{
    		addItemsToCurrentGroup();
		}
		else if (e.getActionCommand().equals(ADD_NEW))
		{
			// addGroup creates the group and returns its name, which is then used exactly like an
			// existing group's name.
			String newName = valreRia.groupsManager.addGroup(); 
			addItemsToGroup(newName);
    	}
		else if (e.getActionCommand().equals(REMOVE_CURRENT))
		{
    		removeItemsFromCurrentGroup();
		}
    	else
    	{
    		// any other command is the name of a group to add to
    		addItemsToGroup(e.getActionCommand());
    	}
    }
    
    private void addItemsToGroup(String group)
    {
    	// If the selection has tuples they are copied into a set and the clicked item is used only
    	// when it is selected itself; an empty selection falls back to the right-clicked item.
    	if (activeSelection.getTupleCount() > 0)
    	{
    		Set addSet = new HashSet();
    		Iterator it = activeSelection.tuples();
    		while (it.hasNext())
    		{
    			addSet.add(it.next());
    		}
    		valreRia.groupsManager.addItemsToGroup(addSet, group);
    	}
    	else
    	{
    		valreRia.groupsManager.addItemToGroup(activeItem, group);
    	}    	
    }
    
    private void removeItemsFromCurrentGroup()
    {
    	if (activeSelection.getTupleCount() > 0)
    	{
    		Set removeSet = new HashSet();
    		Iterator it = activeSelection.tuples();
    		while (it.hasNext())
    		{
    			removeSet.add(it.next());
    		}
    		valreRia.groupsManager.removeItemsFromGroup(removeSet);
    	}
    	else
    	{
    		valreRia.groupsManager.removeItemFromGroup(activeItem);
    	}
    }
    
    /**
     * Same fallback rule as addItemsToGroup(String), but uses the manager's overloads without a
     * group name, which the menu labels as the current group.
     */
    private void addItemsToCurrentGroup()
    {
    	if (activeSelection.getTupleCount() > 0)
    	{
    		Set addSet = new HashSet();
    		Iterator it = activeSelection.tuples();
    		while (it.hasNext())
    		{
    			addSet.add(it.next());
    		}
    		valreRia.groupsManager.addItemsToGroup(addSet);
    	}
    	else
    	{
    		valreRia.groupsManager.addItemToGroup(activeItem);
    	}
    }
}
