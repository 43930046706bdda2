package volume;

/**
 * Turns a stream's volume and its maximum into the ratio a VolumeObserver reports.
 */
public interface ErrorViews {
    float calculateRatio(int volume, int maxVolume);
}
