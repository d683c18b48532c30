package com.evdetec.patient;

import org.junit.After;
import org.junit.Before;

import backend.BackendServer;

/** A job test with its own backend stand-in (TestScreens.startServer), stopped after each test. */
public abstract class BackendTestBase {

    protected BackendServer mServer;

    @Before
    public void startServer() {
        mServer = TestScreens.startServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }
}
