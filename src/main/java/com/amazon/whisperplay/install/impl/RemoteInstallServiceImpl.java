/*
 * Wraps one discovered remote device as a RemoteInstallService whose calls run asynchronously.
 * Each remote operation goes through callService, which queues a Callable on this instance's
 * single-thread executor. That task opens a fresh connection from
 * WhisperPlayInstallServiceAdaptor.getConnection, hands the client to a ClientConnected callback,
 * and closes the connection afterwards. The executor's newTaskFor overrides make every submitted
 * task an AsyncFutureTask, so results can be read by a blocking get or through getAsync. Identity
 * is the device uuid, so two instances built for the same device are equal.
 */
package com.amazon.whisperplay.install.impl;

import android.util.Log;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperplay.install.RemoteInstallService;
import com.amazon.whisperplay.service.install.InstallException;
import com.amazon.whisperplay.service.install.InstallService;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ApplicationException;
import unnamed.RegistrarTransportException;

public class RemoteInstallServiceImpl implements RemoteInstallService
{
    private static final String TAG = RemoteInstallServiceImpl.class.getName();
    private Device mWPDevice;
    private ExecutorService mExecServ;

    /**
     * Remembers at most one listener; a later getAsync call made before completion replaces the
     * earlier listener.
     */
    class AsyncFutureTask<T> extends FutureTask<T> implements AsyncFuture<T>
    {
        private FutureListener<T> mListener;

        public AsyncFutureTask(Runnable runnable, T t)
        {
            super(runnable, t);
        }

        public AsyncFutureTask(Callable<T> call)
        {
            super(call);
        }

        @Override
        protected void done()
        {
            // Synchronizing on the task here and in getAsync means each registered listener is
            // called once, either here or directly by getAsync, even if it is registered while the
            // task finishes.
            synchronized(this)
            {
                if (mListener != null)
                {
                    mListener.futureIsNow(this);
                }
            }
        }

        @Override
        public void getAsync(FutureListener<T> callback)
        {
            synchronized(this)
            {
                if (isDone())
                {
                    // Already finished: the callback runs on the caller's thread instead of the
                    // executor thread.
                    callback.futureIsNow(this);
                }
                else
                {
                    mListener = callback;
                }
            }
        }
    }

