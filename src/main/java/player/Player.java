/*
 * Playback contract covering the output surface and size, a data source with a DRM type, transport
 * controls, lifecycle, track listing and selection, state queries and listener registration. Its
 * nested interfaces carry progress, seek, event, size and first-frame callbacks.
 */
package player;

import android.view.Surface;

import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;

import java.util.List;

/**
 * Playback control contract; PlayerEventHandler implements it alongside the AnalyticsListener and MediaSourceEventListener
 * callbacks.
 */
public interface Player {
    void setDisplay(Surface surface);

    void setSize(int width, int height);

    void seekTo(int position);

    /**
     * Takes a long, while getDuration returns an int, so values above Integer.MAX_VALUE cannot
     * round-trip.
     */
    void setDuration(long duration);

    void setDataSource(String url, int drmType);

    void pause();

    void removeDrmListener();

    void setMXComponentListener(CueListener listener);

    void setOnProgressUpdateListener(ProgressListener listener);

    void setOnRenderedFirstFrameListener(FirstFrameListener listener);

    void setOnVideoEventChangedListener(VideoEventListener listener);

    void setOnVideoSizeChangedListener(VideoSizeListener listener);

    void start();

    void play();

    boolean isPaused();

    void addTrack(TrackInfo trackInfo);

    void initialize();

    void stop();

    void reset();

    /**
     * Declares no methods.
     */
    interface Listener {
    }

    Object getCurrentManifest();

    int getDuration();

    int getPlayPosition();

    List<TrackInfo> getTrackInfos();

    void setPlayStatusListener(PlayStatusListener playStatusListener);

    void selectTrack(TrackInfo trackInfo);

    boolean isPlaying();

    PlayerState getState();

    boolean isLooping();

    boolean isBuffering();

    void destroy();

    boolean isPrepared();

    PlayInfo getPlayInfo();

    /**
     * Playback progress and buffered progress arrive through separate methods, each as a single
     * int.
     */
    public interface ProgressListener {
        void onProgress(int progress);

        void onBufferProgress(int bufferProgress);
    }

    interface SeekListener {
        void onSeekProcessed();
    }

    interface VideoEventListener {
        void onEvent(int event);
    }

    interface VideoSizeListener {
        /**
         * Besides the integer width and height, passes the pixel width-to-height ratio as a float.
         */
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    interface FirstFrameListener {
        void onRenderedFirstFrame();
    }
}
