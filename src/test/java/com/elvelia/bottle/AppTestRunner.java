package com.elvelia.bottle;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.InterruptedIOException;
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

    private static final String[] CLIENTS = {"com.elvelia.bottle.api.ApiHttpClient", "com.elvelia.live.api.ApiHttpClient"};
    private Sandbox sandbox;

    /**
     * Each test starts with both API settings on the stand-in, whatever an earlier test left,
     * and with clicks enabled.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        this.sandbox = sandbox;
        for (String name : CLIENTS) {
            Class.forName(name, true, sandbox.getRobolectricClassLoader()).getField("API_URL").set(null, StubServer.shared().apiUrl());
        }
        // The HTTP library shares one HttpContext among a client's concurrent requests, so one request
        // can meet the connection that another has just released ("Connection has been shut down",
        // before anything is sent). Such a request is tried again, as a dropped connection is.
        Class.forName("com.loopj.android.http.AsyncHttpClient", true, sandbox.getRobolectricClassLoader())
                .getMethod("allowRetryExceptionClass", Class.class).invoke(null, InterruptedIOException.class);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // ButterKnife's click debounce is a static flag that a posted task clears; the looper reset
        // between tests can drop that task.
        Field debounce = Class.forName("butterknife.internal.DebouncingOnClickListener", true,
                sandbox.getRobolectricClassLoader()).getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        // FileDownloader's message station waits for the batch it posted before it posts the next;
        // a batch dropped by that reset would hold back every later download's callbacks.
        Class<?> station = Class.forName("com.liulishuo.filedownloader.FileDownloadMessageStation", true,
                sandbox.getRobolectricClassLoader());
        Object messages = station.getMethod("getImpl").invoke(null);
        for (String queue : new String[]{"waitingQueue", "disposingList"}) {
            Field f = station.getDeclaredField(queue);
            f.setAccessible(true);
            ((java.util.Collection<?>) f.get(messages)).clear();
        }
    }

    /**
     * The test's requests still in flight are cancelled before the looper reset clears what they
     * posted, so no answer lands in the next test. Off the main thread the library cancels at once.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        Thread cancel = new Thread(() -> {
            try {
                for (String name : CLIENTS) {
                    Object http = Class.forName(name, true, sandbox.getRobolectricClassLoader()).getMethod("getHttpClient").invoke(null);
                    if (http != null) {
                        http.getClass().getMethod("cancelAllRequests", boolean.class).invoke(http, true);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        cancel.start();
        try {
            cancel.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.afterTest(method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .build();
    }
}
