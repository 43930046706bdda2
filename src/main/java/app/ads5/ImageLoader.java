package app.ads5;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads offer-ad images (icon, cover, interstitial) into their ImageViews through Glide, at the
 * size the view will show them.
 */
public class ImageLoader {

    private static volatile ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    /** A width or height of 0 or less loads the image at its own size. */
    public void load(String url, int width, int height, ImageTarget target) {
        if (TextUtils.isEmpty(url) || target == null) return;
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(target);
    }

    /** Shows the loaded image in its view; a failed load leaves the view as it was. */
    public static class ImageTarget extends CustomViewTarget<ImageView, Drawable> {
        /** The url names the image only for the caller; the request itself carries it. */
        public ImageTarget(ImageView view, String url) {
            super(view);
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            view.setImageDrawable(resource);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
        }

        @Override
        protected void onResourceCleared(@Nullable Drawable placeholder) {
            view.setImageDrawable(placeholder);
        }
    }
}
