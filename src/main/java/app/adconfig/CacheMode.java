package app.adconfig;

import android.content.Context;

/**
 * The app's site, content category and store page as a bid request names them (AdSettings2 holds
 * one for every request AdFetcher makes).
 */
public class CacheMode {
    private final Context context;
    private String siteUrl;
    private String category;
    private String storeUrl;

    public CacheMode(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }
}
