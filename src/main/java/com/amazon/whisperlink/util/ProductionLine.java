/*
 * Runs Runnable tasks one at a time, in queue order, on one background thread owned by a Worker.
 * startWorking creates that Worker and stops any earlier one. doWork appends a task and
 * doWorkFirst prepends one, and both return false while no Worker exists. mWorker is guarded by
 * this object's monitor and the task list by the Worker's monitor. stopWorking drops pending tasks
 * and queues a stop task at the front.
 */
package com.amazon.whisperlink.util;

import java.util.LinkedList;

public class ProductionLine {
    private Worker mWorker;

    public ProductionLine() {
    }

    private Worker getWorker() {
        Worker t;
        synchronized (this) {
            t = this.mWorker;
        }
        return t;
    }

    public boolean doWork(Runnable work) {
        return goDoWork(work, false);
    }

    public boolean doWorkFirst(Runnable work) {
        return goDoWork(work, true);
    }

    /**
     * True means queued, not run; the task may still be flushed before it runs.
     */
    private boolean goDoWork(Runnable work, boolean first) {
        Worker t = getWorker();
        if (t == null) {
            return false;
        }
        if (first) {
            t.pushFirstWorkItem(work);
        } else {
            t.pushWorkItem(work);
        }
        return true;
    }

    public void startWorking() {
        synchronized (this) {
            if (this.mWorker != null) {
                this.mWorker.stop();
            }
            // Tasks left on the old worker were flushed by its stop and are lost.
            this.mWorker = new Worker();
            this.mWorker.start();
        }
    }

    public void stopWorking() {
        synchronized (this) {
            if (this.mWorker != null) {
                this.mWorker.stop();
                this.mWorker = null;
            }
        }
    }

    /**
     * Only items whose runtime class equals workClass exactly are removed.
     */
    public void flushWorkItems(Class<Runnable> workClass) {
        synchronized (this) {
            if (this.mWorker != null) {
                this.mWorker.flushAllWorkItemsOfType(workClass);
            }
        }
    }

    /**
     * Null matches every item, so the whole queue is emptied; a task already running continues.
     */
    public void flushWorkItems() {
        synchronized (this) {
            if (this.mWorker != null) {
                this.mWorker.flushAllWorkItemsOfType(null);
            }
        }
    }

    class Worker implements Runnable {
        private volatile boolean mRunning = true;
        private LinkedList<Runnable> work = new LinkedList();

        private void pushWorkItem(Runnable w) {
            synchronized (this) {
                this.work.add(w);
                notifyAll();
            }
        }

        private void pushFirstWorkItem(Runnable w) {
            synchronized (this) {
                this.work.addFirst(w);
                notifyAll();
            }
        }

        private Runnable getNextWorkItem() {
            synchronized (this) {
                if (this.work.isEmpty()) {
                    return null;
                }
                Runnable removeFirst = this.work.removeFirst();
                return removeFirst;
            }
        }

        private void flushAllWorkItemsOfType(Class<Runnable> workClass) {
            synchronized (this) {
                // Iterates over an array copy, so removing from the list cannot disturb the loop.
                for (Object obj : this.work.toArray()) {
                    if (workClass == null || obj.getClass() == workClass) {
                        this.work.remove(obj);
                    }
                }
            }
        }

        private void flushQueue() {
            synchronized (this) {
                this.work.clear();
            }
        }

        public void run() {
            int strikes = 0;
            while (this.mRunning) {
                Runnable action;
                synchronized (this) {
                    this.mRunning = true;
                    // Taking an item and calling wait() under the same monitor means a push
                    // between the empty check and the wait cannot be missed, because the pusher
                    // needs this monitor to call notifyAll.
                    action = getNextWorkItem();
                    if (action == null) {
                        try {
                            wait();
                            strikes = 0;
                        } catch (InterruptedException e) {
                            Thread.yield();
                            int strikes2 = strikes + 1;
                            // Ten interrupts in a row without a normal wake-up end the loop: the
                            // tenth interrupt sets strikes to 10 and mRunning to false.
                            if (strikes2 >= 10) {
                                this.mRunning = false;
                            }
                            strikes = strikes2;
                        }
                    }
                }
                // The task runs outside the monitor, so other threads can queue work while it
                // runs.
                if (action != null) {
                    action.run();
                    Thread.yield();
                }
            }
        }

        private void start() {
            synchronized (this) {
                new Thread(this).start();
            }
        }

        private void stop() {
            synchronized (this) {
                // Pending tasks are dropped first. The stop task then goes to the front, so it
                // runs next on the worker thread and clears mRunning, and run exits after it
                // returns.
                flushQueue();
                pushFirstWorkItem(new Runnable() {
                    public void run() {
                        synchronized (this) {
                            Worker.this.mRunning = false;
                        }
                    }
                });
            }
        }
    }
}
