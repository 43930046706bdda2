package volume;

/**
 * Hears the volume ratio a VolumeObserver reports: once on register, then on each change.
 */
public interface VolumeListener {
    void onVolumeChanged(float volume);
}
