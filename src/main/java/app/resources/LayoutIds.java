package app.resources;

public final class LayoutIds {

    /**
     * Fixed resource id; it must equal the packaged layout's id.
     */
    public static final int layoutId = 2131492868;

    public static final int MX_INTERSTITIAL_AD = com.torvonex.videoplayer.television.R.layout.mx_interstitial_ad;
    public static final int NATIVE_INTERSTITIAL_AD = com.torvonex.videoplayer.television.R.layout.native_interstitial_ad;
    /** A native ad's view in NativeInterstitialAdActivity, for ads that have no layout of their own. */
    public static final int NATIVE_INTERSTITIAL_AD_VIEW = com.torvonex.videoplayer.television.R.layout.native_interstitial_ad_view;
    public static final int custom_snackbar = com.torvonex.videoplayer.television.R.layout.custom_snackbar;
    public static final int nativeAdContainer = com.torvonex.videoplayer.television.R.layout.native_ad_container;
    /** The container an offer ad's panel view is inflated into. */
    public static final int adContainer = nativeAdContainer;
    public static final int surveyAdContainer = com.torvonex.videoplayer.television.R.layout.survey_ad_container;
    public static final int surveyAdContent = com.torvonex.videoplayer.television.R.layout.survey_ad_content;
    public static final int surveyInputDialog = com.torvonex.videoplayer.television.R.layout.survey_input_dialog;
    public static final int surveyOptionItem = com.torvonex.videoplayer.television.R.layout.survey_option_item;
}
