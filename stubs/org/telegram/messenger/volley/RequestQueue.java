// Stand-in for Volley's RequestQueue (the HTTP library the Telegram client bundles under this package): runs
// each request on a small background executor and posts its answer to the main looper; not the real thing.
package org.telegram.messenger.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    private static final AtomicInteger pending = new AtomicInteger();
    private static final ExecutorService executor;

    static {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "volley-network");
                thread.setDaemon(true);
                return thread;
            }
        });
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public RequestQueue() {
    }

    public <T> Request<T> add(final Request<T> request) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        pending.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Runnable delivery = request.perform();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            delivery.run();
                        } finally {
                            pending.decrementAndGet();
                        }
                    }
                });
            }
        });
        return request;
    }

    /** For tests: requests added whose answer has not been delivered on the main thread yet. */
    public static int pendingRequests() {
        return pending.get();
    }
}
