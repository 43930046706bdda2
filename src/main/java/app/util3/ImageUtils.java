/*
 * Thin wrappers that start Glide image loads into an ImageView with caller-supplied request
 * options, plus a default option set.
 */
package app.util3;

import android.content.Context;
import android.widget.ImageView;

import app.glide.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class ImageUtils {

    public static void load(Context context, String url, ImageView imageView, RequestOptions options) {
        GlideApp.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Delegates unchanged to load.
     */
    public static void loadImage(Context context, String url, ImageView imageView, RequestOptions options) {
        load(context, url, imageView, options);
    }

    public static RequestOptions defaultOptions() {
        // DiskCacheStrategy.ALL keeps both the downloaded source data and the decoded, transformed
        // images on disk.
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
