/*
 * Per-playback counters under a name. The constructor zeroes every count and stamps startTime with
 * the current wall-clock time in milliseconds.
 */
package player;

public class PlaybackStats {

    public String name;
    public boolean enabled;
    public int bufferCount;
    public int seekCount;
    public int stallCount;
    public int dropCount;
    public long startTime;

    public PlaybackStats(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
        bufferCount = 0;
        seekCount = 0;
        stallCount = 0;
        dropCount = 0;
        startTime = System.currentTimeMillis();
    }
}
