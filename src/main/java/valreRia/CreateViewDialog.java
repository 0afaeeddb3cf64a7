package valreRia;

import cytoscape.CyNetwork;
import cytoscape.Cytoscape;
import cytoscape.data.CyAttributes;

import giny.model.Node;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Asks how to build a layered view of the current network: the node attribute that gives each
 * node's layer, the order of its values top to bottom, the value that marks downstream genes and
 * the attribute that gives their function.
 */
public class CreateViewDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final String NONE="(none)";
	
	private CyNetwork network;
	private JComboBox layerAttributeBox;
	private DefaultListModel layerValues=new DefaultListModel();
	private JList layerList=new JList(layerValues);
	private JComboBox downstreamBox=new JComboBox();
	private JComboBox functionAttributeBox;
	private JLabel message=new JLabel(" ");
	
	public CreateViewDialog(){
		super(Cytoscape.getDesktop(),"Create layered view");
		network=Cytoscape.getCurrentNetwork();
		String[] attributeNames=Cytoscape.getNodeAttributes().getAttributeNames();
		
		layerAttributeBox=new JComboBox(attributeNames);
		// No layer attribute is chosen until the user picks one
		layerAttributeBox.setSelectedIndex(-1);
		layerAttributeBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				readLayerValues();
			}
		});
		functionAttributeBox=new JComboBox(attributeNames);
		functionAttributeBox.insertItemAt(NONE,0);
		functionAttributeBox.setSelectedIndex(0);
		downstreamBox.addItem(NONE);
		
		JPanel choices=new JPanel(new GridLayout(0,2,5,5));
		choices.add(new JLabel("Layer attribute"));
		choices.add(layerAttributeBox);
		choices.add(new JLabel("Downstream genes value"));
		choices.add(downstreamBox);
		choices.add(new JLabel("Function attribute"));
		choices.add(functionAttributeBox);
		
		// The layers' order, top to bottom, is changed with Up and Down
		JButton up=new JButton("Up");
		up.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				moveSelectedValue(-1);
			}
		});
		JButton down=new JButton("Down");
		down.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				moveSelectedValue(1);
			}
		});
		JPanel orderButtons=new JPanel(new GridLayout(2,1));
		orderButtons.add(up);
		orderButtons.add(down);
		JPanel order=new JPanel(new BorderLayout());
		order.setBorder(BorderFactory.createTitledBorder("Layers, top to bottom"));
		order.add(new JScrollPane(layerList),BorderLayout.CENTER);
		order.add(orderButtons,BorderLayout.EAST);
		
		JButton create=new JButton("Create");
		create.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				create();
			}
		});
		JButton cancel=new JButton("Cancel");
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});
		JPanel buttons=new JPanel();
		buttons.add(create);
		buttons.add(cancel);
		JPanel bottom=new JPanel(new BorderLayout());
		bottom.add(message,BorderLayout.NORTH);
		bottom.add(buttons,BorderLayout.SOUTH);
		
		getContentPane().add(choices,BorderLayout.NORTH);
		getContentPane().add(order,BorderLayout.CENTER);
		getContentPane().add(bottom,BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
	}
	
	// Lists each value of the layer attribute once, in the order the nodes give them
	private void readLayerValues(){
		layerValues.clear();
		downstreamBox.removeAllItems();
		downstreamBox.addItem(NONE);
		CyAttributes nodeAttributes=Cytoscape.getNodeAttributes();
		for (Iterator nodesIt=network.nodesIterator(); nodesIt.hasNext();){
			Node node=(Node)nodesIt.next();
			String value=nodeAttributes.getStringAttribute(node.getIdentifier(),getLayerAttribute());
			if (value!=null && !layerValues.contains(value)){
				layerValues.addElement(value);
				downstreamBox.addItem(value);
			}
		}
	}
	
	private void moveSelectedValue(int step){
		int index=layerList.getSelectedIndex();
		if (index<0 || index+step<0 || index+step>=layerValues.size()) return;
		Object value=layerValues.remove(index);
		layerValues.add(index+step,value);
		layerList.setSelectedIndex(index+step);
	}
	
	/**
	 * Starts the layout of the new view, which reads this dialog's choices, unless there is no
	 * layer attribute or no node to lay out.
	 */
	private void create(){
		if (getLayerAttribute()==null){
			message.setText("Choose a layer attribute first.");
		} else if (network.getNodeCount()==0){
			message.setText("The network has no nodes.");
		} else {
			dispose();
			new CytoscapeLayoutMonitor(this);
		}
	}
	
	public String getLayerAttribute(){
		return (String)layerAttributeBox.getSelectedItem();
	}
	
	// The layer values top to bottom, without the downstream genes' value
	public List getLayerValues(){
		List values=new ArrayList();
		for (int i=0; i<layerValues.size(); i++){
			if (!layerValues.get(i).equals(getDownstreamValue())) values.add(layerValues.get(i));
		}
		return values;
	}
	
	// The value that marks downstream genes, or null
	public String getDownstreamValue(){
		Object value=downstreamBox.getSelectedItem();
		return NONE.equals(value) ? null : (String)value;
	}
	
	// The attribute that gives a downstream gene's function, or null
	public String getFunctionAttribute(){
		Object value=functionAttributeBox.getSelectedItem();
		return NONE.equals(value) ? null : (String)value;
	}
}
