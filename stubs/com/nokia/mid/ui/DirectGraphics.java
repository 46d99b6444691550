// Stand-in for Nokia's device API (Nokia UI API, com.nokia.mid.ui), which no package serves:
// only the image drawing with a manipulation that the program calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 1;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
