/*
 * Gates launch on a security and registration check. A passing security check creates the shared
 * registrator, and a registration thread then runs unless the demo-mode count is at least 3 and
 * the registrator reports registration. A failing check clears the display and destroys the
 * midlet.
 */
import GlomoReg.GlomoRegistrator;

import glomoRegForms.RegThread;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GlomoRegStarter
{

    private static GlomoRegistrator registrator = null;
    private static String appDescriptor = "Arena of Doom, /icon.png, MainMidlet";

    public static void start(MIDlet midlet)
    {
        boolean canRun = false;

        // check midlet security
        String res;
        // Only an empty result string counts as passing.
        if ((res = GlomoRegistrator.CheckMidletsSecutiry(midlet, new String[]{appDescriptor})).compareTo("") == 0)
        {
            // initialize registrator
            registrator = new GlomoRegistrator(midlet);
            canRun = true;
        }

        if (canRun)
        {
            // check registration
            RegThread regThread = new RegThread(midlet, registrator);
            if (registrator.getDemoModeElapsed() >= 3 && registrator.isRegistered())
            {
                // don't start check
            }
            else
            {
                regThread.start();
            }
        }
        else
        {
            try
            {
                // Any exception here is only printed, so start returns either way.
                Display.getDisplay(midlet).setCurrent(null);
                midlet.notifyDestroyed();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
