import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The loader, then the fight's canvas: its thread loads the sound, the fighter images and the
 * fighters, shows the session screen, and then runs the fight while this canvas is shown.
 */
public final class GameScreen extends Canvas implements Runnable {

    public Thread thread;
    private final MainMidlet midlet;

    public GameScreen(MainMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public void run() {
        try {
            Game.sound = new SoundManager();
            Game.imageData = readResource("/fighters");
            // the pack holds 35 images, each a 4-byte length and then the PNG
            Game.imageTable = new int[70];
            for (int n = 0, pos = 0; n < 35; n++) {
                Game.imageTable[n * 2] = pos;
                // Entry 2n is the offset of the length prefix and 2n + 1 the big-endian length;
                // the PNG starts 4 bytes after that offset.
                Game.imageTable[n * 2 + 1] = (Game.imageData[pos] & 255) << 24 | (Game.imageData[pos + 1] & 255) << 16
                        | (Game.imageData[pos + 2] & 255) << 8 | Game.imageData[pos + 3] & 255;
                // The next image follows on: a first image at 0 with length 1000 puts the second
                // at 1004.
                pos += 4 + Game.imageTable[n * 2 + 1];
            }
            Game.player = new Fighter(20, Game.topY, 176, 220, 0, true, 0, 1);
            Game.enemy = new Fighter(86, Game.topY, 176, 220, 1, false, 1, 2);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        midlet.session = new SessionScreen(midlet);
        showSession();
        while (true) {
            // Ticks only while the fight is shown, so the fight stands still behind the session
            // screen or a form.
            if (isShown()) {
                if (Game.update()) {
                    repaint();
                    serviceRepaints();
                } else {
                    showSession();
                }
            }
            try {
                // At most about 14 ticks a second.
                Thread.sleep(70);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void showSession() {
        Game.sound.play(0, 5, 1);
        midlet.display.setCurrent(midlet.session);
    }

    private byte[] readResource(String name) throws IOException {
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        return readAll(in);
    }

    // reads the stream to its end and closes it
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops at the first read that gives no bytes, which is -1 at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    protected void paint(Graphics g) {
        // until a fight's images are loaded, this is the loader
        if (Game.player == null || Game.player.frames == null) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            g.drawString("Loading...", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            Game.draw(g);
        }
    }

    protected void keyPressed(int keyCode) {
        Game.keyPressed(getGameAction(keyCode));
    }
}
