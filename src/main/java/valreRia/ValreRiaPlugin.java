package valreRia;

import cytoscape.Cytoscape;
import cytoscape.plugin.CytoscapePlugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * The class the host creates when it loads the plug-in: a Plugins menu entry that opens the
 * create-view dialog, and the settings panel as a tab of the west panel.
 */
public class ValreRiaPlugin extends CytoscapePlugin {
	
	public ValreRiaPlugin(){
		JMenuItem createView=new JMenuItem("Create layered view...");
		createView.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (Cytoscape.getCurrentNetwork()==null){
					JOptionPane.showMessageDialog(Cytoscape.getDesktop(),"There is no current network: load a network first.");
				} else if (Cytoscape.getCurrentNetworkView()==null){
					JOptionPane.showMessageDialog(Cytoscape.getDesktop(),"There is no current network view: open a view of the network first.");
				} else {
					new CreateViewDialog().setVisible(true);
				}
			}
		});
		Cytoscape.getDesktop().getCyMenus().getOperationsMenu().add(createView);
		Cytoscape.getDesktop().getCytoPanel(SwingConstants.WEST).add("Layered view",ControlPanel.instance());
	}
}
