import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Links MIDP canvas events to the game's fields. It draws the last image passed to setFrame and
 * rebuilds the game's d/c image and graphics on resize. Keypad and pointer events are mapped to
 * flags and coordinates on the game.
 */
final class TailgunnerCanvas extends Canvas {
    Image frame;
    Tailgunner game;

    public TailgunnerCanvas(Tailgunner tailgunner) {
        game = tailgunner;
        frame = null;
    }

    public final void paint(Graphics g) {
        // Nothing is drawn until setFrame has supplied an image.
        if(frame != null)
            g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void sizeChanged(int width, int height) {
        // setCursor uses the stored h and i to find the screen centre.
        game.h = width;
        game.i = height;
        game.d = null;
        game.c = null;
        game.d = Image.createImage(width, height);
        game.c = game.d.getGraphics();
    }

    public final void setFrame(Image image) {
        frame = image;
        repaint();
    }

    public final void keyPressed(int keyCode) {
        // The flag is set before the '*' and '#' handling, so those keys still reach setKey.
        setKey(keyCode, true);
        // '*' and '#' lower or raise frameskip P, kept within 1..9.
        if (keyCode == KEY_STAR) {
            game.P--;
            if (game.P < 1) {
                game.P = 1;
            }
            System.out.println(new StringBuffer().append("Frameskip: ").append(game.P).toString());
        }
        if (keyCode == KEY_POUND) {
            game.P++;
            if (game.P > 9) {
                game.P = 9;
            }
            System.out.println(new StringBuffer().append("Frameskip: ").append(game.P).toString());
        }
    }

    public final void keyReleased(int keyCode) {
        setKey(keyCode, false);
    }

    private void setKey(int keyCode, boolean pressed) {
        if (keyCode == KEY_NUM4) {
            game.v = pressed;
        }
        if (keyCode == KEY_NUM6) {
            game.w = pressed;
        }
        if (keyCode == KEY_NUM2) {
            game.x = pressed;
        }
        if (keyCode == KEY_NUM8) {
            game.y = pressed;
        }
        if (keyCode == KEY_NUM5) {
            game.z = pressed;
        }
        if (keyCode == KEY_NUM0) {
            game.A = pressed;
        }
        if (keyCode == KEY_NUM1) {
            game.D = pressed;
        }
        if (keyCode == KEY_NUM3) {
            game.B = pressed;
            // C holds the previous B, so F is cleared only on the change from released to pressed,
            // not while the key is held.
            if (game.B && !game.C) {
                game.F = false;
            }
            game.C = game.B;
        }
        // Pressing 7 or 9 toggles R or K. Any event from another key, including a release, clears
        // them, while releasing 7 or 9 leaves them as they are.
        if (keyCode == KEY_NUM7) {
            if (pressed) {
                game.R = !game.R;
            }
        } else {
            game.R = false;
        }
        if (keyCode == KEY_NUM9) {
            if (pressed) {
                game.K = !game.K;
            }
        } else {
            game.K = false;
        }
    }

    public final void pointerDragged(int x, int y) {
        setCursor(x, y);
    }

    public final void pointerPressed(int x, int y) {
        setCursor(x, y);
        game.I = true;
    }

    public final void pointerReleased(int x, int y) {
        game.I = false;
    }

    private void setCursor(int x, int y) {
        // Maps x to about -420..420 around the centre and y to about -300..300 with up positive,
        // masked to 12 bits so negative values wrap. With width 240 and x 0: -120*420/120 = -420,
        // which becomes 3676.
        game.G = (x - (game.h >> 1)) * 420 / (game.h >> 1) & 0xfff;
        game.H = ((game.i >> 1) - y) * 300 / (game.i >> 1) & 0xfff;
        System.out.println(new StringBuffer().append("Cursor: ").append(game.G).append(":").append(game.H).toString());
    }
}
