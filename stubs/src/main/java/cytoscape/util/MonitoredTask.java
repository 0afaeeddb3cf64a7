// Stand-in for the host's cytoscape.util.MonitoredTask: only the members this plug-in calls.
package cytoscape.util;

public interface MonitoredTask {
	boolean done();

	int getCurrent();

	int getLengthOfTask();

	String getMessage();

	String getTaskName();

	void go(boolean flag);

	void cancel();
}
