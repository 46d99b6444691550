/*
 * Tests that launch the MIDlet through MicroEmulator's headless launcher, feed key codes through
 * its DisplayAccess, and check fields of the MIDlet, its canvas and the states of their two
 * Players. start stores the launched MIDlet and its canvas, and press, sync and show all read
 * them, so each test calls start before anything else. sync queues a callSerially task and waits
 * for it, so key handling and screen changes finish before any assertion. until advances frames by
 * calling refresh on the test thread until a condition holds. stop shuts the MIDlet down after
 * each test unless the test already ended it.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Each job of the Ganesh Aarti MIDlet, started as MicroEmulator starts it, driven through its keys and frames. */
public class GaneshAartiTest {
    /**
     * Key codes passed to keyPressed; the tests expect the canvas to treat these values as the
     * soft keys, fire and arrows they are named after.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    MyMidlet midlet;
    GaneshCanvas game;

    void start() {
        // The system class loader loads MyMidlet from the test's own class path, so the cast below
        // and the field reads in every test see the same class.
        Headless.main(new String[]{"--usesystemclassloader", "MyMidlet"});
        midlet = (MyMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.game;
        // Work handled in the first round can queue more events, and the second round waits for
        // those too.
        sync();
        sync();
    }

    @After
    public void stop() {
        // midlet is null when start never set it; the identity check skips a MIDlet that a test
        // has already ended, since another MIDlet is then current.
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) midlet.shutdown();
    }

    /** Presses keys as the phone's keypad does: on the host's event thread, in order. */
    void press(int... keys) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // All keys are queued first, and one sync then waits until every one has been handled.
        for (int key : keys) access.keyPressed(key);
        sync();
    }

    /** Waits until the host's event thread has handled what came before, or the MIDlet has ended. */
    void sync() {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the task after events already queued, so the countdown shows that they
        // have been handled.
        midlet.display.callSerially(done::countDown);
        // Up to 500 waits of 10 ms, about five seconds; the loop stops early once the MIDlet has
        // ended, since its queued task may then never run.
        for (int i = 0; i < 500 && done.getCount() > 0 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            try {
                done.await(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Passes if the task ran or the MIDlet ended; a host thread that is still busy after the
        // last wait fails the test.
        assertTrue(done.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /** Makes the screen current as the phone does: the old one is hidden, the new one shown. */
    void show(Displayable screen) {
        midlet.display.setCurrent(screen);
        sync();
        sync();
    }

    /** Lets the canvas draw frames until the condition holds. */
    void until(BooleanSupplier condition) {
        // At most 3000 frames, run on the test thread alongside the canvas's own timer; a
        // condition still false after that fails the assertion.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) game.refresh();
        assertTrue(condition.getAsBoolean());
    }

    void toAarti() {
        until(() -> game.state == 1);
    }

    /** The colour the phone's screen shows at x, y. */
    static int screen(int x, int y) {
        J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // The mask drops alpha so colours compare as 0xRRGGBB, e.g. an opaque white 0xffffffff
        // gives 0xffffff.
        return ((BufferedImage) image.getImage()).getRGB(x, y) & 0xffffff;
    }

    @Test
    public void launchShowsLoadingScreenThenGame() throws Exception {
        // start runs on its own thread so this thread can see the loading screen while the launch
        // is still under way.
        Thread host = new Thread(this::start);
        host.start();
        // The private static map of MIDlet contexts is read by reflection, because midlet is only
        // set once start has finished.
        Field contexts = MIDletBridge.class.getDeclaredField("midletContexts");
        contexts.setAccessible(true);
        Object shownLoading = null;
        // Polls until a MyMidlet showing a LoadingCanvas is seen, or until the launch thread ends
        // without one.
        while (host.isAlive() && shownLoading == null) {
            try {
                // The keys are copied before the scan; an exception thrown while the host is still
                // setting things up is caught and the scan is retried.
                for (Object m : ((Map<?, ?>) contexts.get(null)).keySet().toArray()) {
                    if (m instanceof MyMidlet && Display.getDisplay((MyMidlet) m).getCurrent() instanceof LoadingCanvas)
                        shownLoading = m;
                }
            } catch (RuntimeException racingTheHost) {
            }
        }
        // Waits up to 20 seconds for start to finish, so midlet and game are set before the
        // checks.
        host.join(20000);
        // The MIDlet seen showing the loading screen must be the one this launch produced.
        assertSame("the loading screen is shown while the images load", midlet, shownLoading);
        assertSame(game, midlet.display.getCurrent());
        assertNull("startApp stops the loading timer", midlet.timer);
        assertEquals(Player.STARTED, midlet.player.getState());
        until(() -> game.state == 0);
    }

    @Test
    public void introEndsOnAartiScreenWithAartiMusic() {
        start();
        until(() -> game.stateFlag == 1);
        assertEquals(120, game.lineAnimCounter);
        until(() -> game.stateFlag == 2);
        assertEquals(Player.STARTED, midlet.player.getState());
        toAarti();
        assertEquals("icons slid in", 0, game.sweepCoords[8]);
        assertEquals(Player.PREFETCHED, midlet.player.getState());
        assertEquals(Player.STARTED, game.player.getState());
        // One more frame after the slide, then pixels are sampled at two icon places.
        game.refresh();
        assertEquals("first icon at its place", 0xffffff, screen(10, 56));
        assertEquals("sixth icon at its place", 0x00a0ff, screen(155, 133));
    }

    @Test
    public void eachPujaItemRunsToItsEnd() {
        start();
        toAarti();
        press(FIRE);
        assertTrue(game.tilakStarted);
        until(() -> !game.startUtilities);
        assertEquals(70, game.spriteValues[0]);
        // Each DOWN, FIRE selects and starts the next icon, so the items run in icon order 1 to 5.
        press(DOWN, FIRE);
        assertTrue(game.matchVisible);
        until(() -> !game.startUtilities);
        assertTrue("both agarbattis lit", game.firstStickLit && game.secondStickLit);
        assertFalse(game.matchVisible);
        press(DOWN, FIRE);
        until(() -> !game.startUtilities);
        assertEquals("garland hangs", 90, game.spriteValues[1]);
        assertTrue("flowers scattered", game.spriteValues[4] >= 176);
        press(DOWN, FIRE);
        assertTrue(game.showBell);
        until(() -> !game.startUtilities);
        assertFalse("bell rang and is back", game.showBell);
        press(DOWN, FIRE);
        until(() -> !game.startUtilities);
        assertTrue("ladoo offered", game.spriteValues[5] <= 42);
        press(DOWN, FIRE);
        // The stand is checked while the arti is under way, before the item ends.
        until(() -> game.cycleStatus == 1);
        assertTrue("arti stand lit", game.standLit);
        until(() -> !game.startUtilities);
        assertFalse(game.showArti);
        assertEquals("three circles done, stand back in place", 135, game.standX);
    }

    /** How far one frame moves the first aarti line, drawn on the host's event thread between the timer's frames. */
    int scrollStep() {
        // A one-element array carries the result out of the lambda; it is read only after sync has
        // shown that the task ran.
        final int[] step = new int[1];
        midlet.display.callSerially(() -> {
            int before = game.stickOffsets[0];
            game.refresh();
            step[0] = game.stickOffsets[0] - before;
        });
        sync();
        return step[0];
    }

    @Test
    public void aartiTextScrollsFasterOrBackWithArrowKeys() {
        start();
        toAarti();
        // Default step is -2; LEFT doubles it to -4, RIGHT turns it to +4 while held, and
        // releasing RIGHT brings back -2.
        assertEquals(-2, scrollStep());
        press(LEFT);
        assertEquals(-4, scrollStep());
        press(RIGHT);
        assertEquals(4, scrollStep());
        // press only sends presses, so the release goes straight to DisplayAccess.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(RIGHT);
        sync();
        assertEquals(-2, scrollStep());
        until(() -> game.stageNum == 2);
        assertEquals("first lines scrolled through and reset", 170, game.stickOffsets[0]);
    }

    @Test
    public void optionsSoundStopsAndStartsAartiMusic() {
        start();
        toAarti();
        // SOFT_LEFT opens the options panel, and FIRE on its first entry toggles the sound.
        press(SOFT_LEFT);
        assertTrue(game.isOptionsOpen);
        press(FIRE);
        assertFalse(game.isOptionsOpen);
        assertEquals(0, game.soundOn);
        assertEquals(Player.PREFETCHED, game.player.getState());
        press(SOFT_LEFT, FIRE);
        assertEquals(1, game.soundOn);
        assertEquals(Player.STARTED, game.player.getState());
    }

    @Test
    public void pauseStopsTimerAndMusicResumeRestartsThem() {
        start();
        toAarti();
        // The second options entry pauses; SOFT_LEFT on the pause screen resumes.
        press(SOFT_LEFT, DOWN, FIRE);
        assertTrue(game.isPaused);
        assertNull(game.loop_timer);
        assertEquals(Player.PREFETCHED, game.player.getState());
        game.refresh();
        // Pixel taken after a frame is drawn while paused.
        assertEquals("pause screen shown", 0x28285a, screen(88, 100));
        press(SOFT_LEFT);
        assertFalse(game.isPaused);
        assertNotNull(game.loop_timer);
        assertEquals(Player.STARTED, game.player.getState());
        // Paused again, then SOFT_RIGHT on the pause screen ends the MIDlet.
        press(SOFT_LEFT, DOWN, FIRE, SOFT_RIGHT);
        assertEnded();
    }

    @Test
    public void autoPerformsEveryItemThenSamapan() {
        start();
        toAarti();
        // SOFT_RIGHT opens the menu, and FIRE on its first entry starts Auto.
        press(SOFT_RIGHT);
        assertTrue(game.isMenuOpen);
        press(FIRE);
        assertTrue(game.nextItem);
        // Waiting for icon 3 and then icon 5 checks that Auto walks the items in order.
        until(() -> game.selectedIcon == 3);
        until(() -> game.selectedIcon == 5);
        until(() -> game.showSamapanMsg);
        assertFalse(game.nextItem);
        assertTrue(game.tilakStarted && game.matchstickStarted && game.showGarland && game.ladooStarted);
        until(() -> !game.showSamapanMsg);
        press(SOFT_RIGHT, FIRE);
        until(() -> game.selectedIcon == 3);
        assertEquals("a second Auto rings the bell, then does the arti", 6, game.autoStep);
        until(() -> game.showSamapanMsg);
        assertFalse("items unlocked again", game.nextItem || game.startUtilities);
    }

    @Test
    public void restartResetsEveryItemAndReplaysIntro() {
        start();
        toAarti();
        press(FIRE);
        until(() -> !game.startUtilities);
        // UP twice from icon 0 wraps to icon 4, the ladoo, so two items are done before the
        // restart from the menu's second entry.
        press(UP, UP, FIRE);
        until(() -> !game.startUtilities);
        press(SOFT_RIGHT, DOWN, FIRE);
        assertEquals(0, game.state);
        assertEquals(0, game.stateFlag);
        assertFalse(game.tilakStarted || game.ladooStarted || game.matchstickStarted || game.showGarland || game.showArti);
        assertEquals(0, game.selectedIcon);
        // Back to 75 after the tilak run left it at 70.
        assertEquals(75, game.spriteValues[0]);
        assertEquals(Player.STARTED, midlet.player.getState());
        // After a restart the intro music plays again and the aarti player stays off until the
        // aarti screen returns.
        assertNotEquals(Player.STARTED, game.player.getState());
        toAarti();
        assertEquals(Player.STARTED, game.player.getState());
    }

    @Test
    public void menuExitEndsTheMidlet() {
        start();
        toAarti();
        // The menu's third entry exits.
        press(SOFT_RIGHT, DOWN, DOWN, FIRE);
        assertEnded();
    }

    /**
     * Checks that an ended MIDlet leaves no frame timer, no current MIDlet of its own and neither
     * player started.
     */
    void assertEnded() {
        assertNull("frame timer stopped", game.loop_timer);
        assertNotSame("MIDlet destroyed, launcher back", midlet, MIDletBridge.getCurrentMIDlet());
        assertNotEquals(Player.STARTED, game.player.getState());
        assertNotEquals(Player.STARTED, midlet.player.getState());
    }

    @Test
    public void hidingPausesIntroResumesAartiWaitsForResume() {
        start();
        until(() -> game.state == 0);
        // Making a Form current hides the canvas, as an incoming call would.
        show(new Form("call"));
        assertTrue(game.isPaused);
        assertNull(game.loop_timer);
        assertEquals(Player.PREFETCHED, midlet.player.getState());
        // During the intro, showing the canvas again resumes on its own.
        show(game);
        assertFalse(game.isPaused);
        assertNotNull(game.loop_timer);
        assertEquals(Player.STARTED, midlet.player.getState());
        toAarti();
        show(new Form("call"));
        assertEquals(Player.PREFETCHED, game.player.getState());
        // On the aarti screen the canvas stays paused until SOFT_LEFT is pressed.
        show(game);
        assertTrue("stays paused until Resume", game.isPaused);
        assertNull(game.loop_timer);
        press(SOFT_LEFT);
        assertFalse(game.isPaused);
        assertEquals(Player.STARTED, game.player.getState());
    }

    // ===== rules the jobs rest on =====

    @Test
    public void itemKeysWaitWhileAnItemRuns() {
        start();
        toAarti();
        // DOWN three times then FIRE starts the bell, icon 3.
        press(DOWN, DOWN, DOWN, FIRE);
        assertTrue(game.showBell);
        // Keys pressed while the bell runs neither move the selection nor start the ladoo.
        press(DOWN, FIRE);
        assertEquals("selection locked", 3, game.selectedIcon);
        assertFalse(game.ladooStarted);
        until(() -> !game.startUtilities);
        press(DOWN, FIRE);
        assertEquals(4, game.selectedIcon);
        assertTrue(game.ladooStarted);
    }

    @Test
    public void selectionAndPanelIndexesWrapAtBothEnds() {
        start();
        toAarti();
        press(UP);
        assertEquals(5, game.selectedIcon);
        press(DOWN);
        assertEquals(0, game.selectedIcon);
        // UP from index 0 gives 1 and DOWN from 1 gives 0 in the options panel.
        press(SOFT_LEFT, UP);
        assertEquals(1, game.aartiMenuIndex);
        press(DOWN);
        assertEquals(0, game.aartiMenuIndex);
        press(SOFT_RIGHT, UP);
        assertEquals(4, game.aartiMenuIndex);
        press(DOWN);
        assertEquals(2, game.aartiMenuIndex);
    }

    @Test
    public void autoStartsFromFirstItemNotYetDone() {
        start();
        toAarti();
        press(FIRE);
        until(() -> !game.startUtilities);
        // With the tilak already done, Auto begins at the first item not yet done.
        press(SOFT_RIGHT, FIRE);
        until(() -> game.startUtilities);
        assertEquals("matchstick comes first, tilak is not redone", 1, game.selectedIcon);
        assertTrue(game.matchstickStarted);
    }
}
