/*
 * Draws a five-row menu and the last server reply, and turns keys into moves and choices. Fight
 * resets Game and shows the loader canvas, Login and Invite open forms whose commands go to the
 * midlet, Sound flips the shared SoundManager, and Exit ends the midlet. Requests are built by
 * performAction, which beginAction runs on the timer thread so the HTTP wait stays off the UI
 * thread. The result lands in reply and triggers a repaint, and account.login is the name sent
 * with each request.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The menu shown after loading and after each fight and form: fight, log in, invite a player,
 * sound on or off, and exit. It talks to the session server at the Session-URL attribute.
 */
public final class SessionScreen extends Canvas {

    /**
     * Row order matters: choose and paint treat index 0 as the fight row with the fighter picker
     * and index 3 as the sound row.
     */
    private static final String[] ITEMS = {"Fight", "Login", "Invite", "Sound", "Exit"};
    public Account account = new Account();
    /**
     * One Timer thread runs the scheduled actions one at a time, in the order they were begun.
     */
    public Timer timer = new Timer();
    private final MainMidlet midlet;
    private final Form loginForm;
    private final Form inviteForm;
    int selected;
    // the player's fighter, 1..5
    private int character = 1;
    String reply = "";

    public SessionScreen(MainMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        midlet.loginField = new TextField("Name", "", 32, TextField.ANY);
        midlet.inviteField = new TextField("Player", "", 32, TextField.ANY);
        midlet.messageField = new TextField("Message", "", 100, TextField.ANY);
        loginForm = createForm("Login", midlet.loginCommand);
        loginForm.append(midlet.loginField);
        inviteForm = createForm("Invite", midlet.inviteCommand);
        inviteForm.append(midlet.inviteField);
        inviteForm.append(midlet.messageField);
    }

    private Form createForm(String title, Command command) {
        Form form = new Form(title);
        form.addCommand(command);
        form.addCommand(midlet.cancelCommand);
        form.setCommandListener(midlet);
        return form;
    }

    /**
     * Runs performAction(action) on the timer, off the UI thread.
     */
    public void beginAction(final int action) {
        timer.schedule(new TimerTask() {
            public void run() {
                performAction(action);
            }
        }, 0);
    }

    /**
     * 93 logs account.login in; 94 sends the invitation that MainMidlet holds. The server's reply
     * is shown.
     */
    public void performAction(int action) {
        String query;
        if (action == 93) {
            query = "login?name=" + encode(account.login);
        } else if (action == 94) {
            // Every value is percent-encoded, so the message fight me & win is sent as
            // fight%20me%20%26%20win.
            query = "invite?from=" + encode(account.login) + "&to=" + encode(midlet.inviteeName) + "&text=" + encode(midlet.inviteMessage);
        } else {
            return;
        }
        try {
            // The query is appended directly to Session-URL, so that value must end in '/', after
            // which login?name=bob follows.
            reply = get(midlet.getAppProperty("Session-URL") + query);
        } catch (IOException e) {
            reply = "No connection: " + e.getMessage();
        }
        repaint();
    }

    private static String get(String url) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            // readAll closes the input stream, and finally closes the connection even when reading
            // fails.
            return new String(GameScreen.readAll(connection.openInputStream()), "UTF-8");
        } finally {
            connection.close();
        }
    }

    // percent-encodes the UTF-8 bytes of the text for a query parameter
    private static String encode(String text) {
        StringBuffer encoded = new StringBuffer();
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (IOException e) {
            // UnsupportedEncodingException is an IOException, so without UTF-8 the platform's
            // default encoding is used.
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 255;
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-' || c == '_' || c == '.' || c == '~') {
                encoded.append((char) c);
            } else {
                // OR-ing 256 forces three hex digits, so dropping the first leaves exactly two:
                // byte 0x05 gives 105, then %05, and '&' (0x26) gives %26.
                encoded.append('%').append(Integer.toHexString(c | 256).substring(1).toUpperCase());
            }
        }
        return encoded.toString();
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < ITEMS.length; i++) {
            String text = ITEMS[i];
            if (i == 0) {
                text += "  < fighter " + character + " >";
            } else if (i == 3) {
                text += Game.sound.enabled ? ": on" : ": off";
            }
            g.setColor(i == selected ? 0xffff00 : 0xffffff);
            g.drawString(text, 10, 10 + i * 18, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0x80ff80);
        g.drawString("Player: " + account.login, 10, 110, Graphics.TOP | Graphics.LEFT);
        int y = 130;
        // Each reply line is drawn 16 pixels lower than the last, starting at y 130: a\nb puts a
        // at 130 and b at 146. A trailing '\n' adds no empty line.
        for (int start = 0, end; start < reply.length(); start = end + 1, y += 16) {
            end = reply.indexOf('\n', start);
            if (end < 0) {
                end = reply.length();
            }
            g.drawString(reply.substring(start, end), 10, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void keyPressed(int keyCode) {
        int key = getGameAction(keyCode);
        if (key == UP) {
            // Adding the length before subtracting keeps the index non-negative, so UP on row 0
            // goes to row 4.
            selected = (selected + ITEMS.length - 1) % ITEMS.length;
        } else if (key == DOWN) {
            selected = (selected + 1) % ITEMS.length;
        } else if (key == RIGHT && selected == 0) {
            character = character % 5 + 1;
        } else if (key == LEFT && selected == 0) {
            // The inverse of the RIGHT step, with wrap-around: 2 gives 1 and 1 gives 5.
            character = (character + 3) % 5 + 1;
        } else if (key == FIRE) {
            choose();
        }
        repaint();
    }

    private void choose() {
        if (selected == 0) {
            // the opponent is one of the other four fighters
            int enemyCharacter = (character + Math.abs(Game.random.nextInt() % 4)) % 5 + 1;
            try {
                // The fight is reset before the loader canvas is shown, because GameScreen ticks
                // only while that canvas is shown.
                Game.startFight(character, enemyCharacter);
                midlet.display.setCurrent(midlet.loader);
            } catch (IOException e) {
                reply = "Cannot load the fighters: " + e.getMessage();
            }
        } else if (selected == 1) {
            midlet.display.setCurrent(loginForm);
        } else if (selected == 2) {
            midlet.display.setCurrent(inviteForm);
        } else if (selected == 3) {
            Game.sound.enabled = !Game.sound.enabled;
            if (!Game.sound.enabled) {
                Game.sound.stop(0);
            }
        } else {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }
}
