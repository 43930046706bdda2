package res;

import com.torvonex.videoplayer.television.R;

/** View ids and view-tag keys of the ad and survey views (values of the app's R.id). */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int enabledTag = R.id.enabledTag;
    public static final int clickableTag = R.id.clickableTag;
    public static final int title = R.id.title;
    public static final int subtitle = R.id.subtitle;
    public static final int icon = R.id.icon;
    public static final int surveyOptionsGrid = R.id.surveyOptionsGrid;
    public static final int surveyAnswerText = R.id.surveyAnswerText;
    public static final int callToAction = R.id.callToAction;
    public static final int surveyOptionRadio = R.id.surveyOptionRadio;
    public static final int surveyOptionCheckContainer = R.id.surveyOptionCheckContainer;
    public static final int submit = R.id.submit;
    public static final int body = R.id.body;
    public static final int store = R.id.store;
    public static final int label = R.id.label;
    public static final int advertiser = R.id.advertiser;
    public static final int mainImage = R.id.mainImage;
    public static final int image = R.id.image;
    public static final int progress = R.id.progress;
    public static final int adIdTag = R.id.adIdTag;
    public static final int tv_message = R.id.tv_message;
    public static final int snackbar_content = R.id.snackbar_content;
    public static final int cover = R.id.cover;
    public static final int description = R.id.description;
    public static final int action = R.id.action;
    public static final int interstitialImage = R.id.interstitialImage;
    public static final int surveyOptionCheckBox = R.id.surveyOptionCheckBox;
    public static final int surveyOptionText = R.id.surveyOptionText;
    public static final int adIcon = R.id.adIcon;
    public static final int adHeadline = R.id.adHeadline;
    public static final int adBadge = R.id.adBadge;
    public static final int input = R.id.input;
    public static final int warning = R.id.warning;
    public static final int charCount = R.id.charCount;
    public static final int cancel = R.id.cancel;
    public static final int ROOT = R.id.interstitialRoot;
    public static final int CONTENT = R.id.interstitialContent;
    public static final int OVERLAY = R.id.interstitialOverlay;
    public static final int CLOSE_BUTTON = R.id.interstitialClose;
}
