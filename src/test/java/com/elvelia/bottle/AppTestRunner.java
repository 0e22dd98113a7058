package com.elvelia.bottle;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubserver.StubServer;

/**
 * Robolectric with the stand-in backend: the server starts once per JVM, before the app's classes
 * read their settings, and its classes stay outside the sandbox so tests see the same server state.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StubServer.shared();
    }

    /**
     * Each test starts with both API settings on the stand-in, whatever an earlier test left,
     * without the earlier test's requests still in flight (their answers would land in this test),
     * and with clicks enabled.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        for (String name : new String[]{"com.elvelia.bottle.api.ApiHttpClient", "com.elvelia.live.api.ApiHttpClient"}) {
            Class<?> client = Class.forName(name, true, sandbox.getRobolectricClassLoader());
            Object http = client.getMethod("getHttpClient").invoke(null);
            if (http != null) {
                http.getClass().getMethod("cancelAllRequests", boolean.class).invoke(http, true);
            }
            client.getField("API_URL").set(null, StubServer.shared().apiUrl());
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // ButterKnife's click debounce is a static flag that a posted task clears; the looper reset
        // between tests can drop that task.
        Field debounce = Class.forName("butterknife.internal.DebouncingOnClickListener", true,
                sandbox.getRobolectricClassLoader()).getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .build();
    }
}
