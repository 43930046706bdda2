package navigation;

import android.app.Activity;

import app.resource2.VideoResource;
import app.tracking.PlaybackParams;

/**
 * A navigation target holding a resource.
 */
public abstract class Navigation {


    /**
     * Null for PopNavigation; other subclasses hold the resource they open.
     */
    public final VideoResource info;

    protected Navigation(VideoResource info) {
        this.info = info;
    }


    /**
     * Navigate a resource in this activity.
     */
    public abstract void navigate(Activity activity, PlaybackParams tracker);

}
