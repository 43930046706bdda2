/*
 * Holds one channel's display data: name, slug, URL and icon resource id. create fills all of
 * these, and the id stays 0 until setId stores one.
 */
package app.channel;

public class Channel {
    private String name;
    /**
     * Stays 0 until setId runs, so a lookup for id 0 can match a channel that was never given an
     * id.
     */
    private long id;
    private String slug;
    private String url;
    private int iconRes;

    public Channel() {
    }

    private Channel(String name, String slug, String url, int iconRes) {
        this.name = name;
        this.slug = slug;
        this.url = url;
        this.iconRes = iconRes;
    }

    public static Channel create(String name, String slug, String url, int iconRes) {
        return new Channel(name, slug, url, iconRes);
    }

    public String getUrl() {
        return url;
    }

    public long getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getSlug() {
        return slug;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }
}
