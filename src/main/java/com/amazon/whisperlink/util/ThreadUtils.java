/*
 * Static thread helpers shared by the library. Every thread is made by TaggingThreadFactory, which
 * names it "WP_<instance>_<tag>_<n>" and places it in one shared thread group. Work is sent to two
 * shared pools: a cached worker pool and a single-thread scheduled main thread. The tagged
 * variants wrap the work with decorate, which logs a queueing-time metric and renames the thread
 * while the work runs. setupDecoration and cleanupDecoration have to be called as a pair. A
 * periodic thread dump of the group can be switched on and off on the main thread.
 */
package com.amazon.whisperlink.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {
    private static final String MASTER_THREAD_NAME = "WhisperPlayMainThread";
    private static final ExecutorService mPool;
    private static final Runnable mThreadDump;
    /**
     * Read without the lock but written only inside enableThreadDump's synchronized block.
     */
    private static volatile boolean mThreadDumpEnabled;
    private static ScheduledFuture<?> mThreadDumpFuture;
    private static final ScheduledExecutorService mWPThread;
    private static final String TAG = ThreadUtils.class.getSimpleName();
    /**
     * ThreadGroup(String) makes this a child of the loading thread's group; dumpThreads enumerates
     * that parent.
     */
    private static final ThreadGroup mGroup = new ThreadGroup("WPThreadGroup");

    /**
     * INSTANCE_COUNTER is shared by all factories, so two factories with the same tag still
     * produce different names, e.g. "WP_4_io_0" and "WP_5_io_0". mCount numbers the threads within
     * one factory.
     */
    public static class TaggingThreadFactory implements ThreadFactory {
        public static final AtomicInteger INSTANCE_COUNTER = new AtomicInteger(0);
        private static final String SDK_NAME = "WP";
        private static final String SEPARATOR = "_";
        public final AtomicInteger mCount = new AtomicInteger(0);
        private final String mThreadName;

        public TaggingThreadFactory(String tag) {
            StringBuilder append = new StringBuilder().append(SDK_NAME).append("_").append(INSTANCE_COUNTER.incrementAndGet()).append("_").append(tag).append("_");
            this.mThreadName = append.toString();
        }

        public Thread newThread(Runnable runnable) {
            return new Thread(ThreadUtils.mGroup, runnable, this.mThreadName + this.mCount.getAndIncrement());
        }
    }

    static {
        // Field initializers above, including mGroup, run first in textual order, so the factories
        // here already have the group.
        mPool = newCachedThreadPool("WPWorker");
        // One thread, so everything posted to it runs one task at a time in scheduled order.
        mWPThread = newScheduledThreadPool(MASTER_THREAD_NAME, 1);
        mThreadDump = new Runnable() {
            public void run() {
                Log.debug(ThreadUtils.TAG, "***** Thread Dump Start *****");
                ThreadUtils.dumpThreads();
                Log.debug(ThreadUtils.TAG, "***** Thread Dump End *****");
            }
        };
    }

    /**
     * Pass the tag and saved name returned by setupDecoration; the name is restored even when the
     * tag is null.
     */
    static void cleanupDecoration(String taskTag, String saveName) {
        if (taskTag != null) {
            Log.debug(TAG, "End " + Thread.currentThread().getName());
        }
        Thread.currentThread().setName(saveName);
    }

    private static String buildThreadInfo(Thread thread) {
        StringBuilder sb = new StringBuilder("Thread:");
        sb.append(thread.getName()).append(" ");
        if (thread.isDaemon()) {
            sb.append("Daemon").append(" ");
        }
        sb.append("Status:").append(thread.getState().name());
        // For the main scheduled thread, the pending work count is added to its line.
        if (thread.getName().indexOf(MASTER_THREAD_NAME) != -1 && (mWPThread instanceof ScheduledThreadPoolExecutor)) {
            sb.append(" Queue Size:").append(((ScheduledThreadPoolExecutor) mWPThread).getQueue().size());
        }
        return sb.toString();
    }

    /**
     * The metric is lateness in microseconds: posted with 200 ms delay and started 250 ms later,
     * it logs 250000 - 200000 = 50000. After each run the start time and offset are reset to the
     * interval, so a repeating task measures against the fixed delay after its last run.
     */
    private static Runnable decorate(String tag, Runnable runnable, String metricsTag, long delay, long interval) {
        return new Runnable() {
            private long mOffset = delay * 1000;
            private long mStartTime = System.nanoTime() / 1000;

            public void run() {
                long replaceOffset = System.nanoTime() / 1000;
                Log.metric(null, metricsTag, Log.LogHandler.Metrics.ADD_TIMER, ((replaceOffset - this.mStartTime) - this.mOffset));
                String originName = ThreadUtils.setupDecoration(tag);
                try {
                    runnable.run();
                } finally {
                    ThreadUtils.cleanupDecoration(tag, originName);
                    this.mStartTime = System.nanoTime() / 1000;
                    this.mOffset = interval * 1000;
                }
            }
        };
    }

    /**
     * Subtracts delay unscaled; the only caller passes 0, so the metric is the full queueing time
     * in microseconds.
     */
    private static <T> Callable<T> decorate(String tag, Callable<T> callable, String metricsTag, long delay) {
        return new Callable<T>() {
            private long mStartTime = System.nanoTime() / 1000;

            public T call() throws Exception {
                long now = System.nanoTime() / 1000;
                Log.metric(null, metricsTag, Log.LogHandler.Metrics.ADD_TIMER, ((now - this.mStartTime) - delay));
                String originName = ThreadUtils.setupDecoration(tag);
                try {
                    T call = callable.call();
                    return call;
                } finally {
                    ThreadUtils.cleanupDecoration(tag, originName);
                }
            }
        };
    }

    /**
     * Enumerates the parent of the library group recursively into an array sized from an estimate;
     * empty slots are skipped. Threads in the library group, one of its subgroups or a group named
     * "WPThreads" go into the first, sorted list. Threads elsewhere whose names start with "WP_"
     * get an extra line naming their group.
     */
    public static void dumpThreads() {
        ThreadGroup group = mGroup;
        int count = group.activeCount();
        ThreadGroup parent = group.getParent();
        int parentCount = parent.activeCount();
        Thread[] threads = new Thread[parentCount];
        List<String> wpThreads = new ArrayList(count);
        List<String> others = new ArrayList(parentCount - count);
        parent.enumerate(threads, true);
        int clingCount = 0;
        for (Thread t : threads) {
            if (t == null) {
                continue;
            }
            ThreadGroup tg = t.getThreadGroup();
            if (mGroup.equals(tg) || mGroup.parentOf(tg) || (tg != null && "WPThreads".equals(tg.getName()))) {
                wpThreads.add(buildThreadInfo(t));
            } else {
                others.add(buildThreadInfo(t));
                if (t.getName().startsWith("WP_")) {
                    tg = t.getThreadGroup();
                    StringBuilder append = new StringBuilder().append("  Above thread group:");
                    String name = tg != null ? tg.getName() : "noGroup";
                    others.add(append.append(name).toString());
                }
            }
            if (t.getName().contains("cling")) {
                clingCount++;
            }
        }
        Log.debug(TAG, "Thread dump of " + count + " threads for " + mGroup.getName() + " and " + clingCount + " cling threads out of total:" + parentCount);
        Collections.sort(wpThreads);
        for (String ts : wpThreads) {
            Log.debug(TAG, ts);
        }
        Log.debug(TAG, "=======================");
        for (String ts2 : others) {
            Log.debug(TAG, ts2);
        }
    }

    /**
     * The first dump comes 5 s after enabling, then one every 2 s on the main thread.
     * cancel(false) lets a dump that is already running finish. Repeating the current setting does
     * nothing, so no second schedule is made.
     */
    public static void enableThreadDump(boolean enable) {
        synchronized (ThreadUtils.class) {
            if (mThreadDumpEnabled != enable) {
                if (enable) {
                    mThreadDumpFuture = mWPThread.scheduleAtFixedRate(mThreadDump, 5, 2, TimeUnit.SECONDS);
                } else if (mThreadDumpFuture != null) {
                    mThreadDumpFuture.cancel(false);
                    mThreadDumpFuture = null;
                }
                mThreadDumpEnabled = enable;
            }
        }
    }

    public static ThreadGroup getWPGroup() {
        return mGroup;
    }

    /**
     * Each call makes a new factory, so each pool gets its own instance number in its thread
     * names.
     */
    public static ExecutorService newCachedThreadPool(String tag) {
        return Executors.newCachedThreadPool(new TaggingThreadFactory(tag));
    }

    public static ExecutorService newFixedThreadPool(String tag, int size) {
        return Executors.newFixedThreadPool(size, new TaggingThreadFactory(tag));
    }

    public static ScheduledExecutorService newScheduledThreadPool(String tag, int size) {
        return Executors.newScheduledThreadPool(size, new TaggingThreadFactory(tag));
    }

    public static ExecutorService newSingleThreadExecutor(String tag) {
        return Executors.newSingleThreadExecutor(new TaggingThreadFactory(tag));
    }

    /**
     * Returned unstarted and with no runnable, so starting it runs nothing unless a subclass
     * overrides run.
     */
    public static Thread newThread(String tag) {
        return newThread(tag, null);
    }

    public static Thread newThread(String tag, Runnable runnable) {
        return new TaggingThreadFactory(tag).newThread(runnable);
    }

    /**
     * Undecorated: no metric and no rename. The delay is in milliseconds.
     */
    public static void postDelayedToWPThread(Runnable runnable, long delay) {
        mWPThread.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * The interval runs from the end of one run to the start of the next, so runs never overlap.
     */
    public static void postDelayedToWPThread(Runnable runnable, long delay, long interval) {
        mWPThread.scheduleWithFixedDelay(runnable, delay, interval, TimeUnit.MILLISECONDS);
    }

    public static void postDelayedToWPThread(String tag, Runnable runnable, long delay) {
        mWPThread.schedule(decorate(tag, runnable, "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_", delay, 0), delay, TimeUnit.MILLISECONDS);
    }

    public static void postDelayedToWPThread(String tag, Runnable runnable, long delay, long interval) {
        mWPThread.scheduleWithFixedDelay(decorate(tag, runnable, "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_", delay, interval), delay, interval, TimeUnit.MILLISECONDS);
    }

    public static void postToWPThread(Runnable runnable) {
        mWPThread.execute(runnable);
    }

    public static void postToWPThread(String tag, Runnable runnable) {
        mWPThread.execute(decorate(tag, runnable, "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_", 0, 0));
    }

    /**
     * The thread is still renamed, with "TagUnset" as the tag.
     */
    public static void runInWorker(Runnable runnable) {
        runInWorker("TagUnset", runnable);
    }

    public static void runInWorker(String tag, Runnable runnable) {
        mPool.execute(decorate(tag, runnable, "WHISPERLINK_THREADPOOL_TASK_TIME_TO_RUN_", 0, 0));
    }

    /**
     * A null tag leaves the name as it is; otherwise "WP_2_WPWorker_0" with tag "sync" becomes
     * "WP_2_WPWorker_0(sync)". The returned original name is for cleanupDecoration.
     */
    static String setupDecoration(String taskTag) {
        String originName = Thread.currentThread().getName();
        if (taskTag != null) {
            Thread.currentThread().setName(originName + "(" + taskTag + ")");
            Log.debug(TAG, "Start " + Thread.currentThread().getName());
        }
        return originName;
    }

    /**
     * An interrupt ends the sleep early and is swallowed; Thread.sleep clears the flag when it
     * throws, so callers cannot see the interrupt afterwards.
     */
    public static void sleepQuitely(long milis) {
        try {
            Thread.sleep(milis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * The callable runs on the worker pool; an exception it throws surfaces from the returned
     * Future's get.
     */
    public static <T> Future<T> submitToWorker(String tag, Callable<T> callable) {
        return mPool.submit(decorate(tag, callable, "WHISPERLINK_THREADPOOL_TASK_TIME_TO_RUN_", 0));
    }
}
