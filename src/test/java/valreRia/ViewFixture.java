package valreRia;

import cytoscape.CyMain;
import cytoscape.CyNetwork;
import cytoscape.Cytoscape;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import prefuse.visual.DecoratorItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

/**
 * Starts the host stand-in on the sample data with the plug-in loaded, as the README's start
 * command does, and drives its windows and the view as a user would.
 */
public class ViewFixture {
	private static boolean started;

	public static synchronized void startHost() throws Exception {
		if (started)
			return;
		CyMain.start(new String[] {"-N", "stubs/data/sample.sif", "-n", "stubs/data/localization.noa",
				"-n", "stubs/data/function.noa"});
		// the class the plug-in jar's manifest names, created as the host creates it
		new ValreRiaPlugin();
		started = true;
	}

	// The plug-in's entry in the host's Plugins menu
	public static AbstractButton createViewEntry() {
		return (AbstractButton) find(Cytoscape.getDesktop().getCyMenus().getOperationsMenu().getPopupMenu(),
				AbstractButton.class, "Create layered view...", 0);
	}

	// Picks the menu entry that opens the create-view dialog
	public static CreateViewDialog openDialog() throws Exception {
		startHost();
		final AbstractButton entry = createViewEntry();
		onEdt(new Runnable() {
			public void run() {
				entry.doClick();
			}
		});
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i] instanceof CreateViewDialog && windows[i].isShowing())
				return (CreateViewDialog) windows[i];
		}
		throw new AssertionError("no create-view dialog");
	}

	/**
	 * Creates a view of the sample network in layers of Localization, Nucleus moved up from the
	 * bottom to the top, downstream genes by Function, and waits until its layout is done.
	 */
	public static ValreRia createView() throws Exception {
		final CreateViewDialog dialog = openDialog();
		List before = views();
		onEdt(new Runnable() {
			public void run() {
				((JComboBox) find(dialog, JComboBox.class, null, 0)).setSelectedItem("Localization");
				((JList) find(dialog, JList.class, null, 0)).setSelectedValue("Nucleus", false);
				for (int i = 0; i < 3; i++) {
					((AbstractButton) find(dialog, AbstractButton.class, "Up", 0)).doClick();
				}
				((JComboBox) find(dialog, JComboBox.class, null, 1)).setSelectedItem("Downstream");
				((JComboBox) find(dialog, JComboBox.class, null, 2)).setSelectedItem("Function");
				((AbstractButton) find(dialog, AbstractButton.class, "Create", 0)).doClick();
			}
		});
		ValreRia view = newView(before);
		for (int i = 0; i < 600 && progressFrame() != null; i++) {
			Thread.sleep(100);
		}
		if (view == null || progressFrame() != null)
			throw new AssertionError("the layout did not finish");
		settle();
		return view;
	}

	// Opens the host's view of a network, which makes it the current network and view
	public static void openHostView(final CyNetwork network) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				Cytoscape.getDesktop().getNetworkViewManager().createNetworkView(network);
			}
		});
	}

	// The first view not among those before, once it opens; null if none does
	public static ValreRia newView(List before) throws Exception {
		for (int i = 0; i < 200; i++) {
			List views = views();
			views.removeAll(before);
			if (!views.isEmpty())
				return (ValreRia) views.get(0);
			Thread.sleep(20);
		}
		return null;
	}

	// The open layered views, read on the event thread while frames come and go
	public static List views() throws Exception {
		final List views = new ArrayList();
		onEdt(new Runnable() {
			public void run() {
				JInternalFrame[] frames = Cytoscape.getDesktop().getNetworkViewManager().getDesktopPane().getAllFrames();
				for (int i = 0; i < frames.length; i++) {
					Component view = find(frames[i].getContentPane(), ValreRia.class, null, 0);
					if (view != null)
						views.add(view);
				}
			}
		});
		return views;
	}

	public static JInternalFrame progressFrame() throws Exception {
		return frame("Creating", JProgressBar.class);
	}

	// The host's own frame of a network's view, the one that lists its nodes
	public static JInternalFrame hostFrame(String title) throws Exception {
		return frame(title, JList.class);
	}

	// A desktop frame whose title starts with that text and that holds a component of that type
	private static JInternalFrame frame(final String title, final Class holding) throws Exception {
		final JInternalFrame[] found = new JInternalFrame[1];
		onEdt(new Runnable() {
			public void run() {
				JInternalFrame[] frames = Cytoscape.getDesktop().getNetworkViewManager().getDesktopPane().getAllFrames();
				for (int i = 0; i < frames.length; i++) {
					if (frames[i].getTitle().startsWith(title) && find(frames[i].getContentPane(), holding, null, 0) != null)
						found[0] = frames[i];
				}
			}
		});
		return found[0];
	}

	public static void closeViews() throws Exception {
		final JInternalFrame[] frames = Cytoscape.getDesktop().getNetworkViewManager().getDesktopPane().getAllFrames();
		onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < frames.length; i++) {
					if (find(frames[i].getContentPane(), ValreRia.class, null, 0) != null)
						frames[i].doDefaultCloseAction();
				}
			}
		});
	}

	// The index-th component of a type under root, with that text (of a button or label) if text is given
	public static Component find(Container root, Class type, String text, int index) {
		List found = new ArrayList();
		collect(root, type, text, found);
		return index < found.size() ? (Component) found.get(index) : null;
	}

	private static void collect(Container root, Class type, String text, List found) {
		Component[] children = root.getComponents();
		for (int i = 0; i < children.length; i++) {
			String shown = children[i] instanceof AbstractButton ? ((AbstractButton) children[i]).getText()
					: children[i] instanceof JLabel ? ((JLabel) children[i]).getText() : null;
			if (type.isInstance(children[i]) && (text == null || text.equals(shown)))
				found.add(children[i]);
			if (children[i] instanceof Container)
				collect((Container) children[i], type, text, found);
		}
	}

	// Lets the prefuse actions that were started and the event queue finish
	public static void settle() throws Exception {
		Thread.sleep(400);
		onEdt(new Runnable() {
			public void run() {
			}
		});
	}

	public static void onEdt(Runnable runnable) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeAndWait(runnable);
	}

	// Where an item's centre shows on the view
	public static Point onScreen(ValreRia view, VisualItem item) {
		return onScreen(view, item.getX(), item.getY());
	}

	public static Point onScreen(ValreRia view, double x, double y) {
		Point2D p = view.getTransform().transform(new Point2D.Double(x, y), null);
		return new Point((int) Math.round(p.getX()), (int) Math.round(p.getY()));
	}

	// A point near (x, y) where the view finds that item under the mouse
	public static Point spotOf(ValreRia view, VisualItem item, double x, double y) {
		Point centre = onScreen(view, x, y);
		for (int r = 0; r < 30; r++) {
			for (int dx = -r; dx <= r; dx++) {
				for (int dy = -r; dy <= r; dy++) {
					Point p = new Point(centre.x + dx, centre.y + dy);
					if (view.findItem(p) == item)
						return p;
				}
			}
		}
		throw new AssertionError("the view finds no spot of " + item);
	}

	// Moves there and clicks; modifiers as InputEvent's masks, BUTTON1_MASK or BUTTON3_MASK among them
	public static void click(ValreRia view, Point p, int modifiers, int clickCount) throws Exception {
		int button = (modifiers & InputEvent.BUTTON3_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		mouse(view, MouseEvent.MOUSE_MOVED, p, 0, 0, MouseEvent.NOBUTTON);
		mouse(view, MouseEvent.MOUSE_PRESSED, p, modifiers, clickCount, button);
		mouse(view, MouseEvent.MOUSE_RELEASED, p, modifiers, clickCount, button);
		mouse(view, MouseEvent.MOUSE_CLICKED, p, modifiers, clickCount, button);
		settle();
	}

	public static void mouse(final ValreRia view, final int id, final Point p, final int modifiers, final int clickCount,
			final int button) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), modifiers, p.x, p.y, clickCount,
						false, button));
			}
		});
	}

	// Right-clicks there and gives the menu that opens
	public static JPopupMenu rightClick(ValreRia view, Point p) throws Exception {
		click(view, p, InputEvent.BUTTON3_MASK, 1);
		return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
	}

	public static void pick(final JPopupMenu menu, final String entry) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				menu.setVisible(false);
				((AbstractButton) find(menu, AbstractButton.class, entry, 0)).doClick();
			}
		});
		settle();
	}

	// The node item of a host node
	public static VisualItem node(ValreRia view, String identifier) {
		Iterator nodesIt = view.getVisualization().items("graph.nodes");
		while (nodesIt.hasNext()) {
			VisualItem node = (VisualItem) nodesIt.next();
			if (Cytoscape.getCurrentNetwork().getNode(node.getInt("cytoscapeID")).getIdentifier().equals(identifier))
				return node;
		}
		throw new AssertionError("no node " + identifier);
	}

	// The label decorator of a node or a cluster
	public static DecoratorItem labelOf(VisualItem item) {
		Iterator labelsIt = item.getVisualization().items(item instanceof NodeItem ? "labels" : "aggregateLabels");
		while (labelsIt.hasNext()) {
			DecoratorItem label = (DecoratorItem) labelsIt.next();
			if (label.getDecoratedItem() == item)
				return label;
		}
		return null;
	}

	// Paints the view twice, so the labels are placed from bounds of the same zoom
	public static BufferedImage paint(final ValreRia view) throws Exception {
		final BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < 2; i++) {
					view.damageReport();
					view.paintDisplay(image.createGraphics(), view.getSize());
				}
			}
		});
		return image;
	}
}
