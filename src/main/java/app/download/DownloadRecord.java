/*
 * In-memory form of one download_app row, which DownloadDao fills field by field.
 */
package app.download;

public class DownloadRecord {

    public String resourceId;
    public String resourceType;
    public String resourceName;
    public long createTime;
    /**
     * A new record starts queued, and DownloadDao overwrites this with the stored state.
     */
    public DownloadState state = DownloadState.STATE_QUEUING;
    public long totalSize;
    public long receivedSize;
    public long downloadTime;
    public long latestTime;
    public String downloadUrl;
    public String logoUrl;

    public long getTotalSize() {
        return totalSize;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public long getReceivedSize() {
        return receivedSize;
    }

    public String getResourceId() {
        return resourceId;
    }
    public String getResourceName() {
        return resourceName;
    }

    public DownloadState getState() {
        return state;
    }

    /**
     * True only for STATE_FINISHED. Stopped, error and expired downloads all return false.
     */
    public boolean isFinished(){
        return state == DownloadState.STATE_FINISHED;
    }

}
