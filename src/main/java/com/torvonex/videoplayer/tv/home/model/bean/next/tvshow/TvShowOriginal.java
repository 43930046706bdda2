/*
 * Extends the show model so that, while posters are parsed, those typed as the original-show
 * background or foreground are held as single posters instead of joining the ordinary poster list.
 * Their URLs are read back through getters that return null when no such poster was found.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.tvshow;

import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;

public class TvShowOriginal extends TvShow {

    private static final String TAG = "TvShowOriginal";

    private static final String ORIGINAL_SHOW_BG = "original_show_background";
    private static final String ORIGINAL_SHOW_FG = "original_show_foreground";

    public TvShowOriginal() {

    }


    private Poster backgroundPoster;
    private Poster foregroundPoster;

    public String getBackgroundPosterUrl() {
        return backgroundPoster == null ? null : backgroundPoster.getUrl();
    }

    public String getForegroundPosterUrl() {
        return foregroundPoster == null ? null : foregroundPoster.getUrl();
    }

    @Override
    protected boolean handleSpecialPoster(Poster poster) {
        boolean handled = true;
        String ptype = poster.getType();
        if (ORIGINAL_SHOW_BG.equals(ptype)) {
            backgroundPoster = poster;
        } else if (ORIGINAL_SHOW_FG.equals(ptype)) {
            foregroundPoster = poster;
        } else {
            handled = false;
        }
        return handled;
    }
}
