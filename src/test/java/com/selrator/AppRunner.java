package com.selrator;

import java.io.IOException;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Robolectric's runner, with the replacement server started once per JVM and the endpoint setting
 * pointed at it before the app's classes load.
 */
public class AppRunner extends RobolectricTestRunner {
    static {
        try {
            System.setProperty("selrator.endpoint", StubServer.start(0).endpoint());
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
