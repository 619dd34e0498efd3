/*
 * Accepts client connections on a server transport and runs each one in a thread-pool worker. The
 * worker builds a processor, transports and protocols from the inherited factories, then processes
 * requests until the client ends or the server stops. An optional table maps each worker thread to
 * its client, so code running on that thread can look up its connection through currentTransport.
 * serve blocks its caller until stop, called from another thread, sets the shared flag and
 * interrupts the transport so accept returns. The pool is then shut down, and serve waits up to
 * the stop timeout before clearing the serving flag.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.util.Log;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.AbstractServer;
import unnamed.Protocol;
import unnamed.RegistrarTransportException;
import unnamed.ServerTransport;
import unnamed.Transport;
import unnamed.TransportException;
import unnamed.TProcessor;

/**
 * Thread pool server that can track the client transport served by each worker thread.
 */
public class TThreadPoolServer2 extends AbstractServer {

    private static final String TAG = "TThreadPoolServer2";

    private ExecutorService executorService_;

    /**
     * Stays null unless a table is passed to the two-argument constructor. Hashtable is
     * synchronized, so workers can put and remove entries at the same time.
     */
    private Hashtable<Thread, Transport> activeConns;

    private final TimeUnit stopTimeoutUnit;

    private final long stopTimeoutVal;

    /**
     * Volatile so that a stop() on another thread is seen by the accept loop and by each worker
     * between process calls.
     */
    private volatile boolean stopped_;

    public TThreadPoolServer2(Args args) {
        // Passing null turns tracking off, so currentTransport then always returns null.
        this(null, args);
    }

    /**
     * Create Worker pool using synchronous Queue.
     *
     * @param activeConns hashtable tracking active connections
     * @param args server arguments
     */
    public TThreadPoolServer2(Hashtable<Thread, Transport> activeConns, Args args) {
        super(args);
        // A SynchronousQueue holds no tasks, so execute either hands the task to an idle thread or
        // starts a new one up to maxWorkerThreads. Past that limit, execute throws
        // RejectedExecutionException, which serve handles.
        SynchronousQueue<Runnable> executorQueue = new SynchronousQueue<Runnable>();

        stopTimeoutUnit = args.stopTimeoutUnit;
        stopTimeoutVal = args.stopTimeoutVal;

        // Threads above minWorkerThreads end after 60 idle seconds; with the default maximum of
        // Integer.MAX_VALUE, a thread is added for every concurrent client.
        executorService_ =
                new ThreadPoolExecutor(
                        args.minWorkerThreads,
                        args.maxWorkerThreads,
                        60,
                        TimeUnit.SECONDS,
                        executorQueue);

        if (activeConns != null) {
            this.activeConns = activeConns;
        }
    }

    /**
     * Returns the client served by the calling thread. It returns null when tracking is off, or
     * when the caller is not a worker inside its processing loop, because the entry is put only
     * after the factories succeed and is removed in finally.
     */
    public Transport currentTransport() {
        if (activeConns == null) {
            return null;
        }
        return activeConns.get(Thread.currentThread());
    }

    @Override
    public void serve() {
        try {
            // When listen fails, serve logs and returns without ever setting the serving flag.
            serverTransport_.listen();
        } catch (TransportException ttx) {
            Log.error(TAG, "Error occurred during listening.", ttx);
            return;
        }

        stopped_ = false;
        setServing(true);
        while (!stopped_) {
            try {
                Log.debug(TAG, "before accept, server transport=" + serverTransport_);
                // accept blocks until a client connects or the transport is interrupted; a null
                // result is skipped.
                Transport client = serverTransport_.accept();
                if (null != client) {
                    WorkerProcess wp = null;
                    Log.debug(TAG, "creating worker process");
                    wp = new WorkerProcess(client);
                    try {
                        executorService_.execute(wp);
                    } catch (RejectedExecutionException ree) {
                        // When the pool refuses the task, the worker runs on the accepting thread
                        // itself, so no further clients are accepted until this one finishes.
                        wp.run();
                    }
                }
                Log.debug(TAG, "after accept, server transport=" + serverTransport_);
            } catch (TransportException ttx) {
                // Ignore the exception if we are stopping intentionally.
                if (!stopped_) {
                    Log.warning(
                            TAG, "Transport error occurred during acceptance of message.", ttx);
                }
            }
        }

        // shutdown accepts no new tasks but lets running workers continue; each one sees stopped_
        // after its current process call returns.
        executorService_.shutdown();

        // Loop until awaitTermination finally does return without an interrupted
        // exception, so that the workers get the remaining stop timeout to finish.
        long timeoutMS = stopTimeoutUnit.toMillis(stopTimeoutVal);
        long now = System.currentTimeMillis();
        // Example: with the default 60 seconds, timeoutMS is 60000; an interrupt after 1500 ms
        // retries with 58500. The loop ends once awaitTermination returns, whether or not all
        // workers finished, or when the budget drops below zero.
        while (timeoutMS >= 0) {
            try {
                executorService_.awaitTermination(timeoutMS, TimeUnit.MILLISECONDS);
                break;
            } catch (InterruptedException ix) {
                long newnow = System.currentTimeMillis();
                timeoutMS -= (newnow - now);
                now = newnow;
            }
        }
        setServing(false);
    }

