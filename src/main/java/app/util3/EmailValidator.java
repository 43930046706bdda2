package app.util3;

import android.text.TextUtils;
import android.util.Patterns;

public final class EmailValidator {

    private EmailValidator() {
    }

    /**
     * True for a non-empty address of the form name@domain.tld.
     */
    public static boolean isValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
