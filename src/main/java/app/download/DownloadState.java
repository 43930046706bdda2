/*
 * Rows store these by ordinal, so the order of the constants must stay fixed.
 */
package app.download;

public enum  DownloadState {
    STATE_QUEUING, STATE_STARTED, STATE_STOPPED, STATE_FINISHED, STATE_ERROR,STATE_EXPIRED
}
