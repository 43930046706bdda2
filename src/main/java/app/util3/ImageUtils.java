package app.util3;

import android.content.Context;
import android.widget.ImageView;

import app.glide.GlideApp;
import i3.g_2;
import r2.i_2;

public final class ImageUtils {

    /**
     * The load is tied to the given context's lifecycle.
     */
    public static void loadWithOptions(Context context, String url, ImageView imageView, g_2 options) {
        GlideApp.with(context)
                .x(options)
                .B(url)
                .p(imageView);
    }

    public static g_2 defaultOptions() {
        return new g_2().h(i_2.a);
    }
}
