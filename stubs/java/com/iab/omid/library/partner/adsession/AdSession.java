// Stand-in for the IAB Open Measurement SDK's adsession.AdSession (not served by any registry). A session is
// created and kept (getSessions, isStarted and isFinished let a test see them); no verification script is run and
// nothing is measured or sent.
package com.iab.omid.library.partner.adsession;

import com.iab.omid.library.partner.Omid;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdSession {
    private static final List<AdSession> sessions = new CopyOnWriteArrayList<>();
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
        AdSession session = new AdSession(configuration, context);
        sessions.add(session);
        return session;
    }

    /** Stand-in only: the sessions made so far, oldest first. */
    public static List<AdSession> getSessions() { return Collections.unmodifiableList(sessions); }

    public String getAdSessionId() { return adSessionId; }

    public void start() {
        if (!finished) started = true;
    }

    public void finish() {
        if (started) finished = true;
    }

    /** Stand-in only: start was called before any finish. */
    public boolean isStarted() { return started; }

    /** Stand-in only: finish was called after start. */
    public boolean isFinished() { return finished; }
}
