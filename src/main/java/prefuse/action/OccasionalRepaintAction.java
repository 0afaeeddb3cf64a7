package prefuse.action;

/**
 * <p>Triggers a repaint occasionally and does nothing the rest of the time.
 * Mainly useful for doing high performance rendering where there is a long
 * set of animations and you want to show the results of the many updates in
 * real time. If you are constantly having to trigger repaints within your own
 * Actions then you might find this Action useful.
 *
 */
public class OccasionalRepaintAction extends Action{
	
	private int iteration = 0;
	private int skipCount; //The number of iterations to have between repaints
	
	public OccasionalRepaintAction(int inSkipCount){
		 skipCount = inSkipCount;
	}

	@Override
	public void run(double frac) {
		iteration++;
		
        // With skipCount 3, repaints happen on the 3rd, 6th and 9th run. A skipCount of 0 makes
        // the modulo throw ArithmeticException.
        if( iteration % skipCount == 0 ){
        	getVisualization().repaint();
        }
	}

}
