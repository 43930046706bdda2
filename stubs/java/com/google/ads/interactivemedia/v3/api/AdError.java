// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdError (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    public enum AdErrorType { LOAD, PLAY }

    public enum AdErrorCode {
        VAST_MALFORMED_RESPONSE(100), UNKNOWN_AD_RESPONSE(200), VAST_TRAFFICKING_ERROR(200), VAST_LOAD_TIMEOUT(301),
        VAST_TOO_MANY_REDIRECTS(302), VIDEO_PLAY_ERROR(400), VAST_MEDIA_LOAD_TIMEOUT(402), VAST_LINEAR_ASSET_MISMATCH(403),
        OVERLAY_AD_PLAYING_FAILED(500), OVERLAY_AD_LOADING_FAILED(502), VAST_NONLINEAR_ASSET_MISMATCH(503),
        COMPANION_AD_LOADING_FAILED(603), UNKNOWN_ERROR(900), VAST_EMPTY_RESPONSE(1009), FAILED_TO_REQUEST_ADS(1005),
        VAST_ASSET_NOT_FOUND(1007), ADS_REQUEST_NETWORK_ERROR(1012), INVALID_ARGUMENTS(1101), PLAYLIST_NO_CONTENT_TRACKING(1205),
        UNEXPECTED_ADS_LOADED_EVENT(1206), ADS_PLAYER_NOT_PROVIDED(1207);

        private final int code;

        AdErrorCode(int code) { this.code = code; }

        public int getErrorNumber() { return code; }
    }

    private final AdErrorType errorType;
    private final AdErrorCode errorCode;

    public AdError(AdErrorType errorType, AdErrorCode errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public AdErrorType getErrorType() { return errorType; }

    public AdErrorCode getErrorCode() { return errorCode; }

    public int getErrorCodeNumber() { return errorCode.getErrorNumber(); }

    @Override
    public String toString() { return "AdError [errorType: " + errorType + ", errorCode: " + errorCode + ", message: " + getMessage() + "]"; }
}
