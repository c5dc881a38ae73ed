/*
 * Starts the game, waits for the registration thread's unregistered-copy message, and checks that
 * the intro clip was played.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void startRunsRegistrationThenReachesSessionScreen() throws Exception {
        Emulator.startGame("http://localhost:1/");
        Emulator.waitFor(() -> Emulator.printed().contains("RegThread: unregistered copy"), "the registration thread");
        assertTrue(Emulator.printed().contains("play /Intro"));
    }
}
