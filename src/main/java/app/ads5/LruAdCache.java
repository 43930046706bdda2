/*
 * Named pools of loaded ads, grouped into per-category lists and registered in a static map by
 * name. Each pool's map is access-ordered and capped at maxSize categories, so touching a category
 * marks it recent, and a new category beyond the cap evicts the least recently used one together
 * with its whole list. The default category is the null key. getAds can merge a category with the
 * default ads into one sorted list.
 */
package app.ads5;

import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.nativead.internal.LoadedAd;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LruAdCache implements AdPool<LoadedAd> {
    /**
     * LinkedHashMap accepts a null key, so default ads sit under null beside named categories.
     */
    public static final String DEFAULT_CATEGORY = null;
    /**
     * Most getAds paths and both visitors hand out these live lists, not copies, so changes made
     * by callers change the pool.
     */
    private final LinkedHashMap<String, LinkedList<LoadedAd>> lists;
    private final int maxSize;
    private final float loadFactor;
    private final Comparator<LoadedAd> comparator;

    /**
     * Keyed by pool name. A pool's maxSize, loadFactor and comparator are fixed at creation.
     */
    private static final HashMap<String, LruAdCache> caches = new HashMap<>();

    private LruAdCache(){
        this(5,0.75f,null);
    }

    private LruAdCache(int maxSize, float loadFactor, Comparator<LoadedAd> comparator) {
        this.maxSize = maxSize;
        this.loadFactor = loadFactor;
        this.comparator = comparator;
        // 创建LinkedHashMap对象,为LRU缓存
        lists = new LinkedHashMap<String, LinkedList<LoadedAd>>(maxSize, loadFactor, true) {

            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                // 当map中的数据量大于指定的缓存个数(这里是maxSize)时，自动移除最老的数据
                return size() > LruAdCache.this.maxSize;
            }
        };
    }

    public static AdPool<LoadedAd> getOrCreate(String name, int maxSize, Comparator<LoadedAd> comparator){
        return getOrCreate(name,maxSize,0.75f,comparator);
    }
    /**
     * Example: ("feed", 3, c) creates a 3-category pool; a later ("feed", 10, d) returns that same
     * 3-category pool with comparator c.
     */
    public static AdPool<LoadedAd> getOrCreate(String name, int maxSize, float loadFactor, Comparator<LoadedAd> comparator){
        LruAdCache adCache = caches.get(name);
        if(adCache==null){
            adCache =  new LruAdCache(maxSize, loadFactor, comparator);
            caches.put(name,adCache);
        }

        return adCache;
    }

    /**
     * Fails every failable ad in every pool with UN_KNOWN, then empties the lists; the pools stay
     * registered.
     */
    public static void clearAll(){
        for (Map.Entry<String, LruAdCache> entry : caches.entrySet()) {
            LruAdCache cache = entry.getValue();
            if (cache.lists != null && cache.lists.keySet().size() > 0) {
                for (Map.Entry<String,LinkedList<LoadedAd>> al : cache.lists.entrySet()) {
                    for (LoadedAd ad : al.getValue()) {
                        // Ads that are not NativeAd instances are dropped without being failed.
                        if (ad instanceof ads.nativead.NativeAd) {
                            ((ads.nativead.NativeAd) ad).failWith(Reason.UN_KNOWN);
                        }
                    }
                }
                cache.lists.clear();
            }
        }
    }

    /**
     * Case-insensitive and null-aware; two nulls are equal through the reference check.
     */
    private static boolean equalsKey(String key1, String key2){
        if (key1 == key2){
            return true;
        }

        if (key1 == null){
            return false;
        }

        if (key2 == null){
            return false;
        }

        return key1.equalsIgnoreCase(key2);
    }

    @Override
    public List<LoadedAd> getAds(String category, boolean fallbackToDefault) {
        LinkedList<LoadedAd> ads = lists.get(category);
        LinkedList<LoadedAd> defaultAds = lists.get(LruAdCache.DEFAULT_CATEGORY); // 默认广告位
        // The raw category list, possibly null, is returned when no fallback is asked, when the
        // default itself is requested, or when there are no default ads.
        if (!fallbackToDefault || equalsKey(category, DEFAULT_CATEGORY) || defaultAds==null || defaultAds.isEmpty()){
            return ads;
        }
        if (ads==null||ads.isEmpty()){
            return defaultAds;
        }
        // Default ads are added before category ads. Collections.sort is stable, so ads the
        // comparator ranks equal keep that default-first order in the new list.
        LinkedList<LoadedAd> adList = new LinkedList<>();
        adList.addAll(defaultAds);
        adList.addAll(ads);
        Collections.sort(adList,comparator);
        return adList;
    }

    @Override
    public String getCategory() {
        return DEFAULT_CATEGORY;
    }

    @Override
    public void forEachList(ListVisitor<LoadedAd> visitor) {
        if (visitor == null){
            return;
        }

        // Iterating values() does not reorder an access-ordered map, so visiting leaves recency
        // unchanged.
        for(List<LoadedAd> al :lists.values()){
            if (al!=null) {
                visitor.accept(al);
            }
        }
    }

    @Override
    public List<LoadedAd> getAdsByCategory(String category) {
        return getAds(category,false);
    }

    @Override
    public void forEachInCategory(String category, ListVisitor<LoadedAd> visitor) {
        if (visitor == null || lists.get(category) == null){
            return;
        }

        visitor.accept(lists.get(category));
    }

    @Override
    public void addAd(String category, LoadedAd ad) {
        // Lists are created lazily, and a null category stores default ads. The same ad is not
        // checked for duplicates, and only the number of categories is capped, not a list's
        // length.
        LinkedList<LoadedAd> adList = lists.get(category);
        if (adList == null){
            adList = new LinkedList<>();
            lists.put(category, adList);
        }
        adList.add(ad);
    }
}
