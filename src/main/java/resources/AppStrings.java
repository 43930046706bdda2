package resources;

import com.torvonex.videoplayer.television.R;

/** String resources of the survey and app-install views (values of the app's R.string). */
public final class AppStrings {
    private AppStrings() {
    }

    public static final int surveyNoAnswer = R.string.surveyNoAnswer;
    public static final int charCountFormat = R.string.charCountFormat;
    public static final int submitted = R.string.submitted;
    public static final int submitSuccess = R.string.submitSuccess;
    public static final int submitFailed = R.string.submitFailed;
    public static final int alreadyResponded = R.string.alreadyResponded;
    public static final int openApp = R.string.openApp;
    public static final int downloading = R.string.downloading;
    public static final int install = R.string.install;
    public static final int sizeBytes = R.string.sizeBytes;
    public static final int sizeKilobytes = R.string.sizeKilobytes;
    public static final int sizeMegabytes = R.string.sizeMegabytes;
    public static final int sizeGigabytes = R.string.sizeGigabytes;
    public static final int sizeProgress = R.string.sizeProgress;
    public static final int downloadCompleted = R.string.downloadCompleted;
}
