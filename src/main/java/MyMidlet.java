/*
 * Loads the splash and loading images, prepares a MIDI player, starts a timer that runs a
 * TickTask, and builds the game canvas. startApp cancels that timer and shows the game canvas.
 * destroyApp and shutdown stop the game's task before the midlet exits.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class MyMidlet extends MIDlet {
    Display display;
    GaneshCanvas game;
    Timer timer;
    /**
     * Starts at 0 and sets the loading bar width at 10 pixels per unit.
     */
    int progress;
    Image splash;
    Image[] loadingImages = new Image[3];
    Player player;
    

    public MyMidlet() {
        try{
            splash = Image.createImage("/im0.png");
            for(int i = 0; i<3; i++)
                loadingImages[i] = Image.createImage("/loading"+i+".png");
            

            try {
                player = Manager.createPlayer(
                getClass().getResourceAsStream("/vakratu3.mid"), "audio/midi");
                // A loop count of 1 plays the tune once.
                player.setLoopCount(1);
                player.realize();
                // Realizing and prefetching now takes the setup cost here rather than when
                // playback starts.
                player.prefetch();
                
            } catch (MediaException ne) {
                System.out.println("MediaException in arti sound ==>" + ne);
            }
        }catch(Exception ex){}
        progress = 0;
        timer = new Timer();
        // The first run is immediate, and later runs come every 120 ms.
        timer.schedule(new TickTask(this),0,120);
        game = new GaneshCanvas(this);
    }
    public void startApp() {
        // Only the first call finds a timer, so a later startApp goes straight to showing the
        // game.
        if(timer != null){
            timer.cancel();
            timer = null;
            splash = null;
        }
        display = Display.getDisplay(this);
        display.setCurrent(game);
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
        if (game.loop_timer != null){
            game.stopTask();
            // Clearing loop_timer makes a second destroyApp call skip stopTask.
            game.loop_timer = null;
        }
    }
    void shutdown(){
        try {
            destroyApp(false);
            // stopTask is called again after destroyApp, and any exception it throws is ignored so
            // notifyDestroyed is still reached.
            game.stopTask();
        }catch(Exception ex) {
        }
        notifyDestroyed();
    }
}
