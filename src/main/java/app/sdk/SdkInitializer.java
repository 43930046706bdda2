/*
 * Runs the SDK's one-time setup. After a null check on the context, the first call sets the flag
 * and initialises settings, environment, the rect JSON factory and telemetry, in that order; later
 * calls do nothing.
 */
package app.sdk;

import android.content.Context;

import tracking.Environment;
import tracking.Settings;
import tracking.Telemetry;

import util.Preconditions;
import app.util.RectJsonFactory;

public class SdkInitializer {
    private boolean initialized;

    private void validateContext(Context context){
        Preconditions.checkNotNull(context,"Application Context cannot be null");

    }

    void initialize(Context applicationContext) {
        validateContext(applicationContext);
        if(!isInitialized()) {
            // The flag is set before the setup calls, so a call made while setup is still running
            // skips it.
            setInitialized(true);
            Settings.getInstance().init(applicationContext);
            Environment.getInstance().init(applicationContext);
            RectJsonFactory.init(applicationContext);
            Telemetry.getInstance().init(applicationContext);

        }
    }

    void setInitialized(boolean status){
        this.initialized = status;
    }
   boolean isInitialized(){
        return initialized;
    }
}
