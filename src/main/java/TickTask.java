/*
 * Timer task that refreshes one loading canvas, created with the task, on every tick.
 */
import java.util.TimerTask;

class TickTask extends TimerTask {
    LoadingCanvas canvas;
    public TickTask(MyMidlet midlet) {
        canvas = new LoadingCanvas(midlet);
    }
    public void run(){
        canvas.refresh();
    }
}
