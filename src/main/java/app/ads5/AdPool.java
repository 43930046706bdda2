package app.ads5;

import java.util.List;

/**
 * Ads kept in lists by category; the default category is the one others can fall back to.
 */
public interface AdPool<T> {

    List<T> getAds(String category, boolean fallbackToDefault);

    String getCategory();

    void forEachList(ListVisitor<T> visitor);

    List<T> getAdsByCategory(String category);

    void forEachInCategory(String category, ListVisitor<T> visitor);

    void addAd(String category, T ad);
}
