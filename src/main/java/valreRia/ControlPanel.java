/*
 * Builds a single shared Swing side panel that edits the groups of the focused view and pushes
 * display settings to every registered ValreRia display. Displays are registered and removed by
 * title in a map. Each slider, checkbox and color button listener stores its value in a field and
 * then applies it to all registered displays. Desktop focus events choose which display's groups
 * manager backs the groups table. Table selection and mouse clicks set that manager's current
 * group, and selection decides whether "Delete group" is enabled.
 */
package valreRia;

import cytoscape.Cytoscape;
import cytoscape.view.CytoscapeDesktop;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.metal.MetalButtonUI;

public class ControlPanel extends JPanel implements PropertyChangeListener, ListSelectionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Maps a view title to its display. Every control listener walks all values here, so a setting
	 * change reaches each registered display, not only the focused one.
	 */
	private Map displays=new HashMap();
	private float beta;
	private float labelDensity;
	private float groupLabelSize;
	private boolean showHulls;
	private boolean showSeparators;
	/**
	 * Display whose title matched the last focused view, or null when the focused view is not
	 * registered or a view was destroyed.
	 */
	private ValreRia currentVis;
	private JTable groupsTable;
	private JButton addGroup;
	private JButton deleteGroup;
	private Color hullColor;
	/**
	 * Created once when the class is initialised. The constructor registers with the Cytoscape
	 * desktop at that moment, so the desktop must already exist.
	 */
	private static ControlPanel controlPanel=new ControlPanel();
	
	public static ControlPanel instance(){
		return controlPanel;
	}
	
	/**
	 * A later registration under the same title replaces the earlier display.
	 */
	public void addDisplay(ValreRia vis, String title){
		displays.put(title,vis);
	}
	
	public void removeDisplay(String title){
		displays.remove(title);
	}
	
	/**
	 * Private so that instance() is the only way to get the panel.
	 */
	private ControlPanel() {

		// Listens for view focus and destroy events, which propertyChange uses to swap the table's
		// model.
		Cytoscape.getDesktop().getSwingPropertyChangeSupport().addPropertyChangeListener(this);
		
			setLayout(new GridBagLayout());
			GridBagConstraints c=new GridBagConstraints();
			setAlignmentX(LEFT_ALIGNMENT);
			// Create a table to display groups
			groupsTable=new JTable();
			groupsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			groupsTable.getSelectionModel().addListSelectionListener(this);
			// A click calls setCurrentGroup even on a row that is already selected. Clicking the
			// same row again fires no selection change, so valueChanged would not run in that
			// case.
			groupsTable.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e){
					int row=groupsTable.rowAtPoint(e.getPoint());
					if (row!=-1 && currentVis!=null){
						currentVis.groupsManager.setCurrentGroup(row);
					}
				}
			});
			JScrollPane scrollPane=new JScrollPane(groupsTable);
			scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
			c.gridx=0;
			c.gridy=0;
			// The table gets weight 1 while the later rows get 0.01, so almost all spare vertical
			// space goes to the table.
			c.weighty=1;
			c.weightx=1;
			c.anchor=GridBagConstraints.LINE_START;
			c.fill=GridBagConstraints.BOTH;
			c.gridwidth=2;
			add(scrollPane,c);
			
			JPanel buttonPanel=new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
			addGroup=new JButton("Add group");
			addGroup.setEnabled(false);
			addGroup.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					if (currentVis!=null){
						currentVis.groupsManager.addGroup();
						// Selecting the new last row fires valueChanged, which makes the new group
						// current and enables delete. This relies on the table model being
						// currentVis.groupsManager, which propertyChange ensures whenever
						// currentVis is non-null.
						groupsTable.setRowSelectionInterval(groupsTable.getRowCount()-1,groupsTable.getRowCount()-1);
					}
				}
			});
			deleteGroup=new JButton("Delete group");
			deleteGroup.setEnabled(false);
			deleteGroup.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// The button is enabled only by valueChanged or propertyChange, and only when
					// a row is selected, so this normally is a valid row index.
					int selectedGroup=groupsTable.getSelectedRow();
					// Uses whatever model the table holds. That is either the focused view's
					// groups manager or an empty one while no registered view has focus.
					GroupsManager groupsManager=(GroupsManager)groupsTable.getModel();
					groupsManager.removeGroup(selectedGroup);
					// Reselects the same index so the selection moves to the group that followed.
					// With 3 rows, deleting row 0 selects the former row 1. Deleting row 2 leaves
					// 2 rows, 2<2 fails, and nothing is selected.
					if (selectedGroup<groupsTable.getRowCount()) groupsTable.setRowSelectionInterval(selectedGroup,selectedGroup);
				}
			});
			buttonPanel.add(addGroup);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(deleteGroup);
			buttonPanel.setAlignmentX(LEFT_ALIGNMENT);
			c.weighty=0.01;
			c.gridy=1;
			c.fill=GridBagConstraints.HORIZONTAL;
			add(buttonPanel,c);
			
			//Prepare layout settings
			beta=1.0f;
			JLabel edgeControllerLabel=new JLabel("Edge curviness",JLabel.CENTER);
			edgeControllerLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			final JSlider edgeController = new JSlider(JSlider.HORIZONTAL, 0, 10, 10);
			Hashtable labelTable = new Hashtable();
			labelTable.put( new Integer( 0 ), new JLabel("Straight") );
			labelTable.put( new Integer( 10 ), new JLabel("Bundled") );
			edgeController.setLabelTable( labelTable );
			edgeController.setPaintLabels(true);
			edgeController.addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent e){
					JSlider source=(JSlider)e.getSource();
					// Maps slider steps 0 to 10 onto beta 0.0 to 1.0. For example, 5 gives 0.5,
					// and 10 ("Bundled") gives 1.0.
					beta=0.1f*source.getValue();
					for (Iterator displaysIt=displays.values().iterator(); displaysIt.hasNext();){
						ValreRia display=(ValreRia)displaysIt.next();
						display.edgeBundler.setBeta(beta);
						// The edge bundling change is made visible by rerunning the "color"
						// action.
						display.getVisualization().run("color");
					}
				}
			});
			edgeController.setAlignmentX(Component.LEFT_ALIGNMENT);
			c.gridy=2;
			add(edgeControllerLabel,c);
			c.gridy=3;
			add(edgeController,c);
			// Prepare label density
			labelDensity=0.0f;
			JLabel labelDensityLabel=new JLabel("Label density",JLabel.CENTER);
			labelDensityLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			final JSlider labelDensityController = new JSlider(JSlider.HORIZONTAL, 0, 100, 20);
			labelTable = new Hashtable();
			labelTable.put( new Integer( 0 ), new JLabel("Dense") );
			labelTable.put( new Integer( 100 ), new JLabel("Sparse") );
			labelDensityController.setLabelTable( labelTable );
			labelDensityController.setPaintLabels(true);
			labelDensityController.addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent e){
					JSlider source=(JSlider)e.getSource();
					// Scales 0 to 100 down to 0.0 to 0.025. For example, 20 gives 0.005.
					labelDensity=source.getValue()/4000.0f;
					//current visualization should update instantly
					for (Iterator displaysIt=displays.values().iterator(); displaysIt.hasNext();){
						ValreRia display=(ValreRia)displaysIt.next();
						display.labelLayout.setExtraSpace(labelDensity);
					}
				}
			});
			labelDensityController.setAlignmentX(Component.LEFT_ALIGNMENT);
			add(Box.createRigidArea(new Dimension(0,20)));
			c.gridy=4;
			add(labelDensityLabel,c);
			c.gridy=5;
			add(labelDensityController,c);

			
			
			// Add a group label size control
			groupLabelSize=1.0f;
			JLabel labelDownstreamLabelSize=new JLabel("Downstream label size",JLabel.CENTER);
			labelDownstreamLabelSize.setAlignmentX(Component.LEFT_ALIGNMENT);
			final JSlider downstreamLabelSizeSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 40);
			labelTable = new Hashtable();
			labelTable.put( new Integer( 0 ), new JLabel("Off") );
			labelTable.put( new Integer( 20 ), new JLabel("Small") );
			labelTable.put( new Integer( 100 ), new JLabel("Large") );
			downstreamLabelSizeSlider.setLabelTable( labelTable );
			downstreamLabelSizeSlider.setPaintLabels(true);
			downstreamLabelSizeSlider.addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent e){
					JSlider source=(JSlider)e.getSource();
					// Values under 20 switch the labels off (size 0). Values from 20 upward divide
					// by 30, so 20 ("Small") gives about 0.67 and 100 ("Large") gives about 3.33.
					if (source.getValue()>=20) groupLabelSize=source.getValue()/30.0f;
					else groupLabelSize=0.0f;
					for (Iterator displaysIt=displays.values().iterator(); displaysIt.hasNext();){
						ValreRia display=(ValreRia)displaysIt.next();
						display.labelLayout.setAggregateLabelScale(groupLabelSize);
					}
				}
			});
			downstreamLabelSizeSlider.setAlignmentX(Component.LEFT_ALIGNMENT);
			c.gridy=6;
			add(labelDownstreamLabelSize,c);
			c.gridy=7;
			add(downstreamLabelSizeSlider,c);

			
			// Prepare hulls
			JCheckBox checkShowHulls=new JCheckBox("Show downstream clusters");
			checkShowHulls.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){
					showHulls=(e.getStateChange()==ItemEvent.SELECTED);
					for (Iterator displaysIt=displays.values().iterator(); displaysIt.hasNext();){
						ValreRia display=(ValreRia)displaysIt.next();
						display.setShowHulls(showHulls);
					}
				}
			});
			// This is set after the listener is added, so it fires itemStateChanged and sets
			// showHulls to true. At construction the display map is still empty, so no display is
			// affected.
			checkShowHulls.setSelected(true);
			checkShowHulls.setAlignmentX(Component.LEFT_ALIGNMENT);
			c.gridy=8;
			add(checkShowHulls,c);
			
			
			
			// Prepare group hull color
			JLabel hullColorLabel=new JLabel("Cluster color");
			final JButton hullColorButton=new JButton("");
			// The Metal UI with opaque painting makes the button face show its background color as
			// a swatch of the current hull color.
			hullColorButton.setUI(new MetalButtonUI());
			hullColorButton.setOpaque(true);
			hullColor=new Color(0x33CC00);
			hullColorButton.setBackground(hullColor);
			hullColorButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					Color selectedColor=JColorChooser.showDialog(null,"Choose group color",hullColor);
					// JColorChooser returns null when the dialog is cancelled, so the color stays
					// as it was.
					if (selectedColor!=null){
						hullColor=selectedColor;
						hullColorButton.setBackground(hullColor);
						for (Iterator displaysIt=displays.values().iterator(); displaysIt.hasNext();){
							ValreRia display=(ValreRia)displaysIt.next();
							display.setHullColor(hullColor);
						}
					}
				}
			});
			// Row 9 splits into two half-weight columns, with the label at x 0 and the button at x
			// 1. The extra ipady makes the button taller.
			c.gridx=0;
			c.gridy=9;
			c.ipady=20;
			c.weightx=0.5;
			c.gridwidth=1;
			c.fill=GridBagConstraints.NONE;
			hullColorLabel.setLabelFor(hullColorButton);
			add(hullColorLabel,c);
			c.gridx=1;
			add(hullColorButton,c);
			
			
			// Add layer separators
			JCheckBox checkShowSeparators=new JCheckBox("Show layer separators");
			checkShowSeparators.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){
					showSeparators=(e.getStateChange()==ItemEvent.SELECTED);
					for (Iterator displaysIt=displays.values().iterator(); displaysIt.hasNext();){
						ValreRia display=(ValreRia)displaysIt.next();
						display.setShowSeparators(showSeparators);
					}
				}
			});
			// As with the hull checkbox, the listener runs here and sets showSeparators to true.
			checkShowSeparators.setSelected(true);
			checkShowSeparators.setAlignmentX(Component.LEFT_ALIGNMENT);
			c.fill=GridBagConstraints.HORIZONTAL;
			c.gridx=0;
			c.gridy=10;
			c.gridwidth=2;
			add(checkShowSeparators,c);
	}
	/**
	 * Return the last values set by the controls. The hull color starts at 0x33CC00, and beta
	 * starts at 1.0.
	 */
	public boolean getShowHulls(){return showHulls;}
	public boolean getShowSeparators(){return showSeparators;}
	public float getBeta(){return beta;}
	public float getDensity(){return labelDensity;}
	public Color getHullColor(){return hullColor;}

	/**
	 * On focus, looks up the focused view's title among the registered displays. An unregistered
	 * view gets a fresh, empty GroupsManager, so the table shows no rows and "Add group" is
	 * disabled. On destroy, everything is reset the same way, whichever view was destroyed.
	 */
	public void propertyChange(PropertyChangeEvent e){
		// Change the current groups model
		if (e.getPropertyName()==CytoscapeDesktop.NETWORK_VIEW_FOCUSED){
			currentVis=(ValreRia)displays.get(Cytoscape.getCurrentNetworkView().getTitle());
			groupsTable.setModel(currentVis!=null ? currentVis.groupsManager : new GroupsManager());
			addGroup.setEnabled(currentVis!=null);
			deleteGroup.setEnabled(groupsTable.getRowCount()>0 && !groupsTable.getSelectionModel().isSelectionEmpty());
		} else if (e.getPropertyName()==CytoscapeDesktop.NETWORK_VIEW_DESTROYED){
			currentVis=null;
			groupsTable.setModel(new GroupsManager());
			addGroup.setEnabled(false);
			deleteGroup.setEnabled(false);
		}
	}
	
	public void valueChanged(ListSelectionEvent e){
		ListSelectionModel lsm=(ListSelectionModel)e.getSource();
		// With single selection, the max index is the one selected row.
		if (!lsm.isSelectionEmpty() && currentVis!=null) currentVis.groupsManager.setCurrentGroup(lsm.getMaxSelectionIndex());
		// Recomputed on every selection change, so clearing the selection disables delete.
		deleteGroup.setEnabled(groupsTable.getRowCount()>0 && !lsm.isSelectionEmpty());
	}
	public float getGroupLabelSize() {
		return groupLabelSize;
	}	
}
