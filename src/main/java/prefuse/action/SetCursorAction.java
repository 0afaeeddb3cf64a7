package prefuse.action;

import java.awt.Cursor;

import javax.swing.SwingUtilities;

import prefuse.Display;

/**
 * <p>Action that will change the cursor of the active display. A useful
 * action to include in an ActionList that maintaints an animation.</p>
 */
public class SetCursorAction extends Action{
	
	private Display display;
	private Cursor cursor;
	
	public SetCursorAction( Display d, Cursor c ){
		display = d;
		cursor = c;
	}

	@Override
	public void run(double frac) {
		// frac is ignored, so every run sets the same cursor on the display given at construction.
		// It is set on the event thread: this action holds the visualization, which a paint also
		// waits for while holding the component tree that setCursor needs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				display.setCursor( cursor );
			}
		});
	}
	
}
