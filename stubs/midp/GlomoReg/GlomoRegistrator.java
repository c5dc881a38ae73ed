// Stand-in for the copy-protection and registration library that the game ships with on a phone.
// The security check is done for real; registration always answers unpaid and keeps no demo clock.
package GlomoReg;

import javax.microedition.midlet.MIDlet;

public class GlomoRegistrator
{
    public GlomoRegistrator(MIDlet midlet)
    {
    }

    /**
     * Returns "" when the MIDlet's MIDlet-1 attribute equals one of the descriptors, else the reason
     * it does not.
     */
    public static String CheckMidletsSecutiry(MIDlet midlet, String[] descriptors)
    {
        String own = midlet.getAppProperty("MIDlet-1");
        for (int i = 0; i < descriptors.length; i++)
        {
            if (descriptors[i].equals(own))
            {
                return "";
            }
        }
        return "MIDlet-1 \"" + own + "\" matches no descriptor";
    }

    public int getDemoModeElapsed()
    {
        return 0;
    }

    public boolean isRegistered()
    {
        return false;
    }
}
