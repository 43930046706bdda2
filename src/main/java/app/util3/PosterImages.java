/*
 * Picks poster images for cards and loads them with Glide. The URL getters take a resource's
 * posters via ResourceUtils.getPosters, optionally keep only those whose type contains a marker
 * string, scale a width and height from dimension resources with ScreenScaler, and let
 * MediaInfoHelper.getPosterUrl choose a URL for that size. The load methods do the same sizing,
 * then hand the URL to Glide with colour placeholders and an override size. A null context or a
 * missing or empty poster list leads to "" from getters and to no request from loaders.
 */
package app.util3;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import app.glide.GlideApp;
import app.glide.ScreenScaler;
import app.media.info.AppContextHolder;
import app.media.info.MediaInfoHelper;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;
import com.torvonex.videoplayer.tv.home.view.BlurringView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PosterImages {
    public PosterImages() {
    }

    /**
     * For a resource with posters typed "bigpic_16_9" and "portrait", only the first is kept. If
     * none match, an empty list still goes to getPosterUrl, whose result then decides what is
     * returned.
     */
    public static String getBigPicUrl(Context context, OnlineResource resource) {
        if (context == null) {
            return "";
        } else {
            List<Poster> posters = ResourceUtils.getPosters(resource);
            if (posters != null && posters.size() >= 1) {
                int width = ScreenScaler.getScaledDimension(context, R.dimen.card_background_width);
                int height = ScreenScaler.getScaledDimension(context, R.dimen.card_background_height);
                List<Poster> bigPosters = new ArrayList();
                Iterator iterator = posters.iterator();

                while(iterator.hasNext()) {
                    Poster poster = (Poster)iterator.next();
                    // getType() must be non-null for every poster, since contains is called on it.
                    if (poster.getType().contains("bigpic")) {
                        bigPosters.add(poster);
                    }
                }

                return MediaInfoHelper.getPosterUrl(bigPosters, width, height, true);
            } else {
                return "";
            }
        }
    }

    /**
     * Unlike the other getters this keeps every poster and only changes the target size to the
     * card item dimensions.
     */
    public static String getBackgroundUrl(Context context, OnlineResource resource) {
        if (context == null) {
            return "";
        } else {
            List<Poster> posters = ResourceUtils.getPosters(resource);
            if (posters != null && posters.size() >= 1) {
                int width = ScreenScaler.getScaledDimension(context, R.dimen.card_item_width);
                int height = ScreenScaler.getScaledDimension(context, R.dimen.card_item_height);
                List<Poster> bannerPosters = new ArrayList();
                Iterator iterator = posters.iterator();

                while(iterator.hasNext()) {
                    Poster poster = (Poster)iterator.next();
                    bannerPosters.add(poster);
                }

                return MediaInfoHelper.getPosterUrl(bannerPosters, width, height, true);
            } else {
                return "";
            }
        }
    }

    /**
     * Takes a poster list directly instead of a resource and keeps types containing
     * "mx_original_show_logo", sized to the original-logo dimensions also used by
     * loadOriginalLogo.
     */
    public static String getOriginalLogoUrl(Context context, List<Poster> posters) {
        if (context == null) {
            return "";
        } else if (posters != null && posters.size() >= 1) {
            int width = ScreenScaler.getScaledDimension(context, R.dimen.card_original_log_width);
            int height = ScreenScaler.getScaledDimension(context, R.dimen.card_original_log_height);
            List<Poster> logoPosters = new ArrayList();
            Iterator iterator = posters.iterator();

            while(iterator.hasNext()) {
                Poster poster = (Poster)iterator.next();
                if (poster.getType().contains("mx_original_show_logo")) {
                    logoPosters.add(poster);
                }
            }

            return MediaInfoHelper.getPosterUrl(logoPosters, width, height, true);
        } else {
            return "";
        }
    }

    /**
     * Keeps posters whose type contains "portrait", sized to the portrait card dimensions.
     */
    public static String getPortraitUrl(Context context, OnlineResource resource) {
        if (context == null) {
            return "";
        } else {
            List<Poster> posters = ResourceUtils.getPosters(resource);
            if (posters != null && posters.size() >= 1) {
                int width = ScreenScaler.getScaledDimension(context, R.dimen.card_item_portrait_width);
                int height = ScreenScaler.getScaledDimension(context, R.dimen.card_item_portrait_height);
                List<Poster> portraitPosters = new ArrayList();
                Iterator iterator = posters.iterator();

                while(iterator.hasNext()) {
                    Poster poster = (Poster)iterator.next();
                    if (poster.getType().contains("portrait")) {
                        portraitPosters.add(poster);
                    }
                }

                return MediaInfoHelper.getPosterUrl(portraitPosters, width, height, true);
            } else {
                return "";
            }
        }
    }

    /**
     * Uses the posters of the program's channel, not the program itself, unfiltered and sized to
     * the card background dimensions.
     */
    public static String getChannelPosterUrl(TVProgram live, Context context) {
        if (context != null && live != null) {
            List<Poster> posters = ResourceUtils.getPosters(live.getChannel());
            if (posters != null && posters.size() >= 1) {
                int width = ScreenScaler.getScaledDimension(context, R.dimen.card_background_width);
                int height = ScreenScaler.getScaledDimension(context, R.dimen.card_background_height);
                // A new ArrayList is handed on, so getPosterUrl never receives the list the
                // channel owns.
                List<Poster> defaultPosters = new ArrayList(posters);
                return MediaInfoHelper.getPosterUrl(defaultPosters, width, height, true);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Same channel posters as getChannelPosterUrl, but sized to the smaller card item dimensions.
     */
    public static String getProgramPosterUrl(TVProgram live, Context context) {
        if (context != null && live != null) {
            List<Poster> posters = ResourceUtils.getPosters(live.getChannel());
            if (posters != null && posters.size() >= 1) {
                int width = ScreenScaler.getScaledDimension(context, R.dimen.card_item_width);
                int height = ScreenScaler.getScaledDimension(context, R.dimen.card_item_height);
                List<Poster> defaultPosters = new ArrayList(posters);
                return MediaInfoHelper.getPosterUrl(defaultPosters, width, height, true);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Sizes to the banner background dimensions and delegates to loadPosters.
     */
    public static void loadBannerPoster(Context context, List<Poster> posters, ImageView imageView, boolean crop) {
        if (context == null) {
        } else {
            int width = ScreenScaler.getScaledDimension(context, R.dimen.banner_card_background_width);
            int height = ScreenScaler.getScaledDimension(context, R.dimen.banner_card_background_height);
            loadPosters(context, width, height, posters, imageView, crop);
        }
    }

    /**
     * Sizes to the big-picture background dimensions and delegates to loadPosters.
     */
    public static void loadBigPicPoster(Context context, List<Poster> posters, ImageView imageView, boolean crop) {
        if (context == null) {
        } else {
            int width = ScreenScaler.getScaledDimension(context, R.dimen.bigpic_background_width);
            int height = ScreenScaler.getScaledDimension(context, R.dimen.bigpic_background_height);
            loadPosters(context, width, height, posters, imageView, crop);
        }
    }

    /**
     * Sizes to the card background dimensions and hands off to loadBlurredSized, which also
     * refreshes the blur overlay.
     */
    public static void loadBlurredPoster(Context context, List<Poster> posters, ImageView imageView, BlurringView blurringView, boolean crop) {
        if (context == null) {
        } else {
            int width = ScreenScaler.getScaledDimension(context, R.dimen.card_background_width);
            int height = ScreenScaler.getScaledDimension(context, R.dimen.card_background_height);
            loadBlurredSized(context, width, height, posters, imageView, blurringView, crop);
        }
    }

    /**
     * Loads like loadPosters, but adds a listener that refreshes the blur overlay once the image
     * has loaded. Placeholder and error are both black, and crop only controls whether Glide skips
     * its memory cache.
     */
    public static void loadBlurredSized(final Context context, int width, int height, List<Poster> posters, final ImageView imageView, final BlurringView blurringView, boolean crop) {
        if (context == null) {
        } else {
            String posterUrl = MediaInfoHelper.getPosterUrl(posters, width, height, true);
            // override(width, height) makes Glide decode at the scaled card size rather than the
            // view's measured size.
            RequestOptions options = (new RequestOptions()).placeholder(R.color.black).error(R.color.black).skipMemoryCache(crop).override(width, height);
            Context finalContext = context;
            // Glide rejects loads started with a destroyed Activity, so the request falls back to
            // the application context and is then no longer tied to that Activity's lifecycle.
            if (context instanceof Activity && ((Activity)context).isDestroyed()) {
                Log.e("context",""+context);
                finalContext = AppContextHolder.getAppContext();
            }
            GlideApp.with(finalContext).load(posterUrl).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide show the black error colour as usual.
                    return false;
                }

                // Refresh the blur overlay once the poster is ready.
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    blurringView.setBlurredView(imageView);
                    blurringView.invalidate();
                    // Returning false leaves Glide to put the drawable into the view as normal.
                    return false;
                }
            }).dontAnimate().into(imageView);
        }
    }

    /**
     * Loads at the given size with transparent placeholder and error and always skips the memory
     * cache, so a poster is decoded again on each call.
     */
    public static void loadPosterSized(Context context, int width, int height, List<Poster> posters, ImageView imageView) {
        if (context == null) {
        } else {
            String posterUrl = MediaInfoHelper.getPosterUrl(posters, width, height, true);
            RequestOptions options = (new RequestOptions()).placeholder(R.color.common_color_transparent).error(R.color.common_color_transparent).skipMemoryCache(true).override(width, height);
            Context finalContext = context;
            if (context instanceof Activity && ((Activity)context).isDestroyed()) {
                Log.e("context",""+context);
                finalContext = AppContextHolder.getAppContext();
            }
            GlideApp.with(finalContext).load(posterUrl).apply(options).into(imageView);
        }
    }

    /**
     * Sizes to the original-logo dimensions and uses the transparent loader, so no black box shows
     * before or instead of the logo.
     */
    public static void loadOriginalLogo(Context context, List<Poster> posters, ImageView imageView) {
        if (context == null) {
        } else {
            int width = ScreenScaler.getScaledDimension(context, R.dimen.card_original_log_width);
            int height = ScreenScaler.getScaledDimension(context, R.dimen.card_original_log_height);
            loadPosterSized(context, width, height, posters, imageView);
        }
    }

    /**
     * Shared loader for the banner and big-picture paths: black placeholder and error, decoding at
     * the given size, and the same destroyed-Activity fallback as loadBlurredSized.
     */
    public static void loadPosters(Context context, int width, int height, List<Poster> posters, ImageView imageView, boolean crop) {
        if (context == null) {
        } else {
            String posterUrl = MediaInfoHelper.getPosterUrl(posters, width, height, true);
            RequestOptions options = (new RequestOptions()).placeholder(R.color.black).error(R.color.black).skipMemoryCache(crop).override(width, height);
            Context finalContext = context;
            if (context instanceof Activity && ((Activity)context).isDestroyed()) {
                Log.e("context",""+context);
                finalContext = AppContextHolder.getAppContext();
            }
            GlideApp.with(finalContext).load(posterUrl).apply(options).into(imageView);
        }
    }

    /**
     * Passes its arguments straight to Glide with no null check and no destroyed-Activity
     * fallback, so the caller must pass a live context.
     */
    public static void loadUrl(ImageView imageView, RequestOptions options, Context context, String posterUrl) {
        GlideApp.with(context).load(posterUrl).apply(options).into(imageView);
    }
}
