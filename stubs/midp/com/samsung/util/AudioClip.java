// Stand-in for the phone's sound device: it loads the clip resource and prints what it plays and
// stops, as no sound is made here.
package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

public class AudioClip
{
    private final String name;

    public AudioClip(int type, String name) throws IOException
    {
        InputStream in = AudioClip.class.getResourceAsStream(name);
        if (in == null)
        {
            throw new IOException("no clip " + name);
        }
        in.close();
        this.name = name;
    }

    public void play(int repeats, int volume)
    {
        System.out.println("AudioClip: play " + name + " repeats " + repeats + " volume " + volume);
    }

    public void stop()
    {
        System.out.println("AudioClip: stop " + name);
    }
}
