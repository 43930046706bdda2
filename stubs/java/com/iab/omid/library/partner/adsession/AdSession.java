// Stand-in for the IAB Open Measurement SDK's adsession.AdSession (not served by any registry). A session is
// created and kept; no verification script is run and nothing is measured or sent.
package com.iab.omid.library.partner.adsession;

import com.iab.omid.library.partner.Omid;

import java.util.UUID;

public final class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private final String adSessionId = UUID.randomUUID().toString();
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) throw new IllegalStateException("Method called before OM SDK activation");
        if (configuration == null) throw new IllegalArgumentException("AdSessionConfiguration is null");
        if (context == null) throw new IllegalArgumentException("AdSessionContext is null");
        return new AdSession(configuration, context);
    }

    public String getAdSessionId() { return adSessionId; }

    public void start() {
        if (!finished) started = true;
    }

    public void finish() {
        if (started) finished = true;
    }
}
