/*
 * Tests the game inside a headless MicroEmulator. Class set-up launches the MIDlet, waits for its
 * first frame, then stops and joins the game thread, so every test shares one static game and
 * canvas with no loop running beside it. Tests drive input through the canvas's key and pointer
 * handlers, stage cases by setting fields such as b, g, f, j, k and l directly, and call update,
 * step or draw themselves.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import org.junit.BeforeClass;
import org.junit.Test;

public class TailgunnerTest {
    static Tailgunner game;
    static TailgunnerCanvas canvas;

    // Starts the game as the phone does, lets it hand a frame to the canvas, then stops its loop.
    @BeforeClass
    public static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Tailgunner"});
        // Polls every 50 ms, up to 100 times or about five seconds, until the game and canvas
        // exist and a frame has been handed over.
        for (int t = 0; t < 100 && (canvas == null || canvas.frame == null); t++) {
            Thread.sleep(50);
            game = (Tailgunner) org.microemu.MIDletBridge.getCurrentMIDlet();
            canvas = (TailgunnerCanvas) Display.getDisplay(game).getCurrent();
        }
        FrameThrottle.running = false;
        FrameThrottle.worker.join();
    }

    static void press(int key) {
        // The key is down for exactly one update, so a movement key shifts the crosshair by one
        // step of 12.
        canvas.keyPressed(key);
        game.update();
        canvas.keyReleased(key);
    }

    // A game going, with ship 0 about to arrive and the others far from the crosshair.
    static void play() {
        game.b = true;
        game.g = 0;
        game.f = 100;
        for (int s = 0; s < 3; s++) {
            // At distance 50 these ships have a half-size of 60. At 280,280 they sit far from
            // every crosshair position the tests use, so they are neither hit nor arrive within
            // one update.
            game.j[s] = game.k[s] = 280;
            game.l[s] = 50;
        }
        game.l[0] = 1;
    }

    // Whether the second text line shows anything; the game is ended so that no ship covers it.
    static boolean secondLine() {
        game.b = false;
        game.draw();
        int[] p = new int[game.h * 8];
        // Reads an 8-row band starting 2 pixels below the first text line and reports any pixel
        // whose colour bits, with alpha masked off, are not black.
        game.d.getRGB(p, 0, game.h, 0, game.c.getFont().getHeight() + 2, game.h, 8);
        for (int s = 0; s < p.length; s++) {
            if ((p[s] & 0xffffff) != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawnFrameReachesCanvas() {
        assertSame(game.d, canvas.frame);
    }

    @Test
    public void frameskipStaysWithinOneToNine() {
        game.P = 1;
        canvas.keyPressed(Canvas.KEY_STAR);
        assertEquals(1, game.P);
        for (int s = 0; s < 10; s++) {
            canvas.keyPressed(Canvas.KEY_POUND);
        }
        assertEquals(9, game.P);
        game.P = 1;
    }

    @Test
    public void coinThenStartBeginsGame() {
        game.b = false;
        game.a = 0;
        press(Canvas.KEY_NUM3);
        assertFalse(game.b);
        press(Canvas.KEY_NUM1);
        // Key 3 does nothing without a credit. After key 1 adds a credit, key 3 starts the game
        // and spends that credit.
        press(Canvas.KEY_NUM3);
        assertTrue(game.b);
        assertEquals(0, game.a);
    }

    @Test
    public void keysAndTouchAim() {
        canvas.pointerPressed(0, 0);
        canvas.pointerReleased(0, 0);
        press(Canvas.KEY_NUM4);
        assertEquals(-420, game.G << 20 >> 20);
        assertEquals(300, game.H << 20 >> 20);
        press(Canvas.KEY_NUM6);
        press(Canvas.KEY_NUM8);
        // From the corner -420,300, one step right and one step down give -408 and 288.
        assertEquals(-408, game.G << 20 >> 20);
        assertEquals(288, game.H << 20 >> 20);
    }

    @Test
    public void fireDestroysShipUnderCrosshair() {
        play();
        game.e = 0;
        game.G = 100;
        // The crosshair is stored in 12-bit form, which update sign-extends back to -50.
        game.H = -50 & 0xfff;
        game.j[1] = 120;
        game.k[1] = -70;
        // Ship 1 sits 20 away on each axis, within its half-size of 60, so one update with fire
        // scores 10 and relaunches it at distance 80 or more.
        press(Canvas.KEY_NUM5);
        assertEquals(10, game.e);
        assertTrue(game.l[1] >= 80);
    }

    @Test
    public void shieldsStopArrivingShipCounting() {
        play();
        press(Canvas.KEY_NUM0);
        assertEquals(0, game.g);
        assertEquals(99, game.f);
        game.l[0] = 1;
        game.update();
        assertEquals(1, game.g);
    }

    @Test
    public void tenthShipPastEndsGame() {
        play();
        game.g = 9;
        // Ship 0 arrives and lifts g to 10, which ends the game.
        game.update();
        assertFalse(game.b);
    }

    @Test
    public void sevenPausesAndAnotherKeyResumes() {
        play();
        canvas.keyPressed(Canvas.KEY_NUM7);
        game.step();
        assertEquals(1, game.l[0]);
        assertTrue(secondLine());
        // secondLine ended the game, so b is set again to let ship 0 arrive and be relaunched once
        // the game resumes.
        game.b = true;
        canvas.keyPressed(Canvas.KEY_NUM2);
        game.step();
        canvas.keyReleased(Canvas.KEY_NUM2);
        assertTrue(game.l[0] >= 80);
    }

    @Test
    public void nineShowsRate() {
        canvas.keyPressed(Canvas.KEY_NUM9);
        assertTrue(secondLine());
        canvas.keyPressed(Canvas.KEY_NUM9);
        assertFalse(secondLine());
    }

    // A rate outside ten percent of the target moves step or delay.
    @Test
    public void throttleAdjustsOutsideTenPercent() {
        FrameThrottle.init(25, Thread.currentThread());
        // Counting 40 frames against a start moved back by 40000 is far below the target of 25 and
        // is expected to raise step. Counting 40 frames against 400 is far above it and is
        // expected to lengthen delay.
        FrameThrottle.frame = 40;
        FrameThrottle.last -= 40000;
        FrameThrottle.throttle();
        assertEquals(2, FrameThrottle.step);
        FrameThrottle.init(25, Thread.currentThread());
        FrameThrottle.frame = 40;
        FrameThrottle.last -= 400;
        FrameThrottle.throttle();
        assertTrue(FrameThrottle.delay > 5);
        FrameThrottle.running = false;
    }
}
