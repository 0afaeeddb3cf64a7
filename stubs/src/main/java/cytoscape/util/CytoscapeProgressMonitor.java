// Stand-in for the host's cytoscape.util.CytoscapeProgressMonitor: runs a task on a worker thread
// and shows its progress in a frame of a desktop pane until the task is done.
package cytoscape.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class CytoscapeProgressMonitor {
	private MonitoredTask task;
	private JDesktopPane desktop;
	private JInternalFrame frame;
	private JLabel message;
	private JProgressBar bar;
	private Timer timer;

	public CytoscapeProgressMonitor(MonitoredTask task, JDesktopPane desktop) {
		this.task = task;
		this.desktop = desktop;
	}

	// Starts the task on a new thread and shows the progress frame. showDialog is ignored.
	public void startMonitor(boolean showDialog) {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				task.go(true);
			}
		}, "MonitoredTask worker");
		worker.start();

		Runnable show = new Runnable() {
			public void run() {
				showFrame();
			}
		};
		if (SwingUtilities.isEventDispatchThread()) show.run();
		else SwingUtilities.invokeLater(show);
	}

	private void showFrame() {
		frame = new JInternalFrame(task.getTaskName());
		message = new JLabel(task.getMessage());
		bar = new JProgressBar(0, task.getLengthOfTask());
		bar.setValue(task.getCurrent());
		bar.setStringPainted(true);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				task.cancel();
			}
		});

		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(message, BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancel);
		panel.add(buttons, BorderLayout.SOUTH);
		frame.getContentPane().add(panel);
		frame.pack();
		Dimension size = frame.getSize();
		if (size.width < 350) frame.setSize(350, size.height);
		frame.setLocation(Math.max(0, (desktop.getWidth() - frame.getWidth()) / 2),
				Math.max(0, (desktop.getHeight() - frame.getHeight()) / 2));
		desktop.add(frame, JLayeredPane.PALETTE_LAYER);
		frame.setVisible(true);

		// Refresh until the task says it is done
		timer = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		timer.start();
	}

	private void refresh() {
		if (task.done()) {
			timer.stop();
			frame.dispose();
			return;
		}
		message.setText(task.getMessage());
		bar.setMaximum(task.getLengthOfTask());
		bar.setValue(task.getCurrent());
	}
}
