package app.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;

import i3.g_2;

import o2.m_2;

import r2.i_2;

import z2.j_2;

/**
 * Request options whose chained methods return this type.
 */
public final class GlideOptions extends g_2 {

    /**
     * Exposes super.c() under a readable name and returns it as GlideOptions.
     * GlideRequest.lockRequestOptions depends on this.
     */
    public GlideOptions lockOptions() {
        return (GlideOptions) super.c();
    }

    /**
     * Every override below only calls the same superclass method and casts the result. This keeps
     * chained calls typed as GlideOptions. A cast can only succeed if the superclass returns this
     * object or another GlideOptions.
     */
    @Override
    @SuppressWarnings("deprecation")
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    /**
     * GlideRequest and GlideRequests call new GlideOptions().a(x) to turn any g_2 into a
     * GlideOptions. Changing this method changes that conversion.
     */
    @Override
    @SuppressWarnings({"unchecked", "deprecation"})
    public GlideOptions a(g_2 other) {
        return (GlideOptions) super.a(other);
    }

    @Override
    @SuppressWarnings({"rawtypes", "CheckResult"})
    public GlideOptions r0(m_2<Bitmap> transformation) {
        return (GlideOptions) super.r0(transformation);
    }

    /**
     * Declared final, so subclasses cannot change this step of the chain.
     */
    @Override
    public final GlideOptions l(j_2 strategy) {
        return (GlideOptions) super.l(strategy);
    }

    @Override
    public GlideOptions W() {
        return (GlideOptions) super.W();
    }

    @Override
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions U() {
        return (GlideOptions) super.U();
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions S() {
        return (GlideOptions) super.S();
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions T() {
        return (GlideOptions) super.T();
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions h(i_2 strategy) {
        return (GlideOptions) super.h(strategy);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions j0(o2.h_2 strategy) {
        return (GlideOptions) super.j0(strategy);
    }

    @Override
    @SuppressWarnings({"unchecked", "CheckResult"})
    public <T> GlideOptions i0(o2.i_2<T> option, T value) {
        return (GlideOptions) super.i0(option, value);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions n(o2.b_2 decodeFormat) {
        return (GlideOptions) super.n(decodeFormat);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions e(Class<?> clazz) {
        return (GlideOptions) super.e(clazz);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions m(int id) {
        return (GlideOptions) super.m(id);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions e0(int id) {
        return (GlideOptions) super.e0(id);
    }

    /**
     * GlideRequest.setOptionFlag goes through this override.
     */
    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions p0(boolean flag) {
        return (GlideOptions) super.p0(flag);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions v0(boolean flag) {
        return (GlideOptions) super.v0(flag);
    }

    /**
     * The override size is passed through unchanged. ScreenScaler supplies already-scaled card
     * sizes through g_2 directly.
     */
    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions d0(int overrideWidth, int overrideHeight) {
        return (GlideOptions) super.d0(overrideWidth, overrideHeight);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions o0(float sizeMultiplier) {
        return (GlideOptions) super.o0(sizeMultiplier);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideOptions f0(Priority priority) {
        return (GlideOptions) super.f0(priority);
    }
}
