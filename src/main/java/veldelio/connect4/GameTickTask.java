package veldelio.connect4;

import java.util.TimerTask;

/** Task that fires with each game tick. */
class GameTickTask extends TimerTask {

    /**
     * Each tick calls back into this canvas.
     */
    private Connect4Canvas canvas;

    public GameTickTask(Connect4Canvas aCanvas){
        canvas = aCanvas;
    }

	/**
	 * Runs on the timer thread, not the UI thread.
	 */
	public void run(){
        canvas.tick();
	}

}
