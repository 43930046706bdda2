/*
 * Builds player cores that turn playback callbacks into analytics events: first-frame latency,
 * buffering spans, played time, seeks, player errors and one bandwidth sample. The factory creates
 * a CdnTracker, which maps each abstract report hook of BaseCdnTracker to a PlayerAnalytics call.
 * BaseCdnTracker keeps the timing state, measured with SystemClock.elapsedRealtime(). Played time
 * accumulates across play and pause and is flushed on pause, on STATE_ENDED and on release. A
 * buffering span opens on STATE_BUFFERING and closes on the next other state or on release.
 */
package app.player3;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;

import logging.Logger;
import app.model.BasePlayer;
import app.model.PlayerAnalytics;
import app.model.PlayerController;
import app.tracking.PlaybackParams;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaPeriodId;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Report CDN tracking events.
 */
public class CdnTrackers {

    /**
     * Ignores the PlayInfo argument; each create call builds a new CdnTracker bound to the
     * captured resource and tag.
     */
    public static PlayerController.PlayerFactory createFactory(OnlineResource onlineResource, String tag) {
        return new PlayerController.PlayerFactory() {
            @Override
            public PlayerController.PlayerCore create(Context context, BasePlayer.PlayerHost host, PlayInfo playInfo) {
                return new CdnTracker(context, host, onlineResource, tag);
            }
        };
    }

    private static class CdnTracker extends BaseCdnTracker {

        public CdnTracker(Context context, BasePlayer.PlayerHost player, OnlineResource resource, String sourceTag) {
            super(context, player, resource);
            // A null sourceTag keeps the tag the base constructor took from the host's current
            // title.
            if (sourceTag != null) {
                this.tag = sourceTag;
            }
        }

        @Override
        void reportPlayTime(long videoDuration, long position, long playedTime) {
            PlayerAnalytics.reportExit(resource, videoDuration, position, playedTime, cdnInfo, true, tag);
        }

        @Override
        void reportFirstFrame(long videoDuration, String codec, boolean exiting) {
            // The first argument holds the render latency computed in onSurfaceRendered; the
            // wall-clock time is sent as the timestamp.
            long now = System.currentTimeMillis();
            PlayerAnalytics.reportEnter(resource, videoDuration, now, codec, tag, exiting);
        }

        @Override
        void reportPosition(long videoDuration, long position, long playedTime) {
            PlayerAnalytics.reportSeek(resource, videoDuration, position, playedTime, cdnInfo);
        }

        @Override
        protected void onVideoUriChanged(String uri) {
            super.onVideoUriChanged(uri);
            // Sends reportInit with "video" as the stream type after the base class has handled
            // the new URI.
            PlayerAnalytics.reportInit(null, resource, uri, "video");
        }

        @Override
        void reportSeek(long videoDuration, long position, long time) {
            // Reached from onElapsed with a time of at least 2000 ms; duration and position are
            // not forwarded, and -1L is passed in their place.
            PlayerAnalytics.reportStreamEnd(time, resource, tag, cdnInfo, -1L, PlayerAnalytics.segmentId(resource));
        }

        @Override
        void reportError(int error, long value, long time) {
            // Runs at most once per tracker, guarded by the started flag in onBandwidthSample.
            PlayerAnalytics.reportBandwidth(resource, error, value, time);
        }

        @Override
        void reportBuffering(long duration, long position, long time, boolean seekBuffering) {
            PlayerAnalytics.reportBuffering(resource, duration, position, time, tag, seekBuffering);
        }

        @Override
        void reportPlayerError(long duration, long position, String message, String uri, boolean isExternal) {
            PlayerAnalytics.reportPlayFail(message, resource, duration, position, uri, isExternal);
        }
    }

    protected static abstract class BaseCdnTracker extends PlayerTrackers.TrackerCore {
        protected String tag;
        protected PlaybackParams cdnInfo;
        protected OnlineResource resource;
        private boolean isLive;
        private boolean started = false;
        /**
         * Shared threshold in milliseconds. flushPlayTime reports only totals above 2000, while
         * onElapsed skips only values below 2000, so exactly 2000 reaches reportSeek but not
         * reportPlayTime.
         */
        private long reportThreshold = 2 * 1000;

        /**
         * Zero means no first-frame measurement is pending; resetPlaybackState sets it and
         * onSurfaceRendered clears it.
         */
        private long renderStartTime;
        /**
         * Zero means no buffering span is open.
         */
        private long bufferStartTime;
        private boolean seekWhileBuffering;
        private boolean seeking;

        /**
         * Zero means the play timer is stopped.
         */
        private long playStartTime;//play start time;
        private long playTimeAccumulated;//played time;

