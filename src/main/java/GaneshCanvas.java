/*
 * Runs a full-screen Ganesh aarti on a Nokia/MIDP canvas. An intro animation has three sub-states:
 * lines fly in, a red cover shrinks around the image, then cover bars open while icons slide in.
 * It is followed by the aarti screen, where six puja items play one at a time, by hand or in auto
 * mode, while aarti text lines scroll across a strip at the top. paint dispatches on state, and
 * every draw method both draws and advances the counters it owns, so each paint is one animation
 * step; scheduleTasks runs a GameTask every 120 ms. keyPressed and selectItem set shared flags
 * that the draw methods read, with startUtilities acting as a busy lock that the item animations
 * clear at their end points. The midlet's Player sounds during the intro and this canvas's looping
 * MIDI player on the aarti screen; hideNotify and showNotify stop and restart them along with the
 * timer.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * GaneshCanvas - Main canvas for the Ganesh Aarti.
 * Plays the intro animation and the aarti screen with its puja items,
 * scrolling aarti text, menus and music.
 */
public class GaneshCanvas extends FullCanvas {

    // ==========================================
    // STATE CONSTANTS
    // ==========================================
    static final int STATE_NONE  = -1;
    /**
     * The values are ordered: hideNotify treats any state of at least STATE_INTRO as an active
     * screen, so STATE_NONE must stay below both and any new screen state needs a value of 0 or
     * more.
     */
    static final int STATE_INTRO = 0;
    static final int STATE_AARTI = 1;

    // Intro sub-states
    private static final int INTRO_LINES  = 0;   // decorative lines fly in
    /**
     * The reveal ends once the shrinking red square's width in sweepCoords[2] reaches zero or
     * less.
     */
    private static final int INTRO_REVEAL = 1;   // red cover shrinks around Ganesh
    /**
     * The icons phase ends when the third left-hand icon reaches x = 0, which also switches state
     * to STATE_AARTI.
     */
    private static final int INTRO_ICONS  = 2;   // cover bars open, icons slide in

    // Scroll speed of the aarti text when no key is held
    private static final int KEY_DELTA_IDLE = -2;

    // ==========================================
    // DIRECT GRAPHICS
    // ==========================================
    DirectGraphics directGraphics;

    // ==========================================
    // INTRO ANIMATION DATA
    // ==========================================
    int[] redBarRects;    // Red cover bars opened during the intro
    /**
     * Slots 0 to 3 hold the reveal square's x, y, width and height. Slots 4, 6 and 8 hold the left
     * icon rows' x, sliding right from -33 to 0. Slots 5, 7 and 9 hold the right rows' x, sliding
     * left from 177 to 143. Slots 10 to 13 hold where the four yellow border lines start.
     */
    int[] sweepCoords;    // Reveal rectangle, icon slide positions and yellow border lines
    /**
     * Slots 0 to 9 are the five verse pairs and slots 10 to 11 the repeated opening pair. Each is
     * an x position that starts at 170 and changes by keyDelta every frame while its line is on
     * screen.
     */
    int[] stickOffsets;   // Scroll positions of the aarti text lines
    /**
     * reset() fills lineX and lineY with each line's resting position. The first drawIntroLines
     * frame replaces them with off-screen start positions.
     */
    int[] lineX;          // Intro line image x positions
    int[] lineY;          // Intro line image y positions

    // ==========================================
    // ITEM ANIMATION DATA
    // ==========================================
    int[] standPathX;     // Arti stand x positions along its circular path
    /**
     * Both path arrays hold 62 entries that pair up by index. The circling phase wraps pathIndex
     * at 61, so indices 0 to 60 are the ones drawn.
     */
    int[] standPathY;     // Arti stand y positions along its circular path
    /**
     * Slot 0 is the tilak y and slot 1 the garland y. Slots 2 to 4 are the flower ys, slots 5 and
     * 6 the ladoo x and y (the y also selects its phase), and slots 8 and 9 the bell x and y. Slot
     * 10 is the aura frame and slot 11 the smoke frame. Slot 7 is a counter shared by the ladoo
     * pause, the matchstick dwell and the arti laps, so letting two of these run together would
     * make them count each other's ticks.
     */
    int[] spriteValues;   // Tilak, garland, flower, ladoo, bell positions and frame counters

    // ==========================================
    // IMAGES
    // ==========================================
    Image iconImage, backImage, bgblack, ganeshImage, Border_Down;
    Image fullGarlandImage, patriyarc, shieldTop, smallShield, aartiTextImage;
    Image ladooImage, agarbattiImage, matchstickImage, redFlameAfterExtinction, flame;
    Image arti_stand, baseImage, iconBackImage;
    Image[] tilakImage = new Image[2];
    Image[] flowerImages = new Image[5];
    Image[] bellImages = new Image[3];
    Image[] auraImages = new Image[3];
    Image[] smokeImages = new Image[8];

    // ==========================================
    // TEXT IMAGES
    // ==========================================
    Image soundTextImage, onImage, offImage, resumeImage, restartImage;
    Image optionsImage_menu, pauseImage, menuImage, linesImage, autoImage, exitImage;
    Image samapanTextImage;
    Image[] lineImages = new Image[13];
    Image[] starImages = new Image[8];
    Image[] flameImages = new Image[6];
    Image[] icons = new Image[6];

    // ==========================================
    // ANIMATION STATE
    // ==========================================
    int state = STATE_NONE;
    /**
     * Counts frames since the flying lines began. Each line starts once the counter passes its own
     * threshold, and the counter is held at 120 when the reveal begins.
     */
    int lineAnimCounter;
    int stateFlag;        // Intro sub-state
    int menuY;            // Y of the sliding menu panel
    int stageNum;         // Current aarti text stage
    int gameTick;         // Star blink counter
    int bellCounter;
    int flameFrame;       // Arti stand flame frame counter
    int matchFlameFrame;  // Matchstick flame frame counter
    /**
     * Values 1 to 6 start tilak, matchstick, garland, bell, ladoo and arti in that order. Value 7
     * shows the closing message and ends auto mode.
     */
    int autoStep;         // Next item in auto mode
    /**
     * -1 means the matchstick is lighting the stand, 0 means the stand slides left to x = 130, 1
     * means it circles the path, and 2 means it slides right to x = 135. A finished arti leaves
     * the value at 0, so later artis skip the lighting.
     */
    int cycleStatus;      // Arti stand movement phase
    Timer loop_timer;
    Graphics g;

    // ==========================================
    // MIDLET REFERENCE
    // ==========================================
    MyMidlet midlet;

    // ==========================================
    // MENU / ITEM STATE
    // ==========================================
    int soundOn = 1;
    /**
     * startUtilities is the busy lock: while it is true, keyPressed ignores item selection and
     * advanceAartiCycle waits.
     */
    boolean isOptionsOpen, isMenuOpen, nextItem, startUtilities, repeatActive, standLit;
    boolean lineCounted, firstStickLit, secondStickLit, matchVisible, matchExtinguished, showSamapanMsg;
    boolean tilakStarted, matchstickStarted, showGarland, showBell, ladooStarted, showArti;
    /**
     * Rows 0 to 1 belong to the options panel (sound, pause) and rows 2 to 4 to the menu panel
     * (auto, restart, exit). Each panel wraps the index within its own range.
     */
    int aartiMenuIndex = 0;
    /**
     * Icons 0 to 2 are the left column and 3 to 5 the right column, each counted top to bottom.
     * drawSelectionStars maps each index to a star position.
     */
    int selectedIcon = 0;
    boolean isPaused;

    // ==========================================
    // PAUSE SCREEN
    // ==========================================
    Image pauseScreenImage;

    int starX, starY;         // Selection star position
    int matchX, matchY;       // Matchstick position
    int pathIndex;
    int standX, standY;       // Arti stand position
    /**
     * Shared by two uses. In the intro it counts drawRedBars frames, which opens the bars and
     * delays the icons. On the aarti screen it times the closing message, and advanceAartiCycle
     * resets it to 0 first.
     */
    int timer;
    /**
     * 0, 1 or 2 selects which icon row is sliding. Each row starts only after the one above has
     * snapped into place.
     */
    int iconSlidePhase;
    int markerX, markerY;     // Menu selection marker position
    /**
     * 0 scrolls only the first repeated line, and 1 scrolls both repeated lines.
     */
    int repeatPhase;

    // Key input delta
    int keyDelta = KEY_DELTA_IDLE;

    // Audio
    Player player;

    /**
     * Constructor - initializes the canvas and the aarti music player
     */
    public GaneshCanvas(MyMidlet midlet) {
        this.midlet = midlet;
        // If creating or preparing the player fails, the failure is only logged and construction
        // goes on to load images.
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/jaiganesh.mid"), "audio/midi");
            player.realize();
            player.prefetch();
            // A loop count of -1 makes the aarti MIDI repeat until it is stopped.
            player.setLoopCount(-1);
        } catch (MediaException ex) {
            System.out.println("MediaException in arti sound ==>" + ex);
        } catch (Exception e) {
        }
        // loadImages adds nine more steps to this counter, so a full load leaves progress at 10. A
        // failed image load stops the count where it is.
        midlet.progress = 1;

