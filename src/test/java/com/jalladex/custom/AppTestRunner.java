package com.jalladex.custom;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;
import net.HttpClient;

/**
 * Runs the tests under Robolectric against the API stand-in: one server per test JVM, started
 * before any Application is created, with the app's server setting pointing at it.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static ApiServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    static synchronized void startServer() {
        // The runner is built once per test class, so the null check keeps a single server and
        // server setting for the whole JVM; synchronized covers runners built concurrently.
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty(HttpClient.SERVER_SETTING, server.baseUrl());
        }
    }
}