        /**
         * Cached once positive; -1 marks an unknown duration or position after
         * refreshDurationAndPosition.
         */
        private long duration;
        private long position;

        public BaseCdnTracker(Context context, BasePlayer.PlayerHost player, OnlineResource resource) {
            super(context, player);
            this.resource = resource;
            this.cdnInfo = player.getPlayerConfig();
            // isLive is read from isControlsVisible(); when it is true, flushPlayTime reports
            // nothing.
            this.isLive = player.isControlsVisible();
            this.tag = player.getCurrentTitle();
        }

        /**
         * When the timer runs, adds the time since the last start and restarts the timer from now,
         * so counting goes on. For example, 1500 ms is kept without a report; after 700 ms more,
         * the total of 2200 is reported and reset to zero.
         */
        private void flushPlayTime() {
            if(!isLive){
                if(playStartTime!=0){
                    playTimeAccumulated += (SystemClock.elapsedRealtime() - playStartTime);
                    playStartTime = SystemClock.elapsedRealtime();//start a new
                }
                long playedTime = playTimeAccumulated;
                if(playedTime>reportThreshold) {
                    playTimeAccumulated = 0;
                    refreshDurationAndPosition();
                    reportPlayTime(duration, position, playedTime);
                }
            }
        }

        /**
         * Closes a span still open at release, with the flush flag set to true.
         */
        private void flushBuffering(){
            if(bufferStartTime!=0L){
                refreshDurationAndPosition();
                reportBufferingEnd(duration,position,SystemClock.elapsedRealtime() - bufferStartTime,seekWhileBuffering,true);
                bufferStartTime = 0L;
            }
        }

        private void onBufferingState(int state){
            if(Player.STATE_BUFFERING == state){
                // Repeated STATE_BUFFERING notifications do not restart the span.
                if(bufferStartTime == 0L){
                    bufferStartTime = SystemClock.elapsedRealtime();
                    // Records whether a seek was in progress when the span began.
                    seekWhileBuffering = seeking;
                }
            }else{
                // Any state other than STATE_BUFFERING closes an open span and reports its length.
                if(bufferStartTime!=0L){
                    refreshDurationAndPosition();
                    reportBufferingEnd(duration,position,SystemClock.elapsedRealtime() - bufferStartTime,
                            seekWhileBuffering,false);
                    bufferStartTime = 0L;
                }
            }
        }

        /**
         * The flush flag is only logged and is not passed to reportBuffering.
         */
        private void reportBufferingEnd(long duration,long position,long bufferingTime,boolean seekBuffering,boolean flush){
            Log.i("playerCore","onTrackBuffering: "+bufferingTime+" : seek "+seekBuffering+" : release "+flush);
            reportBuffering(duration,position,bufferingTime,seekBuffering);
        }

        /**
         * Starts the timer on playWhenReady and stops it, adding the elapsed time, when
         * playWhenReady drops.
         */
        private void updatePlayTime(boolean playWhenReady,int playbackState){
            if(playWhenReady && playStartTime == 0L){//start playing
                playStartTime = SystemClock.elapsedRealtime();
            }else if(!playWhenReady && playStartTime!=0L){
                playTimeAccumulated +=(SystemClock.elapsedRealtime()-playStartTime);//refresh the time of playing
                playStartTime = 0L;
            }else {
                // playback ended while still counting
                if (playStartTime != 0L) {
                    // With playWhenReady still true, only STATE_ENDED stops a running timer.
                    if (playbackState == Player.STATE_ENDED) {
                        playTimeAccumulated += (SystemClock.elapsedRealtime() - playStartTime);
                        playStartTime = 0L;
                    }
                }
            }
        }

        private void refreshDurationAndPosition(){
            if(player == null){
                position = -1L;
                duration = -1L;
                return;
            }

            // Duration is asked from the player only until it is positive; after that the cached
            // value is reused.
            if(duration<=0L){
                long d = player.getDuration();
                duration = d;
            }

            position = player.getCurrentPosition();
            // For example, with a duration of 60000, a position of 60800 is clamped to 60000,
            // while 62000 exceeds the 1000 ms slack and sets both to -1.
            if(duration<0||position<0L){
                position = -1L;
                duration = -1L;
            }else {
                if(position>duration){
                    if(position-duration>1000){
                        position = -1L;
                        duration = -1L;
                    }else{
                        position = duration;
                    }
                }
            }
        }

        @Override
        protected void onSurfaceRendered(){
            if (renderStartTime != 0) {
                // Codec text is "" without PlayInfo, otherwise codec and profile joined by a
                // space.
                String codec = playInfo == null ? "" : playInfo.getCodec() + " " + playInfo.getProfile();

                // Only the first render after resetPlaybackState is reported; the exiting flag is
                // the player's isPlayingAd() value.
                reportFirstFrame(SystemClock.elapsedRealtime() - renderStartTime, codec, player.isPlayingAd());
                renderStartTime = 0;
            }
        }

