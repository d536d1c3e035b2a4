/*
 * Runs tests under Robolectric but keeps the stubs.server package out of its instrumenting class
 * loader, so the servers load once per JVM and every sandbox shares their state and open ports.
 */
package com.brivarel.shop;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the stand-in servers loaded once per JVM (not once per sandbox), so every test
 * class talks to the same servers on their fixed ports.
 */
public class ShopTestRunner extends RobolectricTestRunner {
    public ShopTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Gson is excluded as well, so the JsonObject values the servers hand back are the same
        // classes the tests use.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.server")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }
}
