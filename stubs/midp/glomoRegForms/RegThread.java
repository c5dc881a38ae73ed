// Stand-in for the registration forms: it asks the registrator and reports an unregistered copy.
// It unlocks nothing.
package glomoRegForms;

import GlomoReg.GlomoRegistrator;

import javax.microedition.midlet.MIDlet;

public class RegThread extends Thread
{
    private final GlomoRegistrator registrator;

    public RegThread(MIDlet midlet, GlomoRegistrator registrator)
    {
        this.registrator = registrator;
    }

    public void run()
    {
        if (!registrator.isRegistered())
        {
            System.out.println("RegThread: unregistered copy");
        }
    }
}
