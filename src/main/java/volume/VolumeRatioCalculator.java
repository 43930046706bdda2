package volume;

/**
 * Turns a stream's volume and its maximum into the ratio a VolumeObserver reports.
 */
public interface VolumeRatioCalculator {
    float calculateRatio(int volume, int maxVolume);
}
