/*
 * Bundles everything one ad load needs: context, parser format, listener, extras, size, loader
 * settings, ad unit config and a skip-cache flag. It is built only through AdRequestBuilder, whose
 * setters each return the builder for chaining. build() copies the builder's current values into a
 * new request, so later setter calls on the same builder don't change requests already built.
 * Object fields are copied by reference, so a request and its builder share the same Bundle and
 * listener.
 */
package ads.interstitial;

import android.content.Context;
import android.os.Bundle;

import ads.nativead.ConfigLoader;
import ads.nativead.NativeAdEvents;

import ads2.AbstractAdLoader;

import app.ads4.AdParser;
import app.navigation2.AdLoaderFactory;

public class AdRequest {

    public Context                      context;
    public AdParser                     format;
    public NativeAdEvents<AbstractAdLoader> listener;
    public Bundle                       extras;
    public int                          width;
    public int                          height;
    public AdLoaderFactory             settings;
    public ConfigLoader                 adUnit;
    /**
     * Read by the loader. AppStartInterstitial sets it from the "skip_cache_check" extra.
     */
    public boolean                      skipCache; // If true skip checking ad cache

    /**
     * Private, so AdRequestBuilder.build() is the only way to create a request.
     */
    private AdRequest(AdRequestBuilder builder) {
        // Read from the builder here
        this.width     = builder.width;
        this.height    = builder.height;
        this.extras    = builder.extras;

        this.context   = builder.context;
        this.listener  = builder.listener;
        this.format    = builder.format;
        this.settings  = builder.settings;
        this.adUnit    = builder.adUnit;
        this.skipCache = builder.skipCache;
    }

    public static final class AdRequestBuilder {

        private Context                      context;
        private AdParser                     format;
        private NativeAdEvents<AbstractAdLoader> listener;
        private Bundle                       extras;
        private int                          width;
        private int                          height;
        private AdLoaderFactory             settings;
        private ConfigLoader                 adUnit;
        /**
         * Defaults to false. width and height default to 0 when their setters are never called.
         */
        private boolean                      skipCache = false;

        public AdRequestBuilder setFormat(AdParser format) {
            this.format = format;
            return this;
        }

        public AdRequestBuilder setAdUnit(ConfigLoader adUnit) {
            this.adUnit = adUnit;
            return this;
        }

        /**
         * Does no validation: unset fields stay null or 0 in the built request.
         */
        public AdRequest build() {
            return new AdRequest(this);
        }

        public AdRequestBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public AdRequestBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public AdRequestBuilder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public AdRequestBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public AdRequestBuilder setListener(NativeAdEvents<AbstractAdLoader> listener) {
            this.listener = listener;
            return this;
        }

        public AdRequestBuilder setSettings(AdLoaderFactory settings) {
            this.settings = settings;
            return this;
        }

        public AdRequestBuilder setSkipCache(boolean skipCache) {
            this.skipCache = skipCache;
            return this;
        }

    }

}
