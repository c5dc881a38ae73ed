/*
 * Writes a temporary descriptor holding MIDlet-1 and Session-URL, runs MicroEmulator's headless
 * launcher on it, and returns whatever MIDlet is then current. Everything printed afterwards is
 * also copied into printed, a buffer shared across all starts in the JVM. Tests read it through
 * printed() to match the sound and registration messages.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the game in MicroEmulator without a display, from a descriptor as a phone reads it, and
 * keeps what it prints.
 */
final class Emulator {

    static final String DESCRIPTOR = "Arena of Doom, /icon.png, MainMidlet";
    /**
     * Emulator threads write this buffer and tests read it, so both sides lock it.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static MIDlet start(String descriptor, String sessionUrl) throws IOException {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        try (OutputStream out = new FileOutputStream(jad)) {
            out.write(("MIDlet-1: " + descriptor + "\nSession-URL: " + sessionUrl + "\n").getBytes("UTF-8"));
        }
        PrintStream console = System.out;
        // Each byte goes to the real console and into printed, with autoflush so println output
        // arrives at once.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", jad.getPath(), "MainMidlet"});
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the game and waits for its session screen. */
    static MainMidlet startGame(String sessionUrl) throws IOException {
        MainMidlet midlet = (MainMidlet) start(DESCRIPTOR, sessionUrl);
        waitFor(() -> midlet.session != null && midlet.display.getCurrent() == midlet.session, "the session screen");
        return midlet;
    }

    static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    /** Waits until the display has handled what was asked of it so far. */
    static void settle(Display display) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events the display has already queued, so the count-down
        // means those have been handled. The wait gives up after 20 seconds.
        display.callSerially(done::countDown);
        done.await(20, TimeUnit.SECONDS);
    }

    static void waitFor(BooleanSupplier condition, String what) {
        // Polls every 20 ms and fails the test once 20 seconds have passed.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