    class InstallServiceExecutor extends ThreadPoolExecutor
    {
        public InstallServiceExecutor()
        {
            // At most one thread, which exits when the queue is empty, and an unbounded queue:
            // tasks never run concurrently and submission is never rejected for capacity.
            super(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        @Override
        public void finalize()
        {
            shutdown();
        }

        /**
         * AbstractExecutorService.submit builds its task through these two methods, so every
         * future this executor returns is an AsyncFutureTask.
         */
        @Override
        protected <T extends Object> RunnableFuture<T> newTaskFor(Runnable runnable, T t)
        {
            return new AsyncFutureTask<T>(runnable, t);
        }

        @Override
        protected <T extends Object> RunnableFuture<T> newTaskFor(Callable<T> c)
        {
            return new AsyncFutureTask<T>(c);
        }

        public <T extends Object> Future<T> submit(Callable<T> call)
        {
            Future<T> future = (Future<T>) super.submit(call);
            return future;
        }
    }

    protected RemoteInstallServiceImpl(Device device)
    {
        mWPDevice = device;
        mExecServ = new InstallServiceExecutor();
    }

    interface ClientConnected<T>
    {
        public T connected(InstallService.Iface client) throws Exception;
    }

    /**
     * Thrown only from getInstalledPackageVersion and caught in callService, where it becomes the
     * PACKAGE_NOT_INSTALLED result.
     */
    class NotFoundInstalledPackageVersionException extends Exception
    {

        private NotFoundInstalledPackageVersionException(String str, Throwable throwable)
        {
            super(str, throwable);
        }

    }

    @Override
    public boolean equals(Object other)
    {
        if (! (other instanceof RemoteInstallService))
        {
            return false;
        }

        // Any RemoteInstallService with the same unique identifier is equal, which lets the
        // wrapper passed to installServiceLost match the one passed earlier to
        // installServiceDiscovered.
        return getUniqueIdentifier().equals( ((RemoteInstallService)other).getUniqueIdentifier() );
    }

    @Override
    public RemoteInstallService.AsyncFuture<String> getInstalledPackageVersion(final String pkg)
    {
        return callService(new ClientConnected<String>()
        {
            @Override
            public String connected(InstallService.Iface client) throws Exception
            {
                String version = null;
                try
                {
                    version = client.getInstalledPackageVersion(pkg);
                }
                catch (ApplicationException e)
                {
                    // An ApplicationException of type 5 becomes
                    // NotFoundInstalledPackageVersionException, which callService turns into
                    // PACKAGE_NOT_INSTALLED; any other type is rethrown and ends up wrapped in an
                    // IOException.
                    if (e.getType()==5)
                    {
                        throw new NotFoundInstalledPackageVersionException("NotFoundInstalledPackageVersionException", e);
                    }
                    else
                    {
                        throw new RegistrarTransportException("TApplicationException", e);
                    }
                }

                // An empty version string also means not installed; a null version is returned
                // unchanged.
                if (version != null && version.equals(""))
                {
                    version = RemoteInstallService.PACKAGE_NOT_INSTALLED;
                }
                return version;
            }
        }, "Cannot get installed package version from remote install service");
    }

    @Override
    public String getName()
    {
        return mWPDevice.getFriendlyName();
    }

    @Override
    public String getUniqueIdentifier()
    {
        return mWPDevice.getUuid();
    }

    @Override
    public int hashCode()
    {
        return getUniqueIdentifier().hashCode();
    }

    @Override
    public RemoteInstallService.AsyncFuture<Void> installByASIN(final String asin)
    {
        return callService(new ClientConnected<Void>()
        {
            @Override
            public Void connected(InstallService.Iface client) throws Exception
            {
                // The ASIN is passed to the remote installByProductId call; the Void future
                // completes with null on success.
                client.installByProductId(asin);
                return null;
            }
        }, "Cannot install product from remote install service");
    }

    @Override
    public String toString()
    {
        return mWPDevice.getFriendlyName() + " (" + mWPDevice.getUuid() + ")";
    }

    private <T extends Object> RemoteInstallService.AsyncFuture<T> callService(final ClientConnected<T> clientCb, final String errMsg)
    {
        // The cast holds because InstallServiceExecutor creates AsyncFutureTask instances; tasks
        // from one instance run one at a time in submission order.
        return (RemoteInstallService.AsyncFuture<T>)mExecServ.submit(new Callable<T>()
        {
            @Override
            public T call() throws Exception
            {
                // getConnection is called before the try, so a failure here reaches the future as
                // it is, not wrapped in an IOException, and no close is attempted.
                Connection<InstallService.Iface, InstallService.Client> conn = WhisperPlayInstallServiceAdaptor.getConnection(mWPDevice);
                Log.d(TAG, "callService.run() - connection=" + conn);
                try
                {
                    InstallService.Iface client = (InstallService.Iface)conn.connect();
                    Log.d(TAG, "callService.run() - client=" + client);
                    return clientCb.connected(client);
                }
                catch (NotFoundInstalledPackageVersionException e)
                {
                    // The unchecked cast yields a String, which matches T because only
                    // getInstalledPackageVersion, a String call, throws this exception.
                    return (T)RemoteInstallService.PACKAGE_NOT_INSTALLED;
                }
                catch (InstallException e)
                {
                    Log.e(TAG, "InstallException: ", e);
                    throw new IOException(errMsg, e);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Exception: ", e);
                    // Every other failure, InstallException included, is rethrown as an
                    // IOException carrying errMsg; Future.get then reports it as an
                    // ExecutionException whose cause is that IOException.
                    throw new IOException(errMsg, e);
                }
                finally
                {
                    // Runs on success and failure alike, so each call closes the connection it
                    // opened.
                    conn.close();
                }
            }
        });
    }
}
