package com.selrator;

import java.io.IOException;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Robolectric's runner, with the replacement server started once per JVM and the endpoint setting
 * pointed at it before the app's classes load. Tests reach that server through {@link #SERVER}.
 * Every Robolectric test class runs under it: test classes share one sandbox and the app's classes
 * in it, so a class that ran first without the setting would leave the app on its own hosts.
 */
public class AppRunner extends RobolectricTestRunner {
    /** Key of the system property that holds the running server (tests load their own copy of this class). */
    public static final String SERVER = "selrator.test.server";

    static {
        try {
            StubServer server = StubServer.start(0);
            System.getProperties().put(SERVER, server);
            System.setProperty("selrator.endpoint", server.endpoint());
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
