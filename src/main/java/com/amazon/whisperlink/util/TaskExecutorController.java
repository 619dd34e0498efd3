/*
 * Runs a TaskRunner on its own daemon thread, with a private TaskExecutor of numThreads threads.
 * start creates that thread once; the thread builds and initializes the executor, hands it to the
 * runner and calls run. When run returns or throws, the executor is shut down at once and the
 * status becomes stopped. The status never goes back to unstarted, so each controller runs its
 * runner at most once.
 */
package com.amazon.whisperlink.util;

import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutorController {
    private static final Integer STATUS_STARTED = Integer.valueOf(1);
    private static final Integer STATUS_STOPPED = Integer.valueOf(2);
    private static final Integer STATUS_UNSTARTED = Integer.valueOf(0);
    private final String logTag;
    private Thread myThread = null;
    private final int numThreads;
    private AtomicInteger status = new AtomicInteger(STATUS_UNSTARTED.intValue());
    private TaskExecutor taskExecutor = null;
    private final TaskRunner taskRunner;

    /**
     * Subclasses put their work in run and submit work through execute, which silently drops
     * submissions made before the controller has set the executor.
     */
    public static abstract class TaskRunner implements Runnable {
        private TaskExecutor taskExecutor = null;

        private void setTaskExecutor(TaskExecutor taskExecutor) {
            this.taskExecutor = taskExecutor;
        }

        public void execute(TaskExecutor.Task task) {
            if (this.taskExecutor != null) {
                this.taskExecutor.execute(task);
            }
        }

        public void execute(Runnable runnable) {
            if (this.taskExecutor != null) {
                this.taskExecutor.execute(runnable);
            }
        }

        public abstract void run();
    }

    public TaskExecutorController(String tag, int numThreads, TaskRunner taskRunner) {
        this.logTag = "TEC." + tag;
        this.numThreads = numThreads;
        this.taskRunner = taskRunner;
    }

    public void start() {
        // Only a start from unstarted launches the thread and marks the status started; any
        // other status is left as it is.
        if (this.status.compareAndSet(STATUS_UNSTARTED.intValue(), STATUS_STARTED.intValue())) {
            this.myThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        TaskExecutorController.this.taskExecutor = new TaskExecutor(TaskExecutorController.this.logTag);
                        TaskExecutorController.this.taskExecutor.initialize(TaskExecutorController.this.numThreads);
                        TaskExecutorController.this.taskRunner.setTaskExecutor(TaskExecutorController.this.taskExecutor);
                        TaskExecutorController.this.taskRunner.run();
                    } finally {
                        if (TaskExecutorController.this.taskExecutor != null) {
                            // A timeout of 0 means no waiting: queued tasks are discarded and
                            // running pool threads are interrupted.
                            TaskExecutorController.this.taskExecutor.shutdownNow(0);
                        }
                        // Set in finally, so the status becomes stopped whether the runner
                        // returned or threw.
                        TaskExecutorController.this.status.set(TaskExecutorController.STATUS_STOPPED);
                    }
                }
            });
            // Daemon, so this thread does not keep the JVM running on its own.
            this.myThread.setDaemon(true);
            this.myThread.setName(this.logTag);
            this.myThread.start();
            return;
        }
        Log.debug(this.logTag, "start(), invalid status=" + this.status.get());
    }

    /**
     * Always sets the status to stopped, so stopping an unstarted controller also blocks any later
     * start. Only a started controller has its thread interrupted; the runner must react to the
     * interrupt to end and trigger the executor shutdown.
     */
    public void stop() {
        Integer prevStatus = this.status.getAndSet(STATUS_STOPPED);
        if (prevStatus == STATUS_STARTED) {
            this.myThread.interrupt();
            this.myThread = null;
            return;
        }
        Log.debug(this.logTag, "stop(), invalid status=" + prevStatus);
    }
}
