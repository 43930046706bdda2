package app.channel;

/**
 * Name, slug, URL and icon are fixed at creation. Only the id can change later, and it stays 0
 * until setId is called.
 */
public class Channel {
    private String name;
    private long id;
    private String slug;
    private String url;
    private int iconRes;

    public Channel() {
    }

    private Channel(String str, String str2, String str3, int i) {
        this.name = str;
        this.slug = str2;
        this.url = str3;
        this.iconRes = i;
    }

    public static Channel create(String str, String str2, String str3, int i) {
        return new Channel(str, str2, str3, i);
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