        @Override
        protected void resetPlaybackState() {
            renderStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
            // STATE_IDLE and STATE_ENDED end any pending seek.
            if(playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED){
                seeking = false;
            }

            // Buffering is handled before the play timer, using the seeking flag as updated just
            // above.
            onBufferingState(playbackState);

            // Runs before the flush at STATE_ENDED, so the timer is already stopped and flushPlayTime
            // does not restart it.
            updatePlayTime(playWhenReady,playbackState);

            if(playbackState == Player.STATE_ENDED){
                // Reports the accumulated played time when playback ends, if it is above the
                // threshold.
                flushPlayTime();
            }
        }

        /**
         * The duration and position hooks receive values from refreshDurationAndPosition, -1 when
         * unknown.
         */
        abstract void reportPlayTime(long videoDuration,long position,long playTime);

        abstract void reportFirstFrame(long latency, String decoderName, boolean exiting);

        abstract void reportPosition(long videoDuration,long position,long time);

        abstract void reportSeek(long videoDuration,long position,long time);

        abstract void reportError(int error, long value, long time);

        abstract void reportBuffering(long duration, long position, long time, boolean userSeek);

        abstract void reportPlayerError(long duration, long position, String code, String uri, boolean userSeek);

        /**
         * Leaves the cached duration, the seeking flag and the started flag untouched.
         */
        protected void resetState(){
            renderStartTime = 0L;
            bufferStartTime = 0L;
            playTimeAccumulated = 0L;
            playStartTime = 0L;
        }

        @Override
        public void seekTo(long positionMs) {
            super.seekTo(positionMs);

            refreshDurationAndPosition();
            // The requested seek target is passed as the time argument next to the refreshed
            // position.
            reportPosition(duration,position,positionMs);
        }

        @Override
        public void onSeekStarted(AnalyticsListener.EventTime eventTime) {
            // onBufferingState reads this to tag a buffering span as seek-caused.
            seeking = true;
        }

        @Override
        public void onSeekProcessed(AnalyticsListener.EventTime eventTime) {
            seeking = false;
        }

        @Override
        public void onIsLoadingChanged(AnalyticsListener.EventTime eventTime, boolean success) {
            MediaPeriodId mediaId = eventTime.mediaPeriodId;
            if(mediaId != null && mediaId.isAd()){
                // An ad period is only logged; no tracking state changes.
                Logger.log("drop cdn tracking for ad exists.");
            }
        }

        @Override
        public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Surface surface) {
            if(player.isPlayingAd()){
                Logger.log("drop cdn tracking for render ad first frame.");
            }
            // The ad check only logs; base handling still runs.
            super.onRenderedFirstFrame(eventTime,surface);
        }

        @Override
        protected void onPlayerReleased() {
            // Buffering is closed and played time flushed before the reset, so both are reported
            // before the state is cleared.
            flushBuffering();
            flushPlayTime();
            resetState();
        }

        @Override
        protected void handleTrackGroups(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onElapsed(long elapsedTime) {
            // Elapsed times under 2000 ms are ignored.
            if(elapsedTime<reportThreshold){
                return ;
            }
            refreshDurationAndPosition();
            reportSeek(duration,position,elapsedTime);
        }

        @Override
        public void addListener(BasePlayer.PlayerHost host){
            super.addListener(host);
            // Replaces the values read in the constructor, including tag, so a sourceTag given to
            // CdnTracker gives way to the host's title here.
            this.cdnInfo = host.getPlayerConfig();
            this.isLive = host.isControlsVisible();
            this.tag = host.getCurrentTitle();
        }

        @Override
        public void pause(){
            // Flushes before pausing so time up to the pause is counted; the timer keeps running
            // until playWhenReady turns false.
            flushPlayTime();
            super.pause();
        }

        @Override
        protected void onPlaybackInfoUpdated(ExoPlaybackException error){
            Logger.log("drop cdn tracking for player error.");
            seeking = false;
            refreshDurationAndPosition();
            // resetState then drops any open buffering span and any unreported played time without
            // reporting them.
            reportPlayerError(duration,position,error.getMessage(),getPlayInfoUri(),player.isPlayingAd());
            resetState();
        }

        @Override
        protected void onBandwidthSample(int netState, long value, long time) {
            if(!started){
                try {
                    // started is set before the call, so a report that throws is neither retried
                    // nor propagated.
                    started = true;
                    reportError(netState,value,time);
                }catch (Exception e){
                    // ignored
                }
            }
        }
    }
}
