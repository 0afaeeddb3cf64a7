package valreRia;

import cytoscape.Cytoscape;
import cytoscape.util.CytoscapeProgressMonitor;
import cytoscape.util.MonitoredTask;

import prefuse.Visualization;
import prefuse.action.Action;

// The public methods of this class are called by CytoscapeProgressMonitor which draws a progress bar on the screen

public class CytoscapeLayoutMonitor implements MonitoredTask {
	private SearchGridLayout searchGridLayout; // This layout is polled for the progress
	private boolean hasStarted; // Remember if the layout has started yet
	private CreateViewDialog cvd; // Provides us with data
	
	// We need references to this layout so that we can cancel it
	private Action layout;
	private Visualization vis;
	
	/**
	 * Starting the monitor hands this task to the progress monitor, which drives the methods
	 * below.
	 */
	public CytoscapeLayoutMonitor(CreateViewDialog cvd){
		this.cvd=cvd;
		hasStarted=false;
		CytoscapeProgressMonitor progressMonitor=new CytoscapeProgressMonitor(this,Cytoscape.getDesktop().getNetworkViewManager().getDesktopPane());
		progressMonitor.startMonitor(false);
	}
	
	// The layout is done, but only if it has started and is currently not running
	public boolean done(){
		if (!hasStarted) return false;
		boolean running=layout.isScheduled() || layout.isRunning();
		return !running;
	}

	public int getCurrent(){
		// Until go has built the layout, progress reads 1 of 1000.
		if (searchGridLayout!=null) return searchGridLayout.getProgress();
		else return 1;
	}
	public int getLengthOfTask(){
		// Values from getProgress are read against this total.
		return 1000;
	}
	public String getMessage(){
		if (searchGridLayout!=null) return searchGridLayout.getProgressMessage();
		return "Creating layout";
	}
	public String getTaskName(){
		return "Creating cell localization layout.";
	}
	public void go(boolean flag){
		System.out.println("Go");
		ValreRia valreRia=new ValreRia(cvd);
		searchGridLayout=valreRia.searchGridLayout;
		vis=valreRia.getVisualization();
		layout=vis.getAction("layout");
		// Registered before running, so post-processing follows a finished layout. stop and cancel
		// run it themselves after cancelling.
		vis.runAfter("layout","layoutPostProcess");
		vis.run("layout");
		vis.run("applyVizMapper");
		// Set last, so done returns false until layout has been assigned.
		hasStarted=true;
	}
	public void incrementProgress(){
		System.out.println("increment called");
	}
	public void stop(){
		vis.cancel("layout");
		vis.run("layoutPostProcess");
	}
	public void cancel(){
		vis.cancel("layout");
		vis.run("layoutPostProcess");
	}
	public boolean wasCanceled(){
		return false;
	}	
}
