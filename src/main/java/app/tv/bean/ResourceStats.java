/*
 * Holds watch, watchlist, album and video counts that ResourceDetail.initFromJson copies from a
 * profile. Setters store values exactly as given, and this class declares no getters.
 */
package app.tv.bean;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

public class ResourceStats extends OnlineResource {

    private int watchCount;

    private int inWatchlist;

    private int albumCount;

    private int videoCount;

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }

    public void setInWatchlist(int inWatchlist) {
        this.inWatchlist = inWatchlist;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }
}
