// Stand-in for the host's cytoscape.CyMain: starts the stand-in desktop.
// Options: -N file.sif (network), -n file.noa (node attributes, repeatable),
// -p plugin.jar (plug-in, repeatable).
package cytoscape;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarFile;

import javax.swing.SwingUtilities;

import cytoscape.data.CyAttributes;
import cytoscape.view.CytoscapeDesktop;
import cytoscape.visual.VisualMappingManager;
import giny.model.Node;

public class CyMain {
	public static void main(String[] args) {
		start(args);
	}

	// Does everything main does and returns with the desktop and view shown
	public static void start(String[] args) {
		String networkFile = null;
		List attributeFiles = new ArrayList();
		List pluginFiles = new ArrayList();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-N") && i + 1 < args.length) networkFile = args[++i];
			else if (args[i].equals("-n") && i + 1 < args.length) attributeFiles.add(args[++i]);
			else if (args[i].equals("-p") && i + 1 < args.length) pluginFiles.add(args[++i]);
			else System.err.println("Unknown option: " + args[i]);
		}

		// Fresh state
		Cytoscape.nodeAttributes = new CyAttributes();
		Cytoscape.edgeAttributes = new CyAttributes();
		Cytoscape.visualMappingManager = new VisualMappingManager();
		Cytoscape.currentNetwork = null;
		Cytoscape.currentNetworkView = null;

		try {
			final CyNetwork network = networkFile == null ? null : readSif(new File(networkFile));
			Cytoscape.currentNetwork = network;
			Iterator it = attributeFiles.iterator();
			while (it.hasNext()) {
				readNoa(new File((String) it.next()), Cytoscape.nodeAttributes);
			}

			// Desktop and view on the EDT
			onEdt(new Runnable() {
				public void run() {
					CytoscapeDesktop desktop = new CytoscapeDesktop();
					Cytoscape.desktop = desktop;
					desktop.setVisible(true);
					if (network != null) desktop.getNetworkViewManager().createNetworkView(network);
				}
			});

			// Plug-ins, on this thread
			it = pluginFiles.iterator();
			while (it.hasNext()) {
				loadPlugin(new File((String) it.next()));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void onEdt(Runnable r) throws InterruptedException, InvocationTargetException {
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeAndWait(r);
	}

	// Lines "source interaction target1 target2 ..." or a lone "node". Tab-separated when
	// the line has a tab, else whitespace-separated. The network is titled with the file name.
	static CyNetwork readSif(File file) throws IOException {
		CyNetwork network = new CyNetwork(file.getName());
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) continue;
				String[] parts = line.indexOf('\t') >= 0 ? line.split("\t") : line.split("\\s+");
				List tokens = new ArrayList();
				for (int i = 0; i < parts.length; i++) {
					if (parts[i].trim().length() > 0) tokens.add(parts[i].trim());
				}
				if (tokens.size() == 1) {
					network.addNode((String) tokens.get(0));
				} else if (tokens.size() >= 3) {
					Node source = network.addNode((String) tokens.get(0));
					String interaction = (String) tokens.get(1);
					for (int i = 2; i < tokens.size(); i++) {
						network.addEdge(source, network.addNode((String) tokens.get(i)), interaction);
					}
				} else {
					System.err.println("Skipping SIF line: " + line);
				}
			}
		} finally {
			in.close();
		}
		return network;
	}

	// First line is the attribute name, maybe followed by " (class=...)"; then "id = value" lines
	static void readNoa(File file, CyAttributes attributes) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			String name = in.readLine();
			if (name == null) return;
			int paren = name.indexOf("(class=");
			if (paren >= 0) name = name.substring(0, paren);
			name = name.trim();
			String line;
			while ((line = in.readLine()) != null) {
				int eq = line.indexOf('=');
				if (eq < 0) continue;
				String id = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				attributes.setAttribute(id, name, value);
			}
		} finally {
			in.close();
		}
	}

	// Creates the class named by the jar manifest's Cytoscape-Plugin attribute
	static void loadPlugin(File jarFile) throws Exception {
		JarFile jar = new JarFile(jarFile);
		String className;
		try {
			className = jar.getManifest().getMainAttributes().getValue("Cytoscape-Plugin");
		} finally {
			jar.close();
		}
		if (className == null) {
			System.err.println("No Cytoscape-Plugin attribute in " + jarFile);
			return;
		}
		URLClassLoader loader = new URLClassLoader(new URL[] { jarFile.toURI().toURL() },
				ClassLoader.getSystemClassLoader());
		Class pluginClass = loader.loadClass(className.trim());
		pluginClass.getConstructor(new Class[0]).newInstance(new Object[0]);
	}
}
