/*
 * Runs Runnables on a ThreadPoolExecutor and keeps a list and count of the tasks that are running
 * right now. initialize adopts or builds the pool and creates a listener. execute gives each Task
 * an id, that listener and the log tag, then hands it to the pool. When the task runs, the
 * listener's start and completion callbacks add it to and remove it from the active list and
 * counter under activeTasksLock. The rejectWhenFull check reads that counter. shutDown and
 * shutdownNow drop the pool and the list and clear the initialized flag, so initialize has to be
 * called again before the next execute.
 */
package com.amazon.whisperlink.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Two locks are used: the instance monitor guards setup, submission and shutdown, while
 * activeTasksLock guards activeTasks and numThreadsInUse, which pool threads also touch through
 * the listener callbacks.
 */
public class TaskExecutor implements Executor {
    private static final int DEFAULT_THREAD_KEEP_ALIVE_TIME_IN_SECONDS = 60;
    /**
     * Null before initialize and after either shutdown; addTask and removeTask check for null and
     * skip the bookkeeping when it is null.
     */
    private List<Task> activeTasks;
    /**
     * Starts at 1 and grows by one for each submit; initialize never resets it, so ids stay
     * distinct across re-initialization.
     */
    private int executorTaskId = 1;
    private final Object activeTasksLock = new Object();
    private String logTag = "TaskExecutor.";
    private AtomicInteger numThreadsInUse;
    private boolean rejectWhenFull;
    private TaskExecutionListener taskListener;
    private int totalThreads;
    private ThreadPoolExecutor underlyingExecutor = null;
    private boolean initialized = false;

    /**
     * Wraps an optional Runnable; subclasses can override doRun and interrupt instead. Its id,
     * listener and log tag are set only by TaskExecutor.execute, so a Task run directly reports id
     * 0 and no events.
     */
    public static class Task implements Runnable {
        private TaskExecutionListener listener;
        private String logTag;
        private Runnable runnable;
        private int taskId;
        private String taskTag;

        public Task() {
        }

        public Task(String taskTag) {
            this.taskTag = taskTag;
        }

        public Task(Runnable runnable) {
            this.runnable = runnable;
        }

        public Task(String taskTag, Runnable runnable) {
            this.runnable = runnable;
            this.taskTag = taskTag;
        }

        private int getId() {
            return this.taskId;
        }

        private void setId(int id) {
            this.taskId = id;
        }

        private void setTaskListener(TaskExecutionListener Listener) {
            this.listener = Listener;
        }

        private void setLogTag(String tag) {
            this.logTag = tag;
        }

        protected void doRun() {
            if (this.runnable != null) {
                this.runnable.run();
            }
        }

        /**
         * No-op hook; shutDown calls it on each task still active when the first wait times out,
         * so a subclass can override it to stop its work.
         */
        public void interrupt() {
        }

        /**
         * The pool thread is renamed while the task runs, e.g. thread "WP_3_TaskExecutor.net_0"
         * running task 7 tagged "ping" becomes "WP_3_TaskExecutor.net_0(#7_ping)".
         */
        public void run() {
            String originName = ThreadUtils.setupDecoration("#" + this.taskId + getTaskTag());
            try {
                if (this.listener != null) {
                    this.listener.taskStarted(this);
                }
                doRun();
            } catch (Exception ex) {
                Log.error(this.logTag, "Exception when executing task with ID :" + this.taskId, ex);
                if (this.listener != null) {
                    this.listener.taskError(this, 0);
                }
            } finally {
                // Completion is always reported, even when the task failed
                try {
                    if (this.listener != null) {
                        this.listener.taskCompleted(this);
                    }
                } catch (Exception e2) {
                    Log.error(this.logTag, "Exception when completing task with ID :" + this.taskId, e2);
                }
                ThreadUtils.cleanupDecoration(getTaskTag(), originName);
            }
        }

        protected String getTaskTag() {
            // Null gives "" and "ping" gives "_ping", so the result is never null and can be
            // joined directly to the id.
            return this.taskTag == null ? "" : "_" + this.taskTag;
        }
    }

    interface TaskExecutionListener {
        void taskCompleted(Task task);

        void taskError(Task task, int i);

        void taskStarted(Task task);
    }

    /**
     * Ties task events to this executor's bookkeeping; initialize creates a new one each time it
     * runs.
     */
    class TaskListener implements TaskExecutionListener {
        private TaskListener() {
        }

        public void taskStarted(Task task) {
            TaskExecutor.this.addTask(task);
        }

        public void taskCompleted(Task task) {
            TaskExecutor.this.removeTask(task);
        }

