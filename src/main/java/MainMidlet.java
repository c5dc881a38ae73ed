/*
 * Main MIDlet that runs the registration start check in its constructor, creates the login, cancel
 * and invite commands, and starts the game screen's thread on the first startApp only.
 * commandAction copies the login or invite field into the session and starts an action on it.
 * Cancel, or accepted non-empty input, returns the display to the session screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener {
    public Display display;
    public SessionScreen session;
    public GameScreen loader;
    public TextField loginField;
    public Command loginCommand;
    public Command cancelCommand;
    public TextField inviteField;
    public TextField messageField;
    public Command inviteCommand;
    public String inviteeName;
    public String inviteMessage;
    /**
     * Static, so once cleared it stays false for later startApp calls and for any other instance
     * in the same VM.
     */
    public static boolean canStart = true;

    public MainMidlet() {
        GlomoRegStarter.start(this);

        // create commands
        loginCommand  = new Command("Login",  Command.HELP, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 1);
        inviteCommand = new Command("Invite", Command.HELP, 1);

        // get the display
        display = Display.getDisplay(this);

        // create the game instance
        loader = new GameScreen(this);
    }

    public void startApp() throws MIDletStateChangeException {
        // startApp is called again when the MIDlet resumes from pause, and this flag keeps a
        // second game thread from starting.
        if (canStart) {
            canStart = false; // может быть вызван один раз!!!
            loader.thread = new Thread(loader);
            loader.thread.start();
            display.setCurrent(loader);
        }
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        // The session or its timer may not exist yet, so any exception is ignored and destroy
        // still finishes.
        try {this.session.timer.cancel();} catch (Exception e) {}
        System.gc();
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command != this.cancelCommand) {
            if (command == this.loginCommand) {
                if (this.loginField.getString().equals("")) {
                    return;
                }
                this.session.account.login = this.loginField.getString();
                this.session.beginAction(93);
            }
            else {
                if (command != this.inviteCommand) return;

                this.inviteeName = this.inviteField.getString();
                if (this.inviteeName.equals("")) {
                    return;
                }
                this.inviteMessage = this.messageField.getString();
                this.session.performAction(94);
            }
        }
        this.display.setCurrent(this.session);
    }
}
