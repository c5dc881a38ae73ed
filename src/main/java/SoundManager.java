import com.samsung.util.AudioClip;

public final class SoundManager
{
    private AudioClip[] clips;
    
    public boolean enabled = true;

    public String[] soundPaths =
    {
       "/Intro", 
       "/Background",
       "/FallOnGround",
       "/Hit", 
       "/MissionAccomplished"
    }; 
    
    /**
     * Taken from soundPaths when the object is built, so it is 5. Clip indexes passed to play and
     * stop must be 0 to 4.
     */
    public int soundCount =   soundPaths.length;

    public SoundManager()
    {
       loadClips();
       enabled = true;
    }

    private void loadClips()
    {
            clips = new AudioClip[soundCount];
            for (int i = 0; i < soundCount; i++)
            {
              // A clip that fails to load stays null in clips. play then swallows the resulting
              // exception, so that sound is silently skipped.
              try
              {
              clips[i] = new AudioClip(1, soundPaths[i]); }
              catch (Exception exception)
              {
              }
       
              System.out.println("samsung sound created");
            }
       }

    public final void play(int clipNum, int volume, int repeats)
    {
            if (enabled)
            {
                    try
                    {
                        // AudioClip takes repeats before volume, the reverse of this method's
                        // parameter order.
                        clips[clipNum].play(repeats, volume);
                    }
                    catch (Exception exception)
                    {
                    }
            }
    }

    public final void stop(int clipNum)
    {
            if (clips[clipNum] != null)
            {
                    try
                    {
                            clips[clipNum].stop();
                    }
                    catch (Exception exception)
                    {
                            try
                            {
                                    // If stopping fails, stop is tried once more, and a second
                                    // failure is ignored.
                                    clips[clipNum].stop();
                            }
                            catch (Exception exception1)
                            {
                            }
                    }
            }
    }
}
