// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.ImaSdkSettings (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {
    private String ppid;
    private String language = "en";
    private boolean debugMode;
    /**
     * Ignored in this stub; in the SDK, false holds each break until start().
     */
    private boolean autoPlayAdBreaks = true;

    ImaSdkSettings() {}

    public String getPpid() { return ppid; }

    public void setPpid(String ppid) { this.ppid = ppid; }

    public String getLanguage() { return language; }

    public void setLanguage(String language) { this.language = language; }

    public boolean isDebugMode() { return debugMode; }

    public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }

    public boolean getAutoPlayAdBreaks() { return autoPlayAdBreaks; }

    public void setAutoPlayAdBreaks(boolean autoPlay) { autoPlayAdBreaks = autoPlay; }
}
