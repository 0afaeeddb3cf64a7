// Stand-in for the host's cytoscape.visual.ui.VizMapUI: a small, non-modal window that edits
// the default node fill colour and shape.
package cytoscape.visual.ui;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import cytoscape.Cytoscape;
import cytoscape.visual.NodeAppearance;
import cytoscape.visual.VisualMappingManager;

public class VizMapUI extends JDialog {
	// Index = shape byte code
	private static final String[] SHAPE_NAMES = { "Rectangle", "Round Rectangle", "3D Rectangle",
			"Trapezoid", "Trapezoid 2", "Triangle", "Parallelogram", "Diamond", "Ellipse",
			"Hexagon", "Octagon" };

	private JButton fillButton;
	private JComboBox shapeBox;

	public VizMapUI(Frame owner) {
		super(owner, "VizMapper", false);
		NodeAppearance defaults = nodeDefaults();

		JPanel panel = new JPanel(new GridLayout(2, 2, 8, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Default node fill colour
		panel.add(new JLabel("Node fill colour"));
		fillButton = new JButton("Choose...");
		fillButton.setBackground(defaults.getFillColor());
		fillButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(VizMapUI.this, "Node fill colour",
						nodeDefaults().getFillColor());
				if (color == null) return;
				nodeDefaults().setFillColor(color);
				fillButton.setBackground(color);
				manager().fireStateChanged();
			}
		});
		panel.add(fillButton);

		// Default node shape
		panel.add(new JLabel("Node shape"));
		shapeBox = new JComboBox(SHAPE_NAMES);
		shapeBox.setSelectedIndex(defaults.getShape());
		shapeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				byte shape = (byte) shapeBox.getSelectedIndex();
				if (shape == nodeDefaults().getShape()) return;
				nodeDefaults().setShape(shape);
				manager().fireStateChanged();
			}
		});
		panel.add(shapeBox);

		getContentPane().add(panel);
		pack();
		setLocationRelativeTo(owner);
	}

	private static VisualMappingManager manager() {
		return Cytoscape.getVisualMappingManager();
	}

	private static NodeAppearance nodeDefaults() {
		return manager().getVisualStyle().getNodeAppearanceCalculator().getDefaultAppearance();
	}
}
