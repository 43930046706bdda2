/*
 * An immutable position and duration pair with value equality and percentage checks. UNKNOWN uses
 * -1 for both, which isValid and every threshold method treat as not viewed.
 */
package app.auth;

import java.util.Arrays;

/**
 * Holds a playback position and duration.
 */
public final class PlaybackProgress {

    private final long position;
    private final long duration;
    public static final PlaybackProgress UNKNOWN = new PlaybackProgress(-1, -1);

    public PlaybackProgress(long position, long duration) {
        this.position = position;
        this.duration = duration;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PlaybackProgress other = (PlaybackProgress) obj;
        if (position != other.position) {
            return false;
        }
        return duration == other.duration;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isQuarterViewed() {
        // Integer division truncates: position 249 of 1000 gives 24, so false, while 250 gives 25,
        // so true. Both values must be positive first.
        return duration > 0 && position > 0 && (position * 100 / duration) >= 25;

    }

    public boolean isHalfViewed() {
        return duration > 0 && position > 0 && (position * 100 / duration) >= 50;
    }

    public boolean isThreeQuartersViewed() {
        return duration > 0 && position > 0 && (position * 100 / duration) >= 75;
    }

    public boolean isValid() {
        return duration > 0 && position > 0;
    }

    @Override
    public int hashCode() {
        // Hashes the boxed position and duration, matching the two fields equals compares.
        return Arrays.hashCode(new Object[]{position, duration});
    }
}
