/*
 * Declares the control calls of an ad player and the callbacks it reports through. Each call and
 * most callbacks take an AuthToken for the ad concerned, and volume comes from VolumeProvider.
 * Listeners are added and removed explicitly.
 */
package app.auth;

import ads.core.AdProgressInfo;

/**
 * Device independent interface for playing / loading ads.
 *
 */
public interface AdPlayer extends VolumeProvider {

    void loadAd(AuthToken id, AdProgressInfo adInfo);

    void play(AuthToken id);

    void pause(AuthToken id);

    void stopAd(AuthToken id);

    void addListener(AdPlayerListener onAdPlayStateChangeListener);

    void removeListener(AdPlayerListener onAdPlayStateChangeListener);


    interface AdPlayerListener {
        void onAdLoaded(AuthToken id);

        void onAdPlayed(AuthToken id);

        void onAdProgress(AuthToken id, PlaybackProgress currentProgress);

        void onAdPaused(AuthToken id);

        void onAdResumed(AuthToken id);

        void onAdEnded(AuthToken id);

        void onAdError(AuthToken id);

        void onAdSkipped(AuthToken id);

        /**
         * The only callback with no token.
         */
        void onContentComplete();
    }
}
