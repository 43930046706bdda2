package stubs.server;

import org.junit.After;
import org.junit.Before;

import app.net.BackendRedirect;

/** A test whose app talks to a backend stand-in of its own, started before each test and stopped after it. */
public abstract class BackendTest {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop();
    }
}
