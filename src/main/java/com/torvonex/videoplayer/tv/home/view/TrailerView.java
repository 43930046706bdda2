/*
 * Plays a trailer inside a FrameLayout. loadResource builds a TextureView or SurfaceView in
 * displayLayout, plus an ExoMediaPlayer that reports back through this class's listener methods.
 * resumePlay then attaches the display and sets the data source at a start position. Surface
 * callbacks hand each new surface to the player through attachDisplay and detach it on destroy,
 * while releasePlayer and onError tear down both player and view. Every reported video size is
 * scaled into a 16:9 box as wide as the screen; the static isTrailerPlaying flag is shared by all
 * instances, and the time from load to first frame is sent once to analytics.
 */
package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;

import app.analytics2.AnalyticsEvents;
import app.playback.CodecSelector;
import app.player4.ExoMediaPlayer;
import app.resource2.VideoResource;
import app.util3.ResourceTypeCodes;

import player.Player;
import player.PlayStatusListener;

/**
 * features：预告片播放View
 **/
public class TrailerView extends FrameLayout implements
        Player.ProgressListener,
        PlayStatusListener,
        Player.VideoEventListener,
        Player.FirstFrameListener,
        Player.VideoSizeListener {

    private static final String TAG = "home.TrailerView";
    private ExoMediaPlayer player;
    private Context context;
    /**
     * Starts as TextureView; loadResource switches it to SurfaceView for the listed devices, and
     * nothing in this class sets it back.
     */
    private int displayType = 1;
    private FrameLayout displayLayout;
    private TrailerPlayListener trailerPlayListener;
    /**
     * Set by loadResource and reset to 0 after one analytics report, so 0 means no report is
     * pending.
     */
    private long startTime;
    private OnlineResource onlineResource;
    private int videoWidth;
    private int videoHeight;
    private View videoView;
    private Surface surface;
    /**
     * True only while a surface has been handed to the player; cleared when a surface is
     * destroyed, a new view is built or the view is released.
     */
    protected boolean surfaceReady = false;
    /**
     * Together with totalPlayTime, sums playing time over intervals; 0 here means no interval is
     * open.
     */
    private long playStartTime = 0;
    private long totalPlayTime = 0;


    public interface TrailerPlayListener {

        void onPlayFinished();
    }

    public static boolean trailerEnabled;

    /** True from a trailer's start until it completes, pauses or is released. */
    public static boolean isTrailerPlaying;

    public TrailerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(context);
    }

    /**
     * TextureView path: the player gets a Surface built from the SurfaceTexture once it is
     * available; on destroy the display is detached before that Surface is released.
     */
    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i(TAG, "onSurfaceTextureAvailable: " + surfaceTexture);
            attachDisplay();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.i(TAG, "onSurfaceTextureDestroyed: " + surfaceTexture);
            if (player != null) {
                player.setDisplay(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            surfaceReady = false;
            videoView = null;
            // Returning true lets TextureView release the SurfaceTexture, per its contract.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * SurfaceView path: the holder's own Surface is passed to the player; it belongs to the
     * SurfaceView, so nothing is released here.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated: " + holder);
            attachDisplay();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed: " + holder);
            if (player != null) {
                player.setDisplay(null);
            }
            videoView = null;
            surfaceReady = false;
        }
    };

    /**
     * Each call builds a new video view, keeps the screen on while it shows, and adds it to
     * displayLayout. It sizes the view from the last known video size; surfaceReady stays false
     * until a surface callback reaches attachDisplay.
     */
    private void createVideoView(int displayType) {
        if (displayType != this.displayType) {
            this.displayType = displayType;
        }
        // 2: SurfaceView, 1: TextureView
        if (displayType == 2) {
            videoView = new SurfaceView(context);
            SurfaceHolder holder = ((SurfaceView) videoView).getHolder();
            holder.setFormat(PixelFormat.TRANSLUCENT);
            holder.addCallback(surfaceCallback);
        } else if (displayType == 1) {
            videoView = new TextureView(context);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                videoView.setBackgroundColor(Color.BLACK);
            }
            ((TextureView) videoView).setSurfaceTextureListener(textureListener);
        }
        videoView.setKeepScreenOn(true);
        displayLayout.addView(videoView);
        surfaceReady = false;
        relayoutVideo();
    }

    private void relayoutVideo() {
        updateVideoSize(videoWidth, videoHeight);
    }


    /**
     * Called from the surface callbacks and resumePlay; does nothing without a player. A
     * TextureView whose texture is not yet available is left for onSurfaceTextureAvailable, and
     * with no view at all a new one is built, whose callback later re-enters this method.
     */
    private void attachDisplay() {
        if (player != null) {
            if (videoView instanceof TextureView) {
                if (((TextureView) videoView).isAvailable()) {
                    // The new Surface is given to the player before the old one is released, so
                    // the player is not left holding a released Surface.
                    Surface oldSurface = surface;
                    surface = new Surface(((TextureView) videoView).getSurfaceTexture());
                    player.setDisplay(surface);
                    if (oldSurface != null) {
                        oldSurface.release();
                    }
                    surfaceReady = true;
                }
            } else if (videoView instanceof SurfaceView) {
                player.setDisplay(((SurfaceView) videoView).getHolder().getSurface());
                surfaceReady = true;
            } else {
                createVideoView(displayType);
            }
        }
    }

    /**
     * Callbacks are detached first, so removing the view runs neither destroy handler; the Surface
     * is then released here instead.
     */
    private void releaseVideoView() {
        if (videoView instanceof SurfaceView) {
            ((SurfaceView) videoView).getHolder().removeCallback(surfaceCallback);
        } else if (videoView instanceof TextureView) {
            ((TextureView) videoView).setSurfaceTextureListener(null);
        }
        displayLayout.removeAllViews();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        videoView = null;
        surfaceReady = false;
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.home_trailer_view, this);
        displayLayout = findViewById(R.id.video_display_layout);

    }

    /**
     * Sends the time from loadResource to the first rendered frame, and whether the player is
     * playing. Clearing startTime limits this to one report per load; without a player nothing is
     * sent, but startTime is still cleared.
     */
    private void reportPlayTime() {
        if (startTime != 0 && onlineResource != null) {
            if (player != null) {
                AnalyticsEvents.sendPlayerEnter(onlineResource.getId(),
                        System.currentTimeMillis() - startTime,
                        player.isPlaying(),
                        ResourceTypeCodes.typeCode(onlineResource.getType()),
                        "trailer");

            }
            startTime = 0;
        }
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onBuffering() {
    }

    /**
     * Marks playback as started and calls the listener's onPlayFinished at this point; onCompleted
     * does not call the listener.
     */
    @Override
    public void onStarted() {
        isTrailerPlaying = true;
        if (trailerPlayListener != null) trailerPlayListener.onPlayFinished();

    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onResumed() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onCompleted() {
        isTrailerPlaying = false;
    }

    /**
     * Any player error tears down the player and the video view; loadResource must run again
     * before anything can play.
     */
    @Override
    public void onError(String what, Throwable w) {
        releasePlayer();
    }

    @Override
    public void onProgress(int pos) {
    }

    @Override
    public void onBufferProgress(int progress) {
    }

    /**
     * Events 2 and 4 close an open interval by adding its length to totalPlayTime; any other event
     * sets playStartTime to the current time.
     */
    @Override
    public void onEvent(int event) {
        switch (event) {
            case 2:
            case 4:
                if (playStartTime != 0) {
                    totalPlayTime += System.currentTimeMillis() - playStartTime;
                    playStartTime = 0;
                }
                break;
            default:
                playStartTime = System.currentTimeMillis();

        }
    }


    /**
     * Rescales only when a nonzero size differs from the stored one; a zero width or height
     * reapplies the stored size.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        if (width != 0 && height != 0) {
            if (videoWidth != width || videoHeight != height) {
                Log.d(TAG, "video size: width: " + width + ", height: " + height);
                videoWidth = width;
                videoHeight = height;
                updateVideoSize(videoWidth, videoHeight);
            }
        } else {
            // A zero dimension indicates unspecified size, then check it now.
            relayoutVideo();
        }
    }


    @Override
    public void onRenderedFirstFrame() {
        // 这里统计被播放的资源。
        reportPlayTime();
    }

    /**
     * Fits the video into a box as wide as the screen with a 16:9 height, keeping aspect ratio. On
     * a 1920 px screen the box is 1920x1080. A 1440x1080 video gives ratios 0.75 and 1.0 and stays
     * 1440x1080, while 1280x720 is divided by about 0.667 to 1920x1080. For a 0x0 size, 0/0 gives
     * NaN, which casts to 0, so the whole box is used.
     */
    public void updateVideoSize(int videoWidth, int videoHeight) {
        int dW;
        int dH;

        dW = ResourceTypeCodes.screenWidth(getContext());
        dH = (int) (dW * 9 / 16.0f);
        // 在屏幕宽度的16:9区域内等比缩放视频
        float compressRatio = Math.max(videoWidth / (float) dW, videoHeight / (float) dH);
        int scaledWidth = (int) Math.ceil(videoWidth / compressRatio);
        int scaledHeight = (int) Math.ceil(videoHeight / compressRatio);
        if (scaledWidth * scaledHeight != 0) {
            dW = scaledWidth;
            dH = scaledHeight;
        }

        if (videoView != null) {
            videoView.setLayoutParams(new FrameLayout.LayoutParams(dW, dH, Gravity.CENTER));
        }
        if (player != null) {
            player.setSize(dW, dH);
        }
    }

    public void setTrailerPlayListener(TrailerPlayListener trailerPlayListener) {
        this.trailerPlayListener = trailerPlayListener;
    }

    /**
     * Must run before resumePlay, which does nothing without a player. The analytics clock starts
     * even when there are no play infos, but then no view or player is created.
     */
    public void loadResource(VideoResource videoResource) {
        this.onlineResource = videoResource;
        startTime = System.currentTimeMillis();

        if (videoResource.playInfoList() == null || videoResource.playInfoList().size() == 0) {
            return;
        }

        // 这些设备使用SurfaceView
        String deviceModel = Build.DEVICE;
        // These two device names switch this instance to SurfaceView.
        if ("hsw4026atl".equalsIgnoreCase(deviceModel)
                || "usw4026tat".equalsIgnoreCase(deviceModel)) {
            displayType = 2;
        }
        createVideoView(displayType);

        CodecSelector codecSelector = new CodecSelector(videoResource.playInfoList());
        PlayInfo userSelectedPlayInfo = codecSelector.next();
        player = new ExoMediaPlayer(userSelectedPlayInfo, false);
        player.initialize();

        player.setOnProgressUpdateListener(this);
        player.setPlayStatusListener(this);
        player.setOnVideoEventChangedListener(this);

        player.setOnVideoSizeChangedListener(this);
        player.setOnRenderedFirstFrameListener(this);

    }

    /**
     * Uses the player's stop, and clears isTrailerPlaying even when there is no player.
     */
    public void pausePlay() {
        isTrailerPlaying = false;
        if (null != player) {
            player.stop();

            Log.d(TAG, "pausePlay");
        }
    }

    /**
     * Listeners are unset before destroy so teardown delivers no status, size, event or progress
     * callbacks here; the view and its surface are released after the player.
     */
    public void releasePlayer() {
        isTrailerPlaying = false;
        if (null == player) {
            return;
        }
        player.setOnVideoEventChangedListener(null);
        player.setOnVideoSizeChangedListener(null);
        player.setPlayStatusListener(null);
        player.setOnProgressUpdateListener(null);
        player.destroy();
        releaseVideoView();
        player = null;
    }

    /**
     * A paused player is stopped first, then the display is attached, or a video view is built if
     * none exists. The first CodecSelector choice becomes the data source; if that choice is null,
     * no source is set. startPosition is cast to int, so values above Integer.MAX_VALUE wrap.
     */
    public void resumePlay(VideoResource videoResource, long startPosition, boolean autoPlay) {
        if (null == player) {
            return;
        }

        if (player.isPaused()) {
            pausePlay();
        }
        attachDisplay();

        int exoTime = (int) startPosition;
        CodecSelector codecSelector = new CodecSelector(videoResource.playInfoList());
        PlayInfo userSelectedPlayInfo = codecSelector.next();
        if (userSelectedPlayInfo != null) {
            Log.d(TAG, "play codec : " + userSelectedPlayInfo.getCodec() + "  play Profile : " + userSelectedPlayInfo.getProfile());
            player.setDataSource(userSelectedPlayInfo.getUri(), exoTime);
        }
    }
}
