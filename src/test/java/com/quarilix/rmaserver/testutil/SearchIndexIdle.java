package com.quarilix.rmaserver.testutil;

import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * After each test and each test class, waits until the worker that writes the search index in the background (one
 * per JVM, as in the server) has no task left, so that a test's temporary folder is not written while it is deleted.
 * Registered for every test by auto-detection (src/test/resources: junit-platform.properties, META-INF/services).
 */
public class SearchIndexIdle implements AfterEachCallback, AfterAllCallback {

    @Override
    public void afterEach(ExtensionContext context) throws Exception {
        await();
    }

    @Override
    public void afterAll(ExtensionContext context) throws Exception {
        await();
    }

    private static void await() throws Exception {
        // The private static fields are read by name; renaming them in NdRmaSearchHelper makes
        // this throw NoSuchFieldException.
        Field thread = NdRmaSearchHelper.class.getDeclaredField("executorThread");
        Field tasks = NdRmaSearchHelper.class.getDeclaredField("taskQueue");
        thread.setAccessible(true);
        tasks.setAccessible(true);
        // At most 300 × 100 ms, about 30 s, then it returns without failing. A null worker means
        // none was ever started.
        for (int i = 0; i < 300; i++) {
            Thread worker = (Thread) thread.get(null);
            Collection<?> queue = (Collection<?>) tasks.get(null);
            // idle: waiting in the queue for the next task (a running task works or sleeps)
            if (worker == null || (queue == null || queue.isEmpty()) && worker.getState() == Thread.State.WAITING)
                return;
            Thread.sleep(100);
        }
    }
}
