/*
 * Draws a loading screen from the midlet's images: a white background, three loading images, the
 * splash image, and a red progress bar inside a black outline. The constructor makes this canvas
 * the current display, and refresh forces an immediate redraw.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

class LoadingCanvas extends FullCanvas{
    MyMidlet midlet;
    Display display;
    public LoadingCanvas(MyMidlet midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(this.midlet);
        display.setCurrent(this);
    }
    public void paint(Graphics g){
        g.setColor(255,255,255);
        // Clears a fixed 176x208 area rather than querying the canvas size.
        g.fillRect(0,0,176,208);
        try {
            g.drawImage(midlet.loadingImages[1], 0, 0, Graphics.TOP|Graphics.LEFT);
            g.drawImage(midlet.loadingImages[0], 88, 42, Graphics.TOP|Graphics.HCENTER);
            g.drawImage(midlet.loadingImages[2], 88, 145, Graphics.TOP|Graphics.HCENTER);
            g.drawImage(midlet.splash, 90, 5, Graphics.TOP|Graphics.HCENTER);
        } catch (Exception e) {
        }
        g.setColor(255,0,0);
        // Each progress unit is 10 pixels, so a progress of 10 fills the 100-pixel outline.
        g.fillRect(38,198, 10*midlet.progress, 6);
        g.setColor(0,0,0);
        g.drawRect(38,198,100,6);

    }
    void refresh(){
        repaint();
        // Blocks until the pending paint has finished, so the new bar is on screen before refresh
        // returns.
        serviceRepaints();
    }
}
