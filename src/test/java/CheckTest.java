/*
 * With a MIDlet-1 value that the security check rejects, the game must not become current, and
 * half a second later neither registration nor sound may have printed.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class CheckTest {

    @Test
    public void midletWithAnotherDescriptorIsClosedByTheCheck() throws Exception {
        Object current = Emulator.start("Other Game, /icon.png, MainMidlet", "http://localhost:1/");
        assertFalse(current instanceof MainMidlet);
        Thread.sleep(500);
        assertFalse(Emulator.printed().contains("RegThread"));
        assertFalse(Emulator.printed().contains("AudioClip"));
    }
}
