package prefuse.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

import prefuse.Visualization;
import prefuse.visual.VisualItem;

public class ExtendedShapeRendererTest {

	@Test
	public void extraShapesAreSizedAndCentred() {
		VisualItem item = new Visualization().addTable("items").addItem();
		item.setX(100);
		item.setY(50);
		item.setSize(2);
		ExtendedShapeRenderer renderer = new ExtendedShapeRenderer();
		// base size 10 times size 2 gives a 20 wide shape centred on 100, 50
		for(int code=11; code<=13; code++) {
			item.setShape(code);
			Shape shape = renderer.getShape(item);
			Rectangle2D bounds = shape.getBounds2D();
			assertEquals(90, bounds.getX(), 1e-4);
			assertEquals(40, bounds.getY(), 1e-4);
			assertEquals(20, bounds.getWidth(), 1e-4);
			assertEquals(20, bounds.getHeight(), 1e-4);
			assertTrue(shape.contains(100, 50));
			// unlike a rectangle, none of them fills the top left corner
			assertFalse(shape.contains(90.5, 40.5));
		}
	}
}
