/*
 * Starts a SessionServer on a free port (port 0) and the game pointed at it, then drives the menu
 * and forms as a player would, calling the midlet's command handler as a form command does. One
 * server and one game serve every test, so names logged in by one test stay known to the others.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SessionTest {

    private static HttpServer server;
    private static MainMidlet midlet;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        server = SessionServer.start(0);
        midlet = Emulator.startGame("http://localhost:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Chooses a menu item on the session screen and returns the screen it leads to. */
    private static Displayable choose(int item) {
        Emulator.waitFor(() -> midlet.display.getCurrent() == midlet.session, "the session screen");
        // DOWN wraps around, so this reaches any item from any row.
        while (midlet.session.selected != item) {
            midlet.session.keyPressed(midlet.session.getKeyCode(Canvas.DOWN));
        }
        midlet.session.keyPressed(midlet.session.getKeyCode(Canvas.FIRE));
        // Items 3 and 4 stay on the session screen, so for them the wait ends at once.
        Emulator.waitFor(() -> midlet.display.getCurrent() != midlet.session || item > 2, "the form");
        return midlet.display.getCurrent();
    }

    private static void login(String name) {
        Displayable form = choose(1);
        midlet.loginField.setString(name);
        midlet.commandAction(midlet.loginCommand, form);
        // A login counts as done only once the server's welcome has arrived in reply.
        Emulator.waitFor(() -> midlet.session.reply.startsWith("Welcome, " + name), "the welcome");
    }

    private static String invite(String name, String message) {
        Displayable form = choose(2);
        midlet.inviteField.setString(name);
        midlet.messageField.setString(message);
        midlet.commandAction(midlet.inviteCommand, form);
        return midlet.session.reply;
    }

    @Test
    public void invitationReachesItsInviteesNextLogin() {
        // bob logs in first so that the server knows him when alice invites him.
        login("bob");
        login("alice");
        assertEquals("alice", midlet.session.account.login);
        assertEquals("Invitation sent to bob", invite("bob", "fight me & win"));
        login("bob");
        // bob's next login reply carries the invitation that is waiting for him.
        assertTrue(midlet.session.reply.contains("alice invites you: fight me & win"));
    }

    @Test
    public void unknownInviteeGetsTheServersError() {
        login("carol");
        assertEquals("Error: no player nobody", invite("nobody", "hi"));
    }

    @Test
    public void emptyNameKeepsTheForm() throws Exception {
        Displayable form = choose(1);
        midlet.loginField.setString("");
        midlet.commandAction(midlet.loginCommand, form);
        // settle lets the display handle any screen switch the command asked for before the test
        // checks that the form is still current.
        Emulator.settle(midlet.display);
        assertTrue(midlet.display.getCurrent() == form);
        midlet.commandAction(midlet.cancelCommand, form);
        form = choose(2);
        midlet.inviteField.setString("");
        midlet.commandAction(midlet.inviteCommand, form);
        Emulator.settle(midlet.display);
        assertTrue(midlet.display.getCurrent() == form);
        midlet.commandAction(midlet.cancelCommand, form);
    }

    @Test
    public void soundTurnsOffAndOn() {
        // Each press on the Sound row flips the setting.
        choose(3);
        assertFalse(Game.sound.enabled);
        choose(3);
        assertTrue(Game.sound.enabled);
    }
}
