/*
 * Runs a shooting game as a MIDP MIDlet. startApp builds the canvas once and starts a thread whose
 * loop calls step and then FrameThrottle.throttle until FrameThrottle.running is cleared. Each
 * step advances the game through update unless R is set. On enough steps, step also redraws into d
 * through c and hands d to the canvas. update reads the boolean input flags, spends credits, moves
 * the crosshair, drains shields and brings three ships nearer, and draw maps field coordinates
 * onto an h by i screen.
 */
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet and the game. The field runs from -420 to 420 rightwards and from -300 to 300
 * upwards, with 0,0 at the screen's centre; G and H hold the crosshair as 12-bit values.
 */
public final class Tailgunner extends MIDlet implements Runnable {
    int h, i;
    Image d;
    Graphics c;
    int P = 1;
    boolean v, w, x, y, z, A, D, B, C, F, R, K, I;
    int G, H;
    // a credits, e score, f shield energy, g ships past, o passes since the last frame
    int a, e, f, g, o;
    // b a game is going, E shields are up
    boolean b, E;
    // each ship's x, y and distance
    int[] j = new int[3], k = new int[3], l = new int[3];
    TailgunnerCanvas canvas;
    Random n = new Random();

    public final void startApp() {
        // The null check keeps a later startApp call, such as one after a pause, from building
        // another canvas and starting a second thread.
        if (canvas == null) {
            canvas = new TailgunnerCanvas(this);
            canvas.sizeChanged(canvas.getWidth(), canvas.getHeight());
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(this).start();
        }
    }

    public final void pauseApp() {
        R = true;
    }

    public final void destroyApp(boolean flag) {
        FrameThrottle.running = false;
    }

    public final void run() {
        FrameThrottle.init(25, Thread.currentThread());
        while (FrameThrottle.running) {
            step();
            FrameThrottle.throttle();
        }
    }

    final void step() {
        // While R is set the game stands still, but frames are still drawn, which is how the
        // PAUSED text reaches the screen.
        if (!R) {
            update();
        }
        // o counts steps since the last frame: with P at 1 and level at 0 every step draws, and
        // with P at 3 every third step draws, while update still runs on each step.
        if (++o >= P + FrameThrottle.level) {
            o = 0;
            draw();
            canvas.setFrame(d);
        }
    }

    private void launch(int s) {
        j[s] = n.nextInt(841) - 420;
        k[s] = n.nextInt(601) - 300;
        // A ship launches at x -420 to 420, y -300 to 300 and distance 80 to 119.
        l[s] = 80 + n.nextInt(40);
    }

    final void update() {
        if (D) {
            a++;
            D = false;
        }
        // F is set together with b and is itself a start condition, so no further start happens
        // here while F stays true.
        if (B && !F && a > 0 && !b) {
            a--;
            b = F = true;
            e = g = 0;
            f = 100;
            for (int s = 0; s < 3; s++) {
                launch(s);
            }
        }
        // Shifting left then arithmetically right by 20 sign-extends the 12-bit crosshair values,
        // so a stored 0xfce comes back as -50.
        int p = G << 20 >> 20, q = H << 20 >> 20;
        p = Math.max(-420, Math.min(420, p + (w ? 12 : 0) - (v ? 12 : 0)));
        q = Math.max(-300, Math.min(300, q + (x ? 12 : 0) - (y ? 12 : 0)));
        G = p & 0xfff;
        H = q & 0xfff;
        E = b && A && f > 0;
        if (E) {
            f--;
        }
        for (int s = 0; b && s < 3; s++) {
            // r is the half-size of the ship's square and grows as the ship nears: distance 50
            // gives 60 and distance 1 gives 109. Above distance 110, r is negative, so no hit can
            // register.
            int r = 110 - l[s];
            if ((z || I) && Math.abs(p - j[s]) <= r && Math.abs(q - k[s]) <= r) {
                e += 10;
                launch(s);
            } else if (--l[s] <= 0) {
                if (!E && ++g >= 10) {
                    b = false;
                }
                launch(s);
            }
        }
    }

    final void draw() {
        // x maps to u + x*u/420 and y to t - y*t/300, so on a 240 by 320 screen the field corner
        // 420,300 lands at 240,0.
        int u = h >> 1, t = i >> 1;
        c.setColor(new Rgb(0, 0, 0).rgb);
        c.fillRect(0, 0, h, i);
        c.setColor(new Rgb(0, 255, 0).rgb);
        for (int s = 0; b && s < 3; s++) {
            int r = 110 - l[s];
            c.drawRect(u + (j[s] - r) * u / 420, t - (k[s] + r) * t / 300, r * u / 210, r * t / 150);
        }
        int p = u + (G << 20 >> 20) * u / 420, q = t - (H << 20 >> 20) * t / 300;
        c.setColor(new Rgb(255, 255, 0).rgb);
        c.drawLine(p - 6, q, p + 6, q);
        c.drawLine(p, q - 6, p, q + 6);
        if (b && (z || I)) {
            c.setColor(new Rgb(255, 0, 0).rgb);
            c.drawLine(0, i - 1, p, q);
            c.drawLine(h - 1, i - 1, p, q);
        }
        if (E) {
            c.setColor(new Rgb(0, 128, 255).rgb);
            c.drawRect(0, 0, h - 1, i - 1);
        }
        StringBuffer s = new StringBuffer();
        if (b) {
            s.append("SCORE ").append(e).append(" SHIELD ").append(f).append(" PASSED ").append(g);
        } else {
            s.append("CREDITS ").append(a);
        }
        c.setColor(new Rgb(255, 255, 255).rgb);
        c.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        c.drawString(s.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
        s = new StringBuffer();
        if (R) {
            s.append("PAUSED ");
        }
        if (K) {
            s.append(FrameThrottle.rate).append(" FPS");
        }
        c.drawString(s.toString(), 0, c.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
    }
}