        loadImages();
        // reset runs after loading, so the intro music starts only once all the images are in
        // memory.
        reset();
    }

    /**
     * Resets all state for a fresh playthrough
     */
    public void reset() {
        // Restarts the midlet's player from the beginning and plays it once for the intro. Any
        // exception is logged and the reset carries on.
        if (soundOn == 1) {
            try {
                midlet.player.prefetch();
                midlet.player.setMediaTime(0L);
                midlet.player.setLoopCount(1);
                midlet.player.start();
            } catch (Exception ex) {
                System.out.println("MediaException ex==>" + ex);
            }
        }

        isPaused = false;
        isOptionsOpen = false;
        isMenuOpen = false;
        nextItem = false;
        standLit = false;
        // The matchstick starts near the right edge (x = 174) and the arti stand rests at (140,
        // 160). Both later animations count their steps from these values.
        matchX = 174;
        matchY = 140;
        standX = 140;
        standY = 160;
        // -1 makes the first arti light the stand with the matchstick before it moves.
        cycleStatus = -1;
        markerX = 0;
        markerY = 0;
        bellCounter = 0;
        selectedIcon = 0;
        aartiMenuIndex = 0;
        firstStickLit = false;
        secondStickLit = false;
        matchVisible = false;
        matchExtinguished = false;
        showSamapanMsg = false;
        autoStep = 1;
        startUtilities = false;
        starX = 3;
        starY = 29;
        stateFlag = INTRO_LINES;
        // These are the lines' resting positions. drawIntroLines swaps in the off-screen starting
        // set on its first frame.
        lineX = new int[]{83, 109, 88, 117, 98, 49, 70, 51, 37, 97, 68, 62, 86};
        lineY = new int[]{129, 53, 160, 91, 120, 49, 158, 88, 111, 47, 47, 100, 64};
        // Slots 0 and 1 are the inner edges of the left and right cover bars, and slots 2 and 3
        // the bottom of the top bar and the top of the bottom bar. Slots 4 to 7, 8 to 11, 12 to 15
        // and 16 to 19 are four small rectangles, each given as x, y, width and height.
        redBarRects = new int[]{64, 112, 80, 128, 73, 80, 11, 20, 93, 110, 10, 20, 64, 111, 20, 10, 94, 90, 19, 10};
        // The reveal square starts at (64, 80), 49 by 49. Each frame it loses 4 from both width
        // and height, so the width goes 49, 45, and so on down to 1, then -3; the reveal therefore
        // lasts 13 frames.
        sweepCoords = new int[]{64, 80, 49, 49, -33, 177, -33, 177, -33, 177, 176, 0, 0, 208};
        stickOffsets = new int[]{170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170};
        // The tilak rises from y = 75 to 70 and the garland drops from y = 0 to 90. The flowers
        // start above the screen at -20, -2 and -12. The ladoo enters at (176, 108) and the bell
        // rests at (70, 150).
        spriteValues = new int[]{75, 0, -20, -2, -12, 176, 108, 0, 70, 150, 0, 0};

        // Arti stand circular path
        standPathX = new int[]{129, 128, 128, 128, 127, 125, 125, 122, 118, 112, 106, 100, 94, 88, 82, 76, 70, 64, 58, 52, 46, 44, 42, 41, 41, 40, 40, 40, 41, 41, 42, 43, 45, 47, 49, 53, 56, 59, 59, 62, 65, 68, 72, 77, 80, 83, 88, 93, 96, 100, 104, 109, 112, 115, 118, 121, 123, 124, 126, 128, 129, 129};
        standPathY = new int[]{160, 165, 168, 173, 175, 182, 186, 190, 190, 190, 190, 190, 190, 190, 190, 190, 190, 190, 190, 190, 190, 186, 182, 175, 173, 168, 165, 160, 157, 153, 150, 146, 142, 139, 135, 130, 126, 125, 125, 122, 120, 118, 116, 115, 114, 114, 114, 115, 116, 118, 120, 122, 125, 128, 130, 135, 139, 142, 146, 150, 153, 157};
        pathIndex = 0;
        stageNum = 0;
        lineCounted = false;
        gameTick = 0;
        flameFrame = 0;
        matchFlameFrame = 0;
        tilakStarted = false;
        matchstickStarted = false;
        showGarland = false;
        showBell = false;
        ladooStarted = false;
        showArti = false;
        lineAnimCounter = 0;
        // 188 is the tab bar's y. A panel opened from here slides up to its resting y.
        menuY = 188;
        timer = 0;
        iconSlidePhase = 0;
        repeatPhase = 0;
        repeatActive = false;
    }

    /**
     * Loads all images, advancing the midlet's loading progress as it goes.
     */
    public void loadImages() {
        // A single try covers every load, so the first missing resource leaves that image and all
        // later ones null.
        try {
            ganeshImage = Image.createImage("/image/ganesh1.png");
            for (int i = 0; i < 5; i++) {
                flowerImages[i] = Image.createImage("/image/flower" + i + ".png");
            }
            for (int i = 0; i < 3; i++) {
                bellImages[i] = Image.createImage("/image/ghanti" + i + ".png");
            }
            pauseScreenImage = Image.createImage("/image/pause_screen.png");
            midlet.progress++;
            for (int i = 0; i < 13; i++) {
                lineImages[i] = Image.createImage("/image/line" + i + ".png");
            }
            iconImage = Image.createImage("/icon.png");
            backImage = Image.createImage("/image/back.png");
            bgblack = Image.createImage("/image/bck2.png");
            midlet.progress++;
            for (int i = 0; i < 4; i++) {
                flowerImages[i] = Image.createImage("/image/flower" + i + ".png");
            }
            ladooImage = Image.createImage("/image/ladoo.png");
            agarbattiImage = Image.createImage("/image/agarbatti.png");
            baseImage = Image.createImage("/image/base.png");
            for (int i = 0; i < 3; i++) {
                auraImages[i] = Image.createImage("/image/aura" + i + ".png");
            }
            midlet.progress++;
            iconBackImage = Image.createImage("/image/iconback.png");
            for (int i = 0; i < 6; i++) {
                icons[i] = Image.createImage("/image/icon" + i + ".png");
            }
            for (int i = 0; i < 4; i++) {
                // Only four smoke frames are loaded. Slots 4 to 7 reuse them in reverse, so the
                // second stick's smoke plays agar3 through agar0 while the first plays agar0
                // through agar3.
                smokeImages[i] = Image.createImage("/image/agar" + i + ".png");
            }
            smokeImages[7] = smokeImages[0];
            smokeImages[6] = smokeImages[1];
            smokeImages[5] = smokeImages[2];
            smokeImages[4] = smokeImages[3];
            midlet.progress++;
            Border_Down = Image.createImage("/image/lborder.png");
            for (int i = 0; i < 2; i++) {
                tilakImage[i] = Image.createImage("/image/tilak" + i + ".png");
            }
            fullGarlandImage = Image.createImage("/image/garland.png");
            patriyarc = Image.createImage("/image/patri.png");
            shieldTop = Image.createImage("/image/patrifull.png");
            smallShield = Image.createImage("/image/patrifull.png");
            matchstickImage = Image.createImage("/image/matchstick.png");
            redFlameAfterExtinction = Image.createImage("/image/redflame.png");
            flame = Image.createImage("/image/redflame.png");
            arti_stand = Image.createImage("/image/artistand.png");
            midlet.progress++;
            samapanTextImage = Image.createImage("/text/samapan.png");
            soundTextImage = Image.createImage("/text/sound.png");
            onImage = Image.createImage("/text/on.png");
            offImage = Image.createImage("/text/off.png");
            resumeImage = Image.createImage("/text/resume.png");
            restartImage = Image.createImage("/text/restart.png");
            midlet.progress++;
            optionsImage_menu = Image.createImage("/text/option.png");
            pauseImage = Image.createImage("/text/pause.png");
            menuImage = Image.createImage("/text/menu.png");
            linesImage = Image.createImage("/text/lines.png");
            autoImage = Image.createImage("/text/auto.png");
            exitImage = Image.createImage("/text/exit.png");
            midlet.progress++;
            for (int i = 0; i < 3; i++) {
                flameImages[i] = Image.createImage("/image/flame" + i + ".png");
            }
            // The stand flame uses slots 3 to 5 and the match flame slots 0 to 2, so both draw the
            // same three loaded images.
            flameImages[3] = flameImages[0];
            flameImages[4] = flameImages[1];
            flameImages[5] = flameImages[2];
            aartiTextImage = Image.createImage("/aarti.png");
            for (int i = 0; i < 2; i++) {
                starImages[i] = Image.createImage("/image/star" + i + ".png");
            }
            // The eight star slots alternate between the two loaded images, so each star spot
            // blinks between star0 and star1.
            starImages[2] = starImages[0];
            starImages[3] = starImages[1];
            starImages[4] = starImages[0];
            starImages[5] = starImages[1];
            starImages[6] = starImages[0];
            starImages[7] = starImages[1];
            midlet.progress++;
            midlet.progress++;
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Each call makes a new Timer. Callers check that loop_timer is null first, so two timers
     * never run at once.
     */
    public void scheduleTasks() {
        loop_timer = new Timer();
        loop_timer.schedule(new GameTask(this), 0L, 120L);
    }

    /**
     * Nulling the field after cancel is what lets paint and showNotify start a fresh timer later.
     */
    public void stopTask() {
        if (loop_timer != null) {
            loop_timer.cancel();
            loop_timer = null;
        }
    }

    /**
     * Main paint method - renders the current screen based on state.
     */
    public void paint(Graphics g) {
        // The timer restarts lazily here, but never while paused. After a pause cancels it, it
        // comes back only once isPaused is cleared.
        if (loop_timer == null && !isPaused) {
            scheduleTasks();
        }
        // The DirectGraphics wrapper is rebuilt every paint because MIDP hands paint a Graphics
        // that is valid only for that call. The flipped shield drawings depend on it.
        directGraphics = DirectUtils.getDirectGraphics(g);
        switch (state) {
            case STATE_INTRO:
                drawIntroScreen(g);
                break;
            case STATE_AARTI:
                drawAartiScreen(g);
                break;
            // STATE_NONE draws nothing, leaving the screen unpainted.
            default:
                break;
        }
    }

    // ==========================================
    // INTRO SCREEN
    // ==========================================

    public void drawIntroScreen(Graphics g) {
        switch (stateFlag) {
            case INTRO_LINES:
                // Anchor 20 is TOP|LEFT, so images are placed by their top-left corner.
                g.drawImage(backImage, 0, 0, 20);
                drawIntroLines(g);
                return;
            case INTRO_REVEAL:
                g.drawImage(bgblack, 0, 0, 20);
                // Anchor 17 is TOP|HCENTER, so x = 88 is the image's horizontal centre.
                g.drawImage(baseImage, 88, 184, 17);
                drawAuraGlow(g);
                g.drawImage(ganeshImage, 90, 34, 17);
                g.setColor(255, 0, 0);
                // The red square covers the image, and the four full-length bars frame it. Their
                // width of 315 runs past the screen so no edge shows.
                g.fillRect(sweepCoords[0], sweepCoords[1], sweepCoords[2], sweepCoords[3]);
                g.fillRect(0, 0, redBarRects[0], 208);
                g.fillRect(redBarRects[1], 0, 64, 208);
                g.fillRect(redBarRects[0], 0, 315, redBarRects[2]);
                g.fillRect(redBarRects[0], redBarRects[3], 315, 80);
                g.fillRect(redBarRects[4], redBarRects[5], redBarRects[6], redBarRects[7]);
                g.fillRect(redBarRects[8], redBarRects[9], redBarRects[10], redBarRects[11]);
                g.fillRect(redBarRects[12], redBarRects[13], redBarRects[14], redBarRects[15]);
                g.fillRect(redBarRects[16], redBarRects[17], redBarRects[18], redBarRects[19]);
                // The four yellow border lines are drawn 150 to 160 pixels long, and each moves 10
                // or 12 pixels per frame.
                g.setColor(255, 255, 0);
                g.drawLine(sweepCoords[10], 15, sweepCoords[10] + 150, 15);
                g.drawLine(sweepCoords[11], 193, sweepCoords[11] - 150, 193);
                g.drawLine(161, sweepCoords[12], 161, sweepCoords[12] - 160);
                g.drawLine(15, sweepCoords[13], 15, sweepCoords[13] + 160);
                // Moving x and y in by 2 while width and height shrink by 4 keeps the square
                // centred near (88, 104) as it closes.
                sweepCoords[0] = sweepCoords[0] + 2;
                sweepCoords[1] = sweepCoords[1] + 2;
                sweepCoords[2] = sweepCoords[2] - 4;
                sweepCoords[3] = sweepCoords[3] - 4;
                sweepCoords[10] = sweepCoords[10] - 10;
                sweepCoords[11] = sweepCoords[11] + 10;
                sweepCoords[12] = sweepCoords[12] + 12;
                sweepCoords[13] = sweepCoords[13] - 12;
                if (sweepCoords[2] <= 0) {
                    stateFlag = INTRO_ICONS;
                }
                return;
            case INTRO_ICONS:
                g.drawImage(bgblack, 0, 0, 20);
                g.drawImage(Border_Down, 0, 13, 20);
                g.drawImage(patriyarc, 0, 0, 20);
                g.drawImage(linesImage, 1, 1, 20);
                g.drawImage(linesImage, 168, 1, 20);
                g.drawImage(baseImage, 88, 184, 17);
                drawAuraGlow(g);
                g.drawImage(ganeshImage, 90, 34, 17);
                drawRedBars(g);
                // drawRedBars counts timer up once per frame, so the icons wait 55 frames while
                // the bars open.
                if (timer >= 55) {
                    // Only the current row moves: its left icon slides 3 to the right and its
                    // right icon 3 to the left. From -33 the left icon reaches 0 after 11 frames;
                    // by then the right icon is at 144, and the checks below pin it at 143.
                    if (iconSlidePhase == 0) {
                        sweepCoords[4] = sweepCoords[4] + 3;
                        sweepCoords[5] = sweepCoords[5] - 3;
                    } else if (iconSlidePhase == 1) {
                        sweepCoords[6] = sweepCoords[6] + 3;
                        sweepCoords[7] = sweepCoords[7] - 3;
                    } else if (iconSlidePhase == 2) {
                        sweepCoords[8] = sweepCoords[8] + 3;
                        sweepCoords[9] = sweepCoords[9] - 3;
                    }
                    g.drawImage(iconBackImage, sweepCoords[4], 40, 20);
                    g.drawImage(icons[1], sweepCoords[4] + 5, 51, 20);
                    g.drawImage(iconBackImage, sweepCoords[6], 78, 20);
                    g.drawImage(icons[0], sweepCoords[6] + 8, 80, 20);
                    g.drawImage(iconBackImage, sweepCoords[8], 120, 20);
                    g.drawImage(icons[2], sweepCoords[8] + 5, 128, 20);
                    g.drawImage(iconBackImage, sweepCoords[5], 40, 20);
                    g.drawImage(icons[3], sweepCoords[5] + 5, 45, 20);
                    g.drawImage(iconBackImage, sweepCoords[7], 78, 20);
                    g.drawImage(icons[4], sweepCoords[7] + 3, 84, 20);
                    g.drawImage(iconBackImage, sweepCoords[9], 120, 20);
                    g.drawImage(icons[5], sweepCoords[9] + 7, 128, 20);
                    // When a row's left icon reaches 0, both of its icons are pinned to their
                    // final x and the next row starts.
                    if (sweepCoords[4] >= 0) {
                        sweepCoords[4] = 0;
                        sweepCoords[5] = 143;
                        iconSlidePhase = 1;
                    }
                    if (sweepCoords[5] <= 143) {
                        sweepCoords[5] = 143;
                    }
                    if (sweepCoords[6] >= 0) {
                        sweepCoords[6] = 0;
                        iconSlidePhase = 2;
                    }
                    if (sweepCoords[7] <= 143) {
                        sweepCoords[7] = 143;
                    }
                    // The third row finishing ends the intro. It switches to the aarti screen and
                    // swaps the intro music for the looping aarti music.
                    if (sweepCoords[8] >= 0) {
                        sweepCoords[8] = 0;
                        state = STATE_AARTI;
                        if (soundOn == 1) {
                            try {
                                // Each stop is guarded against the CLOSED state because stop on a
                                // closed Player throws IllegalStateException, which the
                                // MediaException catch here would not handle.
                                if (midlet.player.getState() != Player.CLOSED) {
                                    midlet.player.stop();
                                }
                                if (player.getState() != Player.CLOSED) {
                                    player.stop();
                                }
                                player.prefetch();
                                player.setMediaTime(0L);
                                player.setLoopCount(-1);
                                player.start();
                            } catch (MediaException ex) {
                                System.out.println("MediaException ex==>" + ex);
                            }
                        }
                    }
                    if (sweepCoords[9] <= 143) {
                        sweepCoords[9] = 143;
                    }
                }
                return;
            default:
                return;
        }
    }

    // ==========================================
    // INTRO SCREEN - decorative lines fly in
    // ==========================================

    void drawIntroLines(Graphics g) {
        // The counter is 0 only on the first frame, which is when the start positions on the
        // screen edges (x = 0 or 176, y = 0 or 208) are loaded.
        if (lineAnimCounter == 0) {
            lineX = new int[]{83, 176, 88, 176, 176, 0, 70, 0, 0, 97, 68, 62, 86};
            lineY = new int[]{208, 53, 208, 91, 120, 49, 208, 88, 111, 0, 0, 208, 0};
        }
        lineAnimCounter++;

        // Staggered line animation using a single counter
        if (lineAnimCounter >= 0) {
            g.drawImage(lineImages[12], lineX[12], lineY[12], 20);
            lineY[12] = lineY[12] + 8;
            if (lineY[12] >= 64) lineY[12] = 64;
        }
        if (lineAnimCounter >= 7) {
            g.drawImage(lineImages[9], lineX[9], lineY[9], 20);
            lineY[9] = lineY[9] + 8;
            if (lineY[9] >= 47) lineY[9] = 47;
        }
        if (lineAnimCounter >= 13) {
            g.drawImage(lineImages[10], lineX[10], lineY[10], 20);
            lineY[10] = lineY[10] + 8;
            if (lineY[10] >= 47) lineY[10] = 47;
        }
        if (lineAnimCounter >= 19) {
            g.drawImage(lineImages[1], lineX[1], lineY[1], 20);
            lineX[1] = lineX[1] - 7;
            if (lineX[1] <= 109) lineX[1] = 109;
        }
        if (lineAnimCounter >= 25) {
            g.drawImage(lineImages[5], lineX[5], lineY[5], 20);
            lineX[5] = lineX[5] + 7;
            if (lineX[5] >= 49) lineX[5] = 49;
        }
        if (lineAnimCounter >= 31) {
            g.drawImage(lineImages[3], lineX[3], lineY[3], 20);
            lineX[3] = lineX[3] - 7;
            if (lineX[3] <= 117) lineX[3] = 117;
        }
        if (lineAnimCounter >= 37) {
            g.drawImage(lineImages[7], lineX[7], lineY[7], 20);
            lineX[7] = lineX[7] + 7;
            if (lineX[7] >= 51) lineX[7] = 51;
        }
        if (lineAnimCounter >= 43) {
            g.drawImage(lineImages[4], lineX[4], lineY[4], 20);
            lineX[4] = lineX[4] - 7;
            if (lineX[4] <= 98) lineX[4] = 98;
        }
        if (lineAnimCounter >= 49) {
            g.drawImage(lineImages[8], lineX[8], lineY[8], 20);
            lineX[8] = lineX[8] + 7;
            if (lineX[8] >= 37) lineX[8] = 37;
        }
        if (lineAnimCounter >= 55) {
            g.drawImage(lineImages[11], lineX[11], lineY[11], 20);
            lineY[11] = lineY[11] - 8;
            if (lineY[11] <= 100) lineY[11] = 100;
        }
        if (lineAnimCounter >= 65) {
            g.drawImage(lineImages[0], lineX[0], lineY[0], 20);
            lineY[0] = lineY[0] - 8;
            if (lineY[0] <= 129) lineY[0] = 129;
        }
        if (lineAnimCounter >= 71) {
            g.drawImage(lineImages[2], lineX[2], lineY[2], 20);
            lineY[2] = lineY[2] - 8;
            if (lineY[2] <= 160) lineY[2] = 160;
        }
        if (lineAnimCounter >= 76) {
            g.drawImage(lineImages[6], lineX[6], lineY[6], 20);
            lineY[6] = lineY[6] - 8;
            if (lineY[6] <= 158) lineY[6] = 158;
        }
        // The last line starts at frame 76 and settles by about frame 83. The finished picture
        // then holds until frame 120, when the reveal begins and this method is no longer called.
        if (lineAnimCounter >= 120) {
            lineAnimCounter = 120;
            stateFlag = INTRO_REVEAL;
        }
    }

    // ==========================================
    // ARTI SCREEN
    // ==========================================

    public void drawAartiScreen(Graphics g) {
        // Draw order is the layering. Background, frame and the six icons at their final slid-in
        // positions come first, then the items, then the panels, text and stars, and the pause
        // overlay last so it covers everything.
        g.drawImage(bgblack, 0, 0, 20);
        g.drawImage(Border_Down, 0, 13, 20);
        g.drawImage(patriyarc, 0, 0, 20);
        g.drawImage(linesImage, 1, 1, 20);
        g.drawImage(linesImage, 168, 1, 20);
        g.drawImage(baseImage, 88, 184, 17);
        drawAuraGlow(g);
        g.drawImage(ganeshImage, 90, 34, 17);
        g.drawImage(iconBackImage, 0, 40, 20);
        g.drawImage(icons[1], 5, 51, 20);
        g.drawImage(iconBackImage, 0, 78, 20);
        g.drawImage(icons[0], 8, 80, 20);
        g.drawImage(iconBackImage, 0, 120, 20);
        g.drawImage(icons[2], 5, 128, 20);
        g.drawImage(iconBackImage, 143, 40, 20);
        g.drawImage(icons[3], 148, 45, 20);
        g.drawImage(iconBackImage, 143, 78, 20);
        g.drawImage(icons[4], 146, 84, 20);
        g.drawImage(iconBackImage, 143, 120, 20);
        g.drawImage(icons[5], 150, 128, 20);

        // The tilak rises 2 per frame: 75, 73, 71, 69. It releases the lock on the frame it
        // reaches 69 and is then clamped at 70, so the lock is cleared once.
        if (tilakStarted) {
            g.drawImage(tilakImage[0], 88, 79, 20);
            g.drawImage(tilakImage[1], 88, spriteValues[0], 20);
            spriteValues[0] -= 2;
            if (spriteValues[0] == 69) startUtilities = false;
            if (spriteValues[0] <= 70) spriteValues[0] = 70;
        }
        // Auto mode sets its flags here, before the item blocks, so an item whose block comes
        // later in this method starts drawing in the same frame.
        if (nextItem) advanceAartiCycle(g);

        // The garland drops 4 per frame from 0 and clamps at 90 after 23 frames. From then on the
        // flowers fall every frame.
        if (showGarland) {
            g.drawImage(fullGarlandImage, 90, spriteValues[1], 17);
            spriteValues[1] += 4;
            if (spriteValues[1] >= 90) { spriteValues[1] = 90; drawScatteredFlowers(g); }
        }

        g.drawImage(agarbattiImage, 95, 150, 20);
        // Each lit stick shows a glow and smoke chosen by spriteValues[11]. The counter runs 0 to
        // 11, three frames per image, and advances only once the second stick is lit.
        if (firstStickLit) {
            g.drawImage(redFlameAfterExtinction, 110, 150, 20);
            if (spriteValues[11] <= 2) g.drawImage(smokeImages[0], 110, 93, 20);
            else if (spriteValues[11] >= 3 && spriteValues[11] <= 5) g.drawImage(smokeImages[1], 110, 82, 20);
            else if (spriteValues[11] >= 6 && spriteValues[11] <= 8) g.drawImage(smokeImages[2], 109, 82, 20);
            else if (spriteValues[11] >= 9 && spriteValues[11] <= 11) g.drawImage(smokeImages[3], 109, 80, 20);
            if (secondStickLit) {
                g.drawImage(flame, 95, 150, 20);
                if (spriteValues[11] <= 2) g.drawImage(smokeImages[4], 93, 93, 20);
                else if (spriteValues[11] >= 3 && spriteValues[11] <= 5) g.drawImage(smokeImages[5], 93, 82, 20);
                else if (spriteValues[11] >= 6 && spriteValues[11] <= 8) g.drawImage(smokeImages[6], 92, 82, 20);
                else if (spriteValues[11] >= 9 && spriteValues[11] <= 11) g.drawImage(smokeImages[7], 92, 80, 20);
                spriteValues[11]++;
                if (spriteValues[11] == 12) spriteValues[11] = 0;
            }
        }

        // The closing message stays for 20 frames, counted from the 0 that advanceAartiCycle sets.
        if (showSamapanMsg) {
            g.drawImage(samapanTextImage, 88, 105, 17);
            timer++;
            if (timer == 20) showSamapanMsg = false;
        }

        // The resting bell is drawn here. While showBell is true it is drawn by the rising and
        // ringing block below instead.
        if (!showBell) g.drawImage(bellImages[0], spriteValues[8], spriteValues[9], 20);
        // Each tab is hidden while its own panel is open or the screen is paused.
        if (!isOptionsOpen && !isPaused) drawOptionsTab(g);
        if (!isMenuOpen && !isPaused) drawMenuTab(g);

        // The bell rises from y = 150 by 4 per frame until it passes 120, is snapped to 120, and
        // then rings. The ringing swaps images every four ticks for 30 ticks, after which the bell
        // returns to 150 and releases the lock.
        if (showBell) {
            if (spriteValues[9] <= 120) spriteValues[9] = 120;
            if (spriteValues[9] > 120) {
                g.drawImage(bellImages[0], spriteValues[8], spriteValues[9], 20);
                spriteValues[9] -= 4;
            } else if (spriteValues[9] == 120) {
                bellCounter++;
                if (bellCounter % 8 <= 3) g.drawImage(bellImages[1], spriteValues[8], spriteValues[9], 20);
                if (bellCounter % 8 >= 4) g.drawImage(bellImages[2], spriteValues[8], spriteValues[9], 20);
                if (bellCounter == 30) {
                    bellCounter = 0; startUtilities = false; showBell = false;
                    spriteValues[9] = 150;
                }
            }
        }

        // The ladoo's y selects its phase. At 108 it slides left 4 per frame from 176 until it
        // clamps at 90 (22 frames). At 109 it pauses 12 frames on spriteValues[7]. From 110 on it
        // falls 3 left and 4 down per frame, releasing the lock when x hits exactly 42 (16 frames,
        // y = 174); it then rests at (39, 178).
        if (ladooStarted) {
            g.drawImage(ladooImage, spriteValues[5], spriteValues[6], 17);
            if (spriteValues[6] == 108) {
                spriteValues[5] -= 4;
                if (spriteValues[5] <= 90) { spriteValues[5] = 90; spriteValues[6]++; }
            } else if (spriteValues[6] == 109) {
                spriteValues[7]++;
                if (spriteValues[7] == 12) { spriteValues[6]++; spriteValues[7] = 0; }
            } else if (spriteValues[6] >= 110) {
                spriteValues[5] -= 3; spriteValues[6] += 4;
                if (spriteValues[5] == 42) startUtilities = false;
                if (spriteValues[6] >= 178) { spriteValues[6] = 178; spriteValues[5] = 39; }
            }
        }

        // Once the match is extinguished it slides right 3 per frame. It is hidden and the lock
        // released after its x passes 176.
        if (matchstickStarted && matchVisible) {
            drawAnimatedMatchstick(g);
            if (matchExtinguished) {
                matchX += 3;
                g.drawImage(matchstickImage, matchX, matchY + 6, 20);
                if (matchX > 176) { matchVisible = false; startUtilities = false; }
            }
        }

        // Without an arti running, the stand rests in place, and its flame keeps cycling once it
        // has been lit.
        if (!showArti) {
            g.drawImage(arti_stand, standX, standY, 20);
            if (standLit) {
                if (flameFrame <= 2) g.drawImage(flameImages[3], standX, standY - 6, 20);
                else if (flameFrame >= 3 && flameFrame <= 5) g.drawImage(flameImages[4], standX, standY - 6, 20);
                else if (flameFrame >= 6 && flameFrame <= 8) g.drawImage(flameImages[5], standX, standY - 6, 20);
                flameFrame++;
                if (flameFrame == 9) flameFrame = 0;
            }
        }

        if (showArti) {
            if (cycleStatus == -1) {
                g.drawImage(arti_stand, standX, standY, 20);
                drawStandMatchstick(g);
                if (standLit) {
                    if (flameFrame <= 2) g.drawImage(flameImages[3], standX, standY - 6, 20);
                    else if (flameFrame >= 3 && flameFrame <= 5) g.drawImage(flameImages[4], standX, standY - 6, 20);
                    else if (flameFrame >= 6 && flameFrame <= 8) g.drawImage(flameImages[5], standX, standY - 6, 20);
                    flameFrame++;
                    if (flameFrame == 9) flameFrame = 0;
                }
            } else if (cycleStatus == 0) {
                g.drawImage(arti_stand, standX, standY, 20);
                // The stand moves 5 per frame and needs to hit 130 exactly. From 140 that takes
                // two frames, and from the 135 left by phase 2 it takes one; any other start would
                // skip 130.
                standX -= 5;
                if (standX == 130) cycleStatus = 1;
                if (standLit) {
                    if (flameFrame <= 2) g.drawImage(flameImages[3], standX, standY - 6, 20);
                    else if (flameFrame >= 3 && flameFrame <= 5) g.drawImage(flameImages[4], standX, standY - 6, 20);
                    else if (flameFrame >= 6 && flameFrame <= 8) g.drawImage(flameImages[5], standX, standY - 6, 20);
                    flameFrame++;
                    if (flameFrame == 9) flameFrame = 0;
                }
            } else if (cycleStatus == 1) {
                // The flame sits 7 pixels above the stand on the path, against 6 elsewhere. Each
                // time pathIndex wraps, one lap is counted in spriteValues[7], and three laps (183
                // frames) lead to phase 2.
                g.drawImage(arti_stand, standPathX[pathIndex], standPathY[pathIndex], 20);
                if (standLit) {
                    if (flameFrame <= 2) g.drawImage(flameImages[3], standPathX[pathIndex], standPathY[pathIndex] - 7, 20);
                    else if (flameFrame >= 3 && flameFrame <= 5) g.drawImage(flameImages[4], standPathX[pathIndex], standPathY[pathIndex] - 7, 20);
                    else if (flameFrame >= 6 && flameFrame <= 8) g.drawImage(flameImages[5], standPathX[pathIndex], standPathY[pathIndex] - 7, 20);
                    flameFrame++;
                    if (flameFrame == 9) flameFrame = 0;
                }
                pathIndex++;
                if (pathIndex == 61) { pathIndex = 0; spriteValues[7]++; }
                if (spriteValues[7] == 3) cycleStatus = 2;
            } else if (cycleStatus == 2) {
                // The return phase draws at standX, which is still 130 from phase 0. It moves
                // right 1 per frame and finishes at 135 after five frames.
                g.drawImage(arti_stand, standX, standY, 20);
                standX++;
                if (standLit) {
                    if (flameFrame <= 2) g.drawImage(flameImages[3], standX, standY - 6, 20);
                    else if (flameFrame >= 3 && flameFrame <= 5) g.drawImage(flameImages[4], standX, standY - 6, 20);
                    else if (flameFrame >= 6 && flameFrame <= 8) g.drawImage(flameImages[5], standX, standY - 6, 20);
                    flameFrame++;
                    if (flameFrame == 9) flameFrame = 0;
                }
                // Leaving cycleStatus at 0 and standLit true means the next arti starts moving at
                // once, with no relighting.
                if (standX == 135) { startUtilities = false; showArti = false; pathIndex = 0; spriteValues[7] = 0; cycleStatus = 0; }
            }
        }

        // Only one panel can draw. Options is checked first, though the key handling never leaves
        // both open.
        if (isOptionsOpen) openOptionsPanel(g);
        else if (isMenuOpen) openMenuPanel(g);

        drawAartiText(g);
        drawSelectionStars(g);

        if (isPaused) {
            g.drawImage(pauseScreenImage, 0, 0, 20);
            g.drawImage(pauseImage, 88, 10, 17);
            drawMenuPrompts(g);
        }
    }

    // ===== AURA =====
    public void drawAuraGlow(Graphics g) {
        // spriteValues[10] cycles 0 to 15 and picks aura 2, 1, 0 and then 1 again in blocks of
        // four frames, making a back-and-forth glow. The intro and aarti screens share this
        // counter.
        if (spriteValues[10] <= 3) g.drawImage(auraImages[2], 92, 45, 17);
        else if (spriteValues[10] >= 4 && spriteValues[10] <= 7) g.drawImage(auraImages[1], 92, 45, 17);
        else if (spriteValues[10] >= 8 && spriteValues[10] <= 11) g.drawImage(auraImages[0], 92, 45, 17);
        else if (spriteValues[10] >= 12) g.drawImage(auraImages[1], 92, 45, 17);
        spriteValues[10]++;
        if (spriteValues[10] == 16) spriteValues[10] = 0;
    }

    // ===== AUTO MODE: performs the next unfinished item =====
    public void advanceAartiCycle(Graphics g) {
        // Step 1 starts the tilak, then picks the next step with three tests in order. The last
        // true test wins, so autoStep becomes the earliest of steps 2 to 4 whose item has not run.
        // If all three have run, it stays 1.
        if (autoStep == 1 && !startUtilities) {
            startUtilities = true;
            tilakStarted = true;
            if (!showBell) autoStep = 4;
            if (!showGarland) autoStep = 3;
            if (!matchstickStarted) autoStep = 2;
            selectedIcon = 0;
            drawSelectionStars(g);
        } else if (autoStep == 2 && !startUtilities && !matchstickStarted) {
            startUtilities = true;
            matchVisible = true;
            matchstickStarted = true;
            if (showGarland) autoStep = 4;
            if (!showGarland) autoStep = 3;
            selectedIcon = 1;
            drawSelectionStars(g);
        } else if (autoStep == 3 && !startUtilities && !showGarland) {
            startUtilities = true;
            showGarland = true;
            autoStep++;
            selectedIcon = 2;
            drawSelectionStars(g);
        } else if (autoStep == 4 && !startUtilities && !showBell) {
            startUtilities = true;
            showBell = true;
            if (ladooStarted) autoStep = 6;
            else if (!ladooStarted) autoStep = 5;
            selectedIcon = 3;
            drawSelectionStars(g);
        } else if (autoStep == 5 && !startUtilities && !ladooStarted) {
            startUtilities = true;
            ladooStarted = true;
            autoStep++;
            selectedIcon = 4;
            drawSelectionStars(g);
        } else if (autoStep == 6 && !startUtilities && !showArti) {
            startUtilities = true;
            showArti = true;
            autoStep++;
            selectedIcon = 5;
            drawSelectionStars(g);
        } else if (autoStep == 7 && !startUtilities) {
            showSamapanMsg = true;
            timer = 0;
            nextItem = false;
            autoStep = 1;
        }
    }

    /* Stop the Music */
    public void stopMusic(Graphics g) {
        // Music stops only if sound is on. The options panel is then closed, and refresh repaints
        // at once.
        if (soundOn == 1) {
            try {
                player.stop();
            } catch (MediaException ex) {
                System.out.println("sTOP  MediaException ex==>" + ex);
            }
        }
        isOptionsOpen = false;
        refresh();
    }

    // ===== MATCH LIGHTING THE AGARBATTIS =====
    public void drawAnimatedMatchstick(Graphics g) {
        // The match moves left 3 per frame at y = 140 from 174 to 108 (22 frames). It dwells five
        // frames lighting the first stick, then drops to y = 137 and moves to 90 (six frames).
        // After five more frames on the second stick it is marked extinguished and spriteValues[7]
        // is reset to 0.
        if (matchFlameFrame <= 2) g.drawImage(flameImages[0], matchX, matchY, 20);
        else if (matchFlameFrame >= 3 && matchFlameFrame <= 5) g.drawImage(flameImages[1], matchX, matchY, 20);
        else if (matchFlameFrame >= 6 && matchFlameFrame <= 8) g.drawImage(flameImages[2], matchX, matchY, 20);
        matchFlameFrame++;
        if (matchFlameFrame == 8) matchFlameFrame = 0;
        g.drawImage(matchstickImage, matchX, matchY + 6, 20);
        if (matchY == 140) {
            if (matchX > 110) matchX -= 3;
            else if (matchX <= 110 && spriteValues[7] <= 5) {
                firstStickLit = true; spriteValues[7]++;
                if (spriteValues[7] == 5) matchY = 137;
            }
        } else if (matchY == 137 && !matchExtinguished) {
            if (matchX > 90) matchX -= 3;
            else if (matchX <= 90 && spriteValues[7] <= 10) {
                secondStickLit = true; spriteValues[7]++;
                if (spriteValues[7] == 10) { matchExtinguished = true; spriteValues[7] = 0; }
            }
        }
    }

    // ===== MATCH LIGHTING THE ARTI STAND =====
    public void drawStandMatchstick(Graphics g) {
        // flameFrame is also advanced by the stand-flame block that follows in drawAartiScreen, so
        // once the stand is lit its flame steps twice per frame.
        if (flameFrame <= 2) g.drawImage(flameImages[0], matchX, standY - 6, 20);
        else if (flameFrame >= 3 && flameFrame <= 5) g.drawImage(flameImages[1], matchX, standY - 6, 20);
        else if (flameFrame >= 6 && flameFrame <= 8) g.drawImage(flameImages[2], matchX, standY - 6, 20);
        flameFrame++;
        if (flameFrame == 9) flameFrame = 0;
        g.drawImage(matchstickImage, matchX, standY, 20);
        // Starting from 174, the match moves left 3 per frame to 138 (12 frames) and lights the
        // stand. It then moves right until it passes 180, at 183, and is parked at 176 while the
        // stand starts moving.
        if (!standLit) {
            if (matchX > 140) matchX -= 3;
            else if (matchX <= 140) standLit = true;
        } else if (standLit) {
            matchX += 3;
            if (matchX > 180) { matchX = 176; cycleStatus = 0; }
        }
    }

    // ===== RED COVER BARS OPENING =====
    public void drawRedBars(Graphics g) {
        // The frame bars are drawn from the current rectangles and only then moved, so each frame
        // shows the previous step's opening.
        g.setColor(255, 0, 0);
        g.fillRect(0, 0, redBarRects[0], 208);
        g.fillRect(redBarRects[1], 0, 64, 208);
        g.fillRect(redBarRects[0], 0, 315, redBarRects[2]);
        g.fillRect(redBarRects[0], redBarRects[3], 315, 80);
        g.fillRect(redBarRects[4], redBarRects[5], redBarRects[6], redBarRects[7]);
        g.fillRect(redBarRects[8], redBarRects[9], redBarRects[10], redBarRects[11]);
        g.fillRect(redBarRects[12], redBarRects[13], redBarRects[14], redBarRects[15]);
        g.fillRect(redBarRects[16], redBarRects[17], redBarRects[18], redBarRects[19]);
        // The test runs before timer++, so all bars open for 26 frames (timer 0 to 25). By then
        // the left bar's width is 64 - 78 = -14, the right bar starts at 190 and the bottom bar at
        // 232, which puts all of them off the 176 by 208 screen. After that only the four small
        // rectangles keep moving.
        if (timer <= 25) {
            redBarRects[0] = redBarRects[0] - 3;
            redBarRects[1] = redBarRects[1] + 3;
            redBarRects[2] = redBarRects[2] - 4;
            redBarRects[3] = redBarRects[3] + 4;
            redBarRects[4] = redBarRects[4] - 3;
            redBarRects[5] = redBarRects[5] - 4;
            redBarRects[6] = redBarRects[6] + 2;
            redBarRects[7] = redBarRects[7] + 3;
            redBarRects[8] = redBarRects[8] + 1;
            redBarRects[9] = redBarRects[9] + 1;
            redBarRects[10] = redBarRects[10] + 2;
            redBarRects[11] = redBarRects[11] + 3;
            redBarRects[12] = redBarRects[12] - 3;
            redBarRects[13] = redBarRects[13] + 1;
            redBarRects[14] = redBarRects[14] + 2;
            redBarRects[15] = redBarRects[15] + 3;
            redBarRects[16] = redBarRects[16] + 1;
            redBarRects[17] = redBarRects[17] - 4;
            redBarRects[18] = redBarRects[18] + 2;
            redBarRects[19] = redBarRects[19] + 3;
        } else if (timer > 25) {
            redBarRects[4] = redBarRects[4] - 5;
            redBarRects[5] = redBarRects[5] - 6;
            redBarRects[8] = redBarRects[8] + 3;
            redBarRects[9] = redBarRects[9] + 3;
            redBarRects[12] = redBarRects[12] - 5;
            redBarRects[13] = redBarRects[13] + 3;
            redBarRects[16] = redBarRects[16] + 3;
            redBarRects[17] = redBarRects[17] - 6;
        }
        timer++;
        g.setColor(255, 255, 0);
        g.drawLine(sweepCoords[10], 15, sweepCoords[10] + 150, 15);
        g.drawLine(sweepCoords[11], 193, sweepCoords[11] - 150, 193);
        g.drawLine(161, sweepCoords[12], 161, sweepCoords[12] - 160);
        g.drawLine(15, sweepCoords[13], 15, sweepCoords[13] + 160);
        sweepCoords[10] = sweepCoords[10] - 10;
        sweepCoords[11] = sweepCoords[11] + 10;
        sweepCoords[12] = sweepCoords[12] + 12;
        sweepCoords[13] = sweepCoords[13] - 12;
    }

    // ===== FLOWERS =====
    void drawScatteredFlowers(Graphics g) {
        // The flowers fall 6, 5 and 4 pixels per frame and rest at 175, 178 and 180. The slowest
        // one passes exactly 176 after 47 frames (-12 + 188), and that frame releases the lock
        // once.
        spriteValues[2] = spriteValues[2] + 6;
        spriteValues[3] = spriteValues[3] + 5;
        spriteValues[4] = spriteValues[4] + 4;
        g.drawImage(flowerImages[0], 72, spriteValues[2], 20);
        g.drawImage(flowerImages[1], 88, spriteValues[2], 20);
        g.drawImage(flowerImages[2], 100, spriteValues[3], 20);
        g.drawImage(flowerImages[3], 52, spriteValues[4], 20);
        g.drawImage(flowerImages[4], 94, spriteValues[4], 20);
        if (spriteValues[2] >= 175) spriteValues[2] = 175;
        if (spriteValues[3] >= 178) spriteValues[3] = 178;
        if (spriteValues[4] >= 180) spriteValues[4] = 180;
        if (spriteValues[4] == 176) startUtilities = false;
    }

    /* Draw Pause Menu soft keys */
    public void drawMenuPrompts(Graphics g) {
        // Shown over the pause screen: resume on the left tab and exit on the mirrored right tab,
        // matching the soft keys handled while paused.
        g.drawImage(smallShield, 0, 188, 20);
        g.drawImage(linesImage, 0, 197, 20);
        g.drawImage(linesImage, 45, 197, 20);
        g.drawImage(resumeImage, 9, 198, 20);

        // Right tab (mirrored)
        directGraphics.drawImage(smallShield, 108, 188, 20, DirectGraphics.FLIP_HORIZONTAL);
        g.drawImage(linesImage, 128, 197, 20);
        g.drawImage(linesImage, 168, 197, 20);
        g.drawImage(exitImage, 136, 198, 20);
    }

    // ===== TAB BARS =====
    public void drawOptionsTab(Graphics g) {
        // The left tab is drawn when the options panel is closed. openOptionsPanel draws its own
        // copy at the panel's position.
        g.drawImage(smallShield, 0, 188, 20);
        g.drawImage(linesImage, 1, 197, 20);
        g.drawImage(linesImage, 40, 197, 20);
        g.drawImage(optionsImage_menu, 10, 198, 20);
    }

    public void drawMenuTab(Graphics g) {
        // Mirrored tab
        directGraphics.drawImage(smallShield, 108, 188, 20, DirectGraphics.FLIP_HORIZONTAL);
        g.drawImage(linesImage, 130, 197, 20);
        g.drawImage(linesImage, 168, 197, 20);
        // Anchor 24 is TOP|RIGHT, so the label ends at x = 164.
        g.drawImage(menuImage, 164, 200, 24);
    }

    // ===== OPTIONS PANEL (sound, pause/resume) =====
    public void openOptionsPanel(Graphics g) {
        // The sound row shows the action a select will take: off while sound is on, and on while
        // it is off.
        g.drawImage(smallShield, 0, menuY, 20);
        g.drawImage(soundTextImage, 9, menuY + 9, 20);
        if (soundOn == 1) g.drawImage(offImage, 32, menuY + 9, 20);
        else if (soundOn == 0) g.drawImage(onImage, 32, menuY + 12, 20);
        if (!isPaused) g.drawImage(pauseImage, 9, menuY + 23, 20);
        else if (isPaused) g.drawImage(resumeImage, 9, menuY + 23, 20);
        g.drawImage(linesImage, 1, menuY + 37, 20);
        g.drawImage(linesImage, 40, menuY + 37, 20);
        g.drawImage(optionsImage_menu, 10, menuY + 38, 20);
        // The panel rises 8 per frame from 188: 180, 172, 164, then 156, which clamps to 160, so
        // it opens in four frames. The selection marker appears only once it is fully open.
        menuY -= 8;
        if (menuY <= 160) {
            menuY = 160;
        }
        switch (aartiMenuIndex) {
            case 0: markerX = 0; markerY = 170; break;
            case 1: markerX = 0; markerY = 184; break;
            default: break;
        }
        if (menuY == 160) g.drawImage(linesImage, markerX, markerY, 20); // Selection marker
    }

    // ===== MENU PANEL (auto, restart, exit) =====
    public void openMenuPanel(Graphics g) {
        directGraphics.drawImage(smallShield, 108, menuY, 20, DirectGraphics.FLIP_HORIZONTAL);
        g.drawImage(autoImage, 130, menuY + 10, 20);
        g.drawImage(restartImage, 128, menuY + 22, 20);
        g.drawImage(exitImage, 134, menuY + 34, 20);
        g.drawImage(linesImage, 130, menuY + 44, 20);
        g.drawImage(linesImage, 168, menuY + 44, 20);
        g.drawImage(menuImage, 164, menuY + 47, 24);
        // The menu panel rises faster, 12 per frame from 188: 176, 164, then 152, which clamps to
        // 153 after three frames.
        menuY -= 12;
        if (menuY <= 153) {
            menuY = 153;
        }
        switch (aartiMenuIndex) {
            case 2: markerX = 120; markerY = 164; break;
            case 3: markerX = 120; markerY = 174; break;
            case 4: markerX = 120; markerY = 187; break;
            default: break;
        }
        if (menuY == 153) g.drawImage(linesImage, markerX, markerY, 20);
    }

    // ===== SELECTION STARS =====
    public void drawSelectionStars(Graphics g) {
        // gameTick % 4 shows each star image for two ticks. The four stars form a diamond around
        // starX and starY: top, left (-14, +14), bottom (+29) and right (+14, +14).
        gameTick++;
        if (gameTick % 4 >= 2) {
            g.drawImage(starImages[0], starX, starY, 20);
        } else if (gameTick % 4 <= 1) {
            g.drawImage(starImages[1], starX, starY, 20);
        }
        if (gameTick % 4 >= 2) {
            g.drawImage(starImages[2], starX - 14, starY + 14, 20);
        } else if (gameTick % 4 <= 1) {
            g.drawImage(starImages[3], starX - 14, starY + 14, 20);
        }
        if (gameTick % 4 >= 2) {
            g.drawImage(starImages[4], starX, starY + 29, 20);
        } else if (gameTick % 4 <= 1) {
            g.drawImage(starImages[5], starX, starY + 29, 20);
        }
        if (gameTick % 4 >= 2) {
            g.drawImage(starImages[6], starX + 14, starY + 14, 20);
        } else if (gameTick % 4 <= 1) {
            g.drawImage(starImages[7], starX + 14, starY + 14, 20);
        }
        // Move the stars to the selected icon
        switch (selectedIcon) {
            case 0: starX = 3; starY = 29; break;
            case 1: starX = 3; starY = 67; break;
            case 2: starX = 3; starY = 107; break;
            case 3: starX = 146; starY = 29; break;
            case 4: starX = 146; starY = 67; break;
            case 5: starX = 146; starY = 107; break;
            default: break;
        }
    }

    /* Executes the selected item or menu entry */
    public void selectItem() {
        // The item branch needs the lock to be already set, which keyPressed does just before
        // calling. Choosing an item that has already run releases the lock at once instead of
        // replaying it; only the bell replays, because its animation resets showBell.
        if (startUtilities && !nextItem && !isOptionsOpen && !isMenuOpen) {
            switch (selectedIcon) {
                case 0:
                    if (tilakStarted) startUtilities = false;
                    tilakStarted = true;
                    break;
                case 1:
                    if (matchstickStarted) {
                        startUtilities = false;
                        break;
                    }
                    matchVisible = true;
                    matchstickStarted = true;
                    break;
                case 2:
                    if (showGarland) startUtilities = false;
                    showGarland = true;
                    break;
                case 3:
                    showBell = true;
                    break;
                case 4:
                    if (ladooStarted) startUtilities = false;
                    ladooStarted = true;
                    break;
                case 5:
                    if (showArti) startUtilities = false;
                    showArti = true;
                    break;
                default:
                    break;
            }
        }

        // Selecting sound toggles it and starts or stops the aarti player to match. Selecting
        // pause stops the music and cancels the timer, so nothing animates until isPaused is
        // cleared.
        if (isOptionsOpen) {
            switch (aartiMenuIndex) {
                case 0:
                    if (soundOn == 0) {
                        soundOn = 1;
                        try {
                            player.prefetch();
                            player.start();
                        } catch (MediaException ex) {
                            System.out.println("START MediaException ex==>" + ex);
                        }
                    } else if (soundOn == 1) {
                        soundOn = 0;
                        try {
                            player.stop();
                        } catch (MediaException ex) {
                            System.out.println("sTOP  MediaException ex==>" + ex);
                        }
                    }
                    refresh();
                    break;
                case 1:
                    if (isPaused) {
                        isPaused = false;
                    } else if (!isPaused) {
                        isPaused = true;
                        stopMusic(g);
                        stopTask();
                    }
                    refresh();
                    break;
                default:
                    break;
            }
        } else if (isMenuOpen) {
            switch (aartiMenuIndex) {
                case 2:
                    // Auto mode starts only when idle. It points autoStep at the earliest of
                    // tilak, matchstick, garland, bell and ladoo not yet run, and keeps the
                    // previous autoStep if all five have run.
                    if (!startUtilities) {
                        if (!tilakStarted) autoStep = 1;
                        else if (!matchstickStarted) autoStep = 2;
                        else if (!showGarland) autoStep = 3;
                        else if (!showBell) autoStep = 4;
                        else if (!ladooStarted) autoStep = 5;
                        nextItem = true;
                    }
                    break;
                case 3:
                    try {
                        player.stop();
                    } catch (Exception e) {
                        System.out.println("restarting the utility");
                    }
                    // Restart returns to the intro, and reset() restarts the intro music if sound
                    // is on. The running timer is left in place.
                    state = STATE_INTRO;
                    reset();
                    refresh();
                    break;
                case 4:
                    try {
                        player.stop();
                        midlet.player.stop();
                    } catch (Exception ex) {
                        System.out.println("MediaException ex==>" + ex);
                    }
                    midlet.shutdown();
                    break;
                default:
                    break;
            }
        }
    }

    // ===== REPEAT OF THE FIRST TWO AARTI LINES =====
    void drawRepeatLines(Graphics g) {
        // Replays the first two aarti lines from slots 10 and 11. The second line's x passing -10
        // adds one to stageNum, with lineCounted making sure it counts only once. That step moves
        // the text from a pair's end stage (2, 5, 8, 11 or 14) to the next pair's start stage.
        if (repeatPhase == 0 || repeatPhase == 1) {
            drawAartiLine(g, 0, 186, 15, stickOffsets[10], -1);
            stickOffsets[10] = stickOffsets[10] + keyDelta;
        }
        if (repeatPhase == 1) {
            drawAartiLine(g, 17, 158, 15, stickOffsets[11], 0);
            stickOffsets[11] = stickOffsets[11] + keyDelta;
        }
        if (stickOffsets[10] < -10 && repeatPhase == 0) {
            repeatPhase++;
        } else if (repeatPhase == 1 && stickOffsets[11] < -10 && !lineCounted) {
            stageNum++;
            lineCounted = true;
        }
        // The repeat ends when the second line reaches -158, and stage 15, reached after the last
        // pair, wraps back to 0. This restarts the aarti text from its first verse.
        if (stickOffsets[11] <= -158) {
            repeatActive = false;
            if (stageNum == 15) {
                stageNum = 0;
            }
            repeatPhase = 0;
            stickOffsets[10] = 170;
            stickOffsets[11] = 170;
            lineCounted = false;
        }
    }

    // ===== SCROLLING AARTI TEXT =====
    public void drawAartiText(Graphics g) {
        // Each verse pair uses two stages. Its first line scrolls alone until its x passes -10; at
        // the idle -2 per frame that is 91 frames from 170. The second line then follows, and once
        // it passes -10 the repeat starts.
        if (stageNum == 0 || stageNum == 1) {
            drawAartiLine(g, 0, 185, 15, stickOffsets[0], -1);
            stickOffsets[0] = stickOffsets[0] + keyDelta;
            if (stickOffsets[0] < -10 && stageNum == 0) {
                stageNum++;
            }
            if (stageNum == 1) {
                drawAartiLine(g, 17, 158, 15, stickOffsets[1], 0);
                stickOffsets[1] = stickOffsets[1] + keyDelta;
                if (stickOffsets[1] < -10 && !repeatActive) {
                    repeatActive = true;
                }
                // When the second line scrolls far enough off the left, both offsets go back to
                // 170 and the stage advances. The next pair then waits for drawRepeatLines to
                // advance the stage again.
                if (stickOffsets[1] <= -158) {
                    stickOffsets[1] = 170;
                    stickOffsets[0] = 170;
                    stageNum++;
                }
            }
        }
        if (stageNum == 3 || stageNum == 4) {
            drawAartiLine(g, 34, 153, 14, stickOffsets[2], 1);
            stickOffsets[2] = stickOffsets[2] + keyDelta;
            if (stickOffsets[2] < -10 && stageNum == 3) {
                stageNum++;
            }
            if (stageNum == 4) {
                drawAartiLine(g, 49, 172, 16, stickOffsets[3], 0);
                stickOffsets[3] = stickOffsets[3] + keyDelta;
                if (stickOffsets[3] < -10 && !repeatActive) {
                    repeatActive = true;
                } else if (stickOffsets[3] <= -172) {
                    stickOffsets[3] = 170;
                    stickOffsets[2] = 170;
                    stageNum++;
                }
            }
        }
        if (stageNum == 6 || stageNum == 7) {
            drawAartiLine(g, 64, 177, 15, stickOffsets[4], 0);
            stickOffsets[4] = stickOffsets[4] + keyDelta;
            if (stickOffsets[4] < -20 && stageNum == 6) {
                stageNum++;
            }
            if (stageNum == 7) {
                drawAartiLine(g, 79, 172, 17, stickOffsets[5], 0);
                stickOffsets[5] = stickOffsets[5] + keyDelta;
                if (stickOffsets[5] < -10 && !repeatActive) {
                    repeatActive = true;
                } else if (stickOffsets[5] <= -172) {
                    stickOffsets[5] = 170;
                    stickOffsets[4] = 170;
                    stageNum++;
                }
            }
        }
        if (stageNum == 9 || stageNum == 10) {
            drawAartiLine(g, 95, 158, 18, stickOffsets[6], 0);
            stickOffsets[6] = stickOffsets[6] + keyDelta;
            if (stickOffsets[6] < -10 && stageNum == 9) {
                stageNum++;
            }
            if (stageNum == 10) {
                drawAartiLine(g, 111, 185, 17, stickOffsets[7], 1);
                stickOffsets[7] = stickOffsets[7] + keyDelta;
                if (stickOffsets[7] < -20 && !repeatActive) {
                    repeatActive = true;
                } else if (stickOffsets[7] <= -195) {
                    stickOffsets[7] = 170;
                    stickOffsets[6] = 170;
                    stageNum++;
                }
            }
        }
        if (stageNum == 12 || stageNum == 13) {
            drawAartiLine(g, 126, 175, 17, stickOffsets[8], 0);
            stickOffsets[8] = stickOffsets[8] + keyDelta;
            if (stickOffsets[8] < -10 && stageNum == 12) {
                stageNum++;
            }
            if (stageNum == 13) {
                drawAartiLine(g, 142, 170, 16, stickOffsets[9], 0);
                stickOffsets[9] = stickOffsets[9] + keyDelta;
                if (stickOffsets[9] < -10 && !repeatActive) {
                    repeatActive = true;
                } else if (stickOffsets[9] <= -170) {
                    stickOffsets[9] = 170;
                    stickOffsets[8] = 170;
                    stageNum++;
                }
            }
        }
        // The repeat draws alongside whichever stage is current, and that is how the idle stage
        // between pairs gets moving again.
        if (repeatActive) {
            drawRepeatLines(g);
        }
    }

    /**
     * Draws one line of the aarti text image, clipped to the top text strip.
     * lineOffset is the line's y offset inside the aarti text image.
     */
    public void drawAartiLine(Graphics g, int lineOffset, int width, int height, int x, int y) {
        try {
            g.setClip(x, y, width, height);
            g.setClip(12, 0, 155, 16);
            g.drawImage(aartiTextImage, x, y - lineOffset, 20);
            g.setClip(0, 0, 176, 208);
        } catch (Exception e) {
            System.out.println("image not print ");
        }
    }

    /**
     * serviceRepaints blocks until the requested paint has finished, so state changes made by a
     * key are on screen before the handler returns.
     */
    public void refresh() {
        repaint();
        serviceRepaints();
    }

    // ==========================================
    // INPUT HANDLING
    // ==========================================

    public void keyPressed(int keyCode) {
        // Item selection on the aarti screen
        if (!isPaused && !isOptionsOpen && !isMenuOpen && !startUtilities && !nextItem && state == STATE_AARTI) {
            // Each action accepts several key codes. 53, 56 and 50 are the MIDP codes for number
            // keys 5, 8 and 2.
            switch (keyCode) {
                case -5:
                case 8:
                case 32:
                case 53:
                    startUtilities = true; // Lock out other actions until done
                    selectItem();
                    refresh();
                    break;
                case -2:
                case 6:
                case 49:
                case 56:
                    // The selection wraps in both directions across the six icons, so going up
                    // from 0 lands on 5.
                    selectedIcon++;
                    if (selectedIcon > 5) selectedIcon = 0;
                    refresh();
                    break;
                case -1:
                case 1:
                case 48:
                case 50:
                    selectedIcon--;
                    if (selectedIcon < 0) selectedIcon = 5;
                    refresh();
                    break;
                default:
                    break;
            }
        }
        // While paused on the aarti screen, only the two soft keys act. Resume clears the pause,
        // restarts the timer if it is gone, and restarts the aarti music from the beginning when
        // sound is on.
        if (isPaused && state == STATE_AARTI) {
            switch (keyCode) {
                case -7:
                    // Soft Right — exit
                    try {
                        player.stop();
                        midlet.player.stop();
                    } catch (Exception ex) {
                        System.out.println("MediaException ex==>" + ex);
                    }
                    midlet.shutdown();
                    break;
                case -6:
                    // Soft Left — resume
                    isPaused = false;
                    if (loop_timer == null) {
                        scheduleTasks();
                    }
                    if (soundOn == 0) {
                        break;
                    }
                    if (soundOn == 1) {
                        try {
                            player.prefetch();
                            player.setMediaTime(0L);
                            player.setLoopCount(-1);
                            player.start();
                        } catch (MediaException ex) {
                            System.out.println("START MediaException ex==>" + ex);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (!isPaused && state == STATE_AARTI) {
            switch (keyCode) {
                case -7:
                    // Soft Right — toggle menu panel
                    if (!isMenuOpen) {
                        isOptionsOpen = false;
                        isMenuOpen = true;
                        menuY = 188;
                        aartiMenuIndex = 2;
                        break;
                    }
                    if (isMenuOpen) {
                        isMenuOpen = false;
                    }
                    break;
                case -6:
                    // Soft Left — toggle options panel
                    if (!isOptionsOpen) {
                        isMenuOpen = false;
                        isOptionsOpen = true;
                        menuY = 188;
                        aartiMenuIndex = 0;
                        break;
                    }
                    if (isOptionsOpen) {
                        isOptionsOpen = false;
                    }
                    break;
                default:
                    break;
            }
        }

        // The soft-key codes -6 and -7 match none of these cases, so the press that opens a panel
        // does not also act inside it.
        if (isOptionsOpen) {
            switch (keyCode) {
                case -5:
                case 8:
                case 32:
                case 53:
                    // selectItem runs while the panel flag is still true, which steers it into the
                    // panel branch and away from item selection. The panel is closed only
                    // afterwards.
                    selectItem();
                    isOptionsOpen = false;
                    menuY = 188;
                    break;
                case -2:
                case 6:
                case 49:
                case 56:
                    aartiMenuIndex++;
                    if (aartiMenuIndex > 1) aartiMenuIndex = 0;
                    break;
                case -1:
                case 1:
                case 48:
                case 50:
                    aartiMenuIndex--;
                    if (aartiMenuIndex < 0) aartiMenuIndex = 1;
                    break;
                default:
                    break;
            }
        } else if (isMenuOpen) {
            switch (keyCode) {
                case -5:
                case 8:
                case 32:
                case 53:
                    selectItem();
                    isMenuOpen = false;
                    menuY = 188;
                    break;
                case -2:
                case 6:
                case 49:
                case 56:
                    aartiMenuIndex++;
                    if (aartiMenuIndex > 4) aartiMenuIndex = 2;
                    break;
                case -1:
                case 1:
                case 48:
                case 50:
                    aartiMenuIndex--;
                    if (aartiMenuIndex < 2) aartiMenuIndex = 4;
                    break;
                default:
                    break;
            }
        }
        // Scroll-speed keys are checked last and apply in every state, even while paused or with a
        // panel open.
        if (keyCode == -3) {
            keyDelta = -4;
        }
        if (keyCode == -4) {
            keyDelta = 4;
        }
    }

    public void keyRepeated(int keyCode) {
        if (keyCode == -3) {
            keyDelta = -4;
        }
        if (keyCode == -4) {
            // Holding this key doubles the rightward scroll to 8 per frame.
            keyDelta = 8;
        }
    }

    public void keyReleased(int keyCode) {
        // Releasing any key, not only the scroll keys, restores the idle leftward speed.
        keyDelta = KEY_DELTA_IDLE;
    }

    // ==========================================
    // LIFECYCLE
    // ==========================================

    /**
     * Called when screen was hidden from view.
     */
    protected void hideNotify() {
        // On an active screen, hiding marks the canvas paused so paint will not restart the timer.
        // It stops whichever player belongs to the current screen, ignoring failures, and cancels
        // the timer.
        if (state >= STATE_INTRO) {
            isPaused = true;
            if (state == STATE_INTRO) {
                try {
                    midlet.player.stop();
                } catch (Exception e) {}
            } else if (state == STATE_AARTI) {
                try {
                    player.stop();
                } catch (Exception e) {}
            }
            stopTask();
        } else {
            stopTask();
        }
    }

    /**
     * Called when screen was shown again.
     */
    protected void showNotify() {
        // Only the intro resumes by itself when shown again. The aarti screen stays paused until
        // the resume soft key is pressed.
        if (state == STATE_INTRO) {
            isPaused = false;
            if (loop_timer == null) scheduleTasks();
            if (soundOn == 1) {
                try {
                    midlet.player.prefetch();
                    midlet.player.start();
                } catch (Exception ex) {
                    System.out.println("start  shownotify");
                }
            }
        }
    }
}
