package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

import f3.h_2;
import f3.m_2;

import i3.g_2;

/**
 * Request manager that hands out {@link GlideRequest} builders and keeps its options as
 * {@link GlideOptions}.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(com.bumptech.glide.Glide glide, h_2 lifecycle,
                         m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void s(g_2 options) {
        // Options always reach the superclass as GlideOptions. Any other g_2 is passed as a new
        // GlideOptions copied through a().
        if (options instanceof GlideOptions) {
            super.s(options);
        } else {
            super.s(new GlideOptions().a(options));
        }
    }

    public GlideRequests applyOptions(g_2 options) {
        return (GlideRequests) super.c(options);
    }

    // Refinements to change the return type.
    @Override
    public <ResourceType> GlideRequest<ResourceType> d(Class<ResourceType> resourceClass) {
        // Constructs the GlideRequest directly, with this manager as owner. Callers get the
        // subclass without a cast.
        return new GlideRequest<>(b, this, resourceClass, c);
    }

    @Override
    public GlideRequest<Bitmap> g() {
        return (GlideRequest<Bitmap>) super.g();
    }

    @Override
    public GlideRequest<Drawable> h() {
        return (GlideRequest<Drawable>) super.h();
    }

    public GlideRequest<Drawable> loadFromString(String string) {
        return (GlideRequest<Drawable>) super.p(string);
    }
}
