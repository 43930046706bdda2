package app.glide;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Static entry points that return this app's {@link GlideRequests} instead of the plain
 * request manager.
 */
public final class GlideApp {

    /**
     * @see com.bumptech.glide.Glide#with(Context)
     */
    public static GlideRequests with(Context context) {
        // Each cast assumes Glide returns a GlideRequests. Any other RequestManager subclass
        // throws ClassCastException here, and the same applies to the other overloads.
        return (GlideRequests) Glide.with(context);
    }

    /**
     * @see com.bumptech.glide.Glide#with(Fragment)
     */
    @SuppressWarnings("deprecation")
    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * @see com.bumptech.glide.Glide#with(FragmentActivity)
     */
    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
