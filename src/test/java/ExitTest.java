/*
 * Chooses Exit, then expects scheduling on the screen's timer to throw IllegalStateException, as a
 * cancelled java.util.Timer does, and the game to be no longer current.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

public class ExitTest {

    @Test
    public void exitCancelsTheTimerAndClosesTheGame() throws Exception {
        MainMidlet midlet = Emulator.startGame("http://localhost:1/");
        midlet.session.selected = 4;
        midlet.session.keyPressed(midlet.session.getKeyCode(Canvas.FIRE));
        assertThrows(IllegalStateException.class, () -> midlet.session.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof MainMidlet);
    }
}
