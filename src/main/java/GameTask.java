/*
 * Timer callback that refreshes the canvas each tick, switching to the intro state once progress
 * reaches 10.
 */
import java.util.TimerTask;

class GameTask extends TimerTask {
    GaneshCanvas game;
    public GameTask(GaneshCanvas game) {
        this.game = game;
    }
    public void run(){
        if(game.midlet.progress == 10){
            game.state = GaneshCanvas.STATE_INTRO;
            // Resetting progress stops the intro switch from repeating on later ticks.
            game.midlet.progress = 1;
        }
        game.refresh();
    }
}
