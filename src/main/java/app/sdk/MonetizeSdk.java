package app.sdk;

import android.content.Context;

public final class MonetizeSdk {
    private static SdkInitializer initializer = new SdkInitializer();

    /*
        Initializes the SDK with the application context of the given context.
    */
    public static void initialize(Context context) {
        // Only the application context is passed on, so the SDK never holds a shorter-lived
        // context such as an Activity.
        initializer.initialize(context.getApplicationContext());
    }

    /*
        Returns whether the SDK has been initialized.
    */
    public static boolean isInitialized() {
        return initializer.isInitialized();
    }
}
