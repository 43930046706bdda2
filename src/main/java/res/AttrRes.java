package res;

import java.util.Arrays;

/**
 * Theme attributes read for the survey submit button: surveyButton is the attribute set passed to
 * obtainStyledAttributes, the others are indices into it. The app declares no styleable of its
 * own for the button, so the set is made of the platform's android.R attrs; it is kept sorted, as
 * obtainStyledAttributes requires.
 */
public final class AttrRes {
    private AttrRes() {
    }

    public static final int[] surveyButton = {
            android.R.attr.textColorPrimary,
            android.R.attr.textColorTertiary,
            android.R.attr.colorAccent,
            android.R.attr.colorButtonNormal,
    };

    static {
        Arrays.sort(surveyButton);
    }

    public static final int enabledTextColor = Arrays.binarySearch(surveyButton, android.R.attr.textColorPrimary);
    public static final int disabledTextColor = Arrays.binarySearch(surveyButton, android.R.attr.textColorTertiary);
    public static final int enabledBackground = Arrays.binarySearch(surveyButton, android.R.attr.colorAccent);
    public static final int disabledBackground = Arrays.binarySearch(surveyButton, android.R.attr.colorButtonNormal);
}
