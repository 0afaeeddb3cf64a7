// Stand-in for the host's cytoscape.visual.NodeAppearance: only the members this plug-in calls.
package cytoscape.visual;

import java.awt.Color;
import java.awt.Font;

public class NodeAppearance {
	// Shape codes: 0 rectangle, 1 round rectangle, 2 3D rectangle, 3 trapezoid, 4 trapezoid 2,
	// 5 triangle, 6 parallelogram, 7 diamond, 8 ellipse, 9 hexagon, 10 octagon
	private Color fillColor = new Color(0x99CCFF);
	private Color borderColor = Color.DARK_GRAY;
	private LineType borderLineType = LineType.LINE_1;
	private String label = "";
	private Font font = new Font("SansSerif", Font.PLAIN, 12);
	private double width = 30;
	private byte shape = 1;
	private Color labelColor = Color.BLACK;

	// The defaults
	NodeAppearance() {
	}

	// A copy of another appearance
	NodeAppearance(NodeAppearance from) {
		fillColor = from.fillColor;
		borderColor = from.borderColor;
		borderLineType = from.borderLineType;
		label = from.label;
		font = from.font;
		width = from.width;
		shape = from.shape;
		labelColor = from.labelColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public LineType getBorderLineType() {
		return borderLineType;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Font getFont() {
		return font;
	}

	public double getWidth() {
		return width;
	}

	public byte getShape() {
		return shape;
	}

	public void setShape(byte shape) {
		this.shape = shape;
	}

	public Color getLabelColor() {
		return labelColor;
	}
}
