/*
 * Navigation target that opens its single resource through a ResourceOpener, created once for each
 * instance.
 */
package navigation;

import android.app.Activity;

import app.home.ResourceOpener;
import app.home.ResourceOpenerApi;
import app.resource2.VideoResource;
import app.tracking.PlaybackParams;

/**
 * A Simple navigation that only contains a single resource.
 */
public class SimpleNavigation extends Navigation {

    ResourceOpenerApi navigator;

    public SimpleNavigation(VideoResource info) {
        super(info);
        navigator = new ResourceOpener();
    }

    @Override
    public void navigate(Activity activity, PlaybackParams tracker) {
        // The activity is attached on every navigate call before opening, so the opener uses the
        // activity from the most recent call.
        navigator.attachActivity(activity);
        navigator.openResource(info, -1, tracker);
    }
}