        public void taskError(Task task, int errorCode) {
            Log.error(TaskExecutor.this.logTag, "Error executing task :" + task.getId() + ". Error Code :" + errorCode);
        }
    }

    /**
     * Only sets the log tag; an initialize call is required before any execute, which otherwise
     * throws IllegalStateException.
     */
    public TaskExecutor(String tag) {
        this.logTag += tag;
    }

    /**
     * Runs on the pool thread when a task starts, so the counter counts started tasks, not queued
     * ones. After shutdown the task is neither counted nor listed.
     */
    private void addTask(Task task) {
        synchronized (this.activeTasksLock) {
            if (this.activeTasks != null) {
                this.numThreadsInUse.incrementAndGet();
                this.activeTasks.add(task);
            } else {
                Log.debug(this.logTag, "Executor shutdown already. Could not execute task: " + task.getId() + ". #Threads in use :" + this.numThreadsInUse + ". #Total threads :" + this.totalThreads);
            }
        }
    }

    private ThreadPoolExecutor createDefaultExecutor(int totalThreads) {
        // Core and maximum size are both totalThreads and the queue is unbounded, so extra tasks
        // wait in the queue instead of being rejected. Core timeout lets idle threads exit after
        // 60 seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(totalThreads, totalThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadUtils.TaggingThreadFactory(this.logTag));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * ArrayList.remove matches with equals, which Task does not override, so the exact instance
     * that was added is removed.
     */
    private void removeTask(Task task) {
        synchronized (this.activeTasksLock) {
            if (this.activeTasks != null) {
                this.numThreadsInUse.decrementAndGet();
                this.activeTasks.remove(task);
            } else {
                Log.debug(this.logTag, "Executor shutdown already. Not removing task : " + task.getId() + ". #Threads in use :" + this.numThreadsInUse + ". #Total threads :" + this.totalThreads);
            }
        }
    }

    public void execute(String taskTag, Runnable runnable) {
        synchronized (this) {
            execute(new Task(taskTag, runnable));
        }
    }

    public void execute(Runnable runnable) {
        synchronized (this) {
            execute(new Task(runnable));
        }
    }

    /**
     * Removes tasks still waiting in the pool's queue, not running ones, then submits the new
     * runnable. Removed tasks never start, so they never touch the counter. The
     * LinkedBlockingQueue iterator is weakly consistent, so removing during the loop does not
     * throw ConcurrentModificationException.
     */
    public void clearQueueAndExecute(String taskTag, Runnable runnable) {
        synchronized (this) {
            if (runnable == null) {
                Log.debug(this.logTag, "Cannot execute a null runnable");
                return;
            }
            Iterator it = this.underlyingExecutor.getQueue().iterator();
            while (it.hasNext()) {
                Runnable item = (Runnable) it.next();
                this.underlyingExecutor.remove(item);
                Log.debug(this.logTag, "Clearing queue - removed task: " + item);
            }
            execute(taskTag, runnable);
        }
    }

    public void clearQueueAndExecute(Runnable runnable) {
        synchronized (this) {
            clearQueueAndExecute(null, runnable);
        }
    }

    public void execute(Task task) {
        synchronized (this) {
            if (!this.initialized) {
                throw new IllegalStateException("Task Executor not initialized");
            }
            synchronized (this.activeTasksLock) {
                // With rejectWhenFull and 4 threads, a fifth submit throws once 4 tasks have
                // started. Tasks still queued do not count, so the queue can still grow before
                // they start.
                if (this.rejectWhenFull && this.numThreadsInUse.get() >= this.totalThreads) {
                    throw new RejectedExecutionException("No free threads for execution. #Threads in use :" + this.numThreadsInUse.get() + ". #Total threads :" + this.totalThreads);
                }
            }
            // The id is set before the hand-off because the pool thread may start the task right
            // away and read it.
            int i = this.executorTaskId;
            this.executorTaskId = i + 1;
            task.setId(i);
            task.setTaskListener(this.taskListener);
            task.setLogTag(this.logTag);
            Log.debug(this.logTag, "Setting up task# " + task.getId() + " to execute. #Threads in use :" + this.numThreadsInUse.get() + ". #Total threads :" + this.totalThreads);
            this.underlyingExecutor.execute(task);
        }
    }

    @Deprecated
    public void initialize(int totalThreads, ThreadPoolExecutor executor) {
        synchronized (this) {
            initialize(totalThreads, executor, false);
        }
    }

    /**
     * Uses the pool's maximum size as the thread total for the rejectWhenFull check.
     */
    public void initialize(ThreadPoolExecutor executor, boolean rejectWhenFull) {
        synchronized (this) {
            initialize(executor.getMaximumPoolSize(), executor, rejectWhenFull);
        }
    }

    /**
     * A second call is ignored until a shutdown clears the flag. A null executor builds the
     * default pool with totalThreads threads; with a given pool, totalThreads is used only for the
     * rejection check.
     */
    @Deprecated
    public void initialize(int totalThreads, ThreadPoolExecutor executor, boolean rejectWhenFull) {
        synchronized (this) {
            if (this.initialized) {
                Log.debug(this.logTag, "Task Executor already initialized. Skipping initialization");
                return;
            }
            if (executor != null) {
                this.underlyingExecutor = executor;
            } else {
                this.underlyingExecutor = createDefaultExecutor(totalThreads);
            }
            this.totalThreads = totalThreads;
            synchronized (this.activeTasksLock) {
                // A fresh list and counter each time, so counts from a pool shut down earlier do
                // not carry over.
                this.activeTasks = new ArrayList();
                this.numThreadsInUse = new AtomicInteger(0);
            }
            this.taskListener = new TaskListener();
            this.initialized = true;
            this.rejectWhenFull = rejectWhenFull;
        }
    }

    public void initialize(int totalThreads) {
        synchronized (this) {
            initialize(totalThreads, null, false);
        }
    }

    /**
     * Two phases: the pool stops taking work and is awaited up to the forced timeout; if threads
     * are still running, each active task gets interrupt() and the wait continues for the rest of
     * the graceful timeout. With 1000 and 5000 it waits up to 1000 ms, then up to 4000 ms more.
     */
    public void shutDown(long forcedShutdownTimeoutInMilliSeconds, long gracefulTerminationTimeoutInMilliSeconds) {
        synchronized (this) {
            if (this.underlyingExecutor == null || this.underlyingExecutor.isShutdown()) {
                Log.info(this.logTag, "Executor Service was already shutdown");
            } else {
                this.underlyingExecutor.shutdown();
                // Zero or a negative value skips the first wait and goes straight to interrupting
                // active tasks.
                if (forcedShutdownTimeoutInMilliSeconds > 0) {
                    try {
                        this.underlyingExecutor.awaitTermination(forcedShutdownTimeoutInMilliSeconds, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Log.warning(this.logTag, "Interrupted waiting for Server termination", e);
                        // Restoring the flag also makes the check before the second wait skip it.
                        Thread.currentThread().interrupt();
                    }
                }
                if (!this.underlyingExecutor.isTerminated()) {
                    synchronized (this.activeTasksLock) {
                        if (this.activeTasks != null && !this.activeTasks.isEmpty()) {
                            for (Task task : this.activeTasks) {
                                task.interrupt();
                            }
                        }
                        // The list is dropped under the lock, so tasks that finish later skip
                        // removeTask and the counter is no longer updated.
                        this.activeTasks = null;
                    }
                    // If the graceful timeout is not larger than the forced one, no second wait
                    // happens.
                    if (gracefulTerminationTimeoutInMilliSeconds - forcedShutdownTimeoutInMilliSeconds > 0 && !Thread.currentThread().isInterrupted()) {
                        try {
                            this.underlyingExecutor.awaitTermination(gracefulTerminationTimeoutInMilliSeconds - forcedShutdownTimeoutInMilliSeconds, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e2) {
                            Log.warning(this.logTag, "Interrupted waiting for Server termination", e2);
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                // The pool reference is cleared even if tasks are still running; they go on
                // without bookkeeping.
                this.underlyingExecutor = null;
                this.initialized = false;
            }
        }
    }

    /**
     * Expects an initialized executor. The pool's shutdownNow interrupts its threads and returns
     * the queued tasks that never started; the optional wait is then bounded by the given timeout.
     */
    public List<Runnable> shutdownNow(long gracefulTerminationTimeoutInMilliSeconds) {
        List<Runnable> shutdownNow;
        synchronized (this) {
            shutdownNow = this.underlyingExecutor.shutdownNow();
            synchronized (this.activeTasksLock) {
                this.activeTasks = null;
            }
            if (gracefulTerminationTimeoutInMilliSeconds > 0 && !Thread.currentThread().isInterrupted()) {
                try {
                    this.underlyingExecutor.awaitTermination(gracefulTerminationTimeoutInMilliSeconds, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Log.warning(this.logTag, "shutdownNow() interrupted.");
                    Thread.currentThread().interrupt();
                }
            }
            this.underlyingExecutor = null;
            this.initialized = false;
        }
        return shutdownNow;
    }
}