    @Override
    public void stop() {
        // The flag is set before the interrupt so that the TransportException raised by the
        // interrupted accept is treated as intentional and not logged as a warning.
        stopped_ = true;
        serverTransport_.interrupt();
    }

    /**
     * Defaults are 5 core threads, an unbounded maximum and a 60-second stop timeout. The thread
     * setters return this for chaining, while the stop timeout fields are assigned directly.
     */
    public static class Args extends AbstractServer.AbstractArgs<Args> {
        public int minWorkerThreads = 5;
        public int maxWorkerThreads = Integer.MAX_VALUE;
        public int stopTimeoutVal = 60;
        public TimeUnit stopTimeoutUnit = TimeUnit.SECONDS;

        public Args(ServerTransport transport) {
            super(transport);
        }

        public Args minWorkerThreads(int n) {
            minWorkerThreads = n;
            return this;
        }

        public Args maxWorkerThreads(int n) {
            maxWorkerThreads = n;
            return this;
        }
    }

    /**
     * An inner class so that it reads the server's factories, stopped_ and activeConns directly.
     */
    class WorkerProcess implements Runnable {

        /**
         * Client that this services.
         */
        private Transport client_;

        /**
         * Creates a worker for the given client.
         *
         * @param client Transport to process
         */
        private WorkerProcess(Transport client) {
            client_ = client;
        }

        /**
         * Processes requests from the client until it stops or the server is stopped.
         */
        @Override
        public void run() {
            TProcessor processor = null;
            Transport inputTransport = null, outputTransport = null;
            Protocol inProt, outProt;
            Thread currentThread = null;
            try {
                // With no processor, the client is closed and the worker returns before any table
                // entry or wrapped transport exists.
                processor = processorFactory_.getProcessor(client_);
                if (processor == null) {
                    Log.error(TAG, "NULL Processor!! " + client_);
                    client_.close();
                    return;
                }
                // The input and output transports both wrap the same client.
                inputTransport = inputTransportFactory_.getTransport(client_);
                outputTransport = outputTransportFactory_.getTransport(client_);
                inProt = inputProtocolFactory_.getProtocol(inputTransport);
                outProt = outputProtocolFactory_.getProtocol(outputTransport);
                currentThread = Thread.currentThread();
                if (activeConns != null) {
                    activeConns.put(currentThread, client_);
                }

                // Each process call handles one request and returns false to end the loop.
                // stopped_ is checked only between calls, so a worker blocked in a read waits
                // until that read returns or fails.
                while (!stopped_ && processor.process(inProt, outProt)) {
                }
            } catch (TransportException ttx) {
                // Type 4: end of file, the client closed the connection.
                if (ttx.getType() == 4) {
                    Log.debug(TAG, "Client closed connection, stopping processor:" + processor.toString());
                } else {
                    Log.debug(TAG, "Processor died, processor:" + processor.toString(), ttx);
                }
            } catch (RegistrarTransportException tx) {
                Log.error(TAG, "Thrift error occurred during processing of message.", tx);
            } catch (Exception x) {
                Log.error(TAG, "Error occurred during processing of message.", x);
            } finally {
                // Removal happens in finally because pool threads are reused; a leftover entry
                // would map a later task on the same thread to this old client.
                if (null != currentThread && activeConns != null) {
                    activeConns.remove(currentThread);
                }
            }

            // Close the worker's input transport, then the worker's output transport.
            if (inputTransport != null) {
                inputTransport.close();
            }

            if (outputTransport != null) {
                outputTransport.close();
            }
        }
    }
}
