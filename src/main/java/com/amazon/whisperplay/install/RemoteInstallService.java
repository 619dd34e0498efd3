package com.amazon.whisperplay.install;

import java.util.concurrent.Future;

/**
 * Represents an remote install service on the network.
 */
public interface RemoteInstallService
{
    /*
     * A special value returned as the version string
     * when a given package is not installed on the remote
     * system.
     */
    public static final String PACKAGE_NOT_INSTALLED = "PACKAGE_NOT_INSTALLED";

    /**
     * A Future that can also push its completion to a listener, so callers need not block in
     * get().
     */
    public interface AsyncFuture<T> extends Future<T>
    {
        /**
         * Register to be notified when execution completes.
         * Note callback will be called on a different thread,
         * so synchronization is required.
         * @param callback callback to be notified of
         * future completion.
         */
        public void getAsync(FutureListener<T> callback);
    }

    /**
     * Receives the completed future. Calling get() on it does not block, but it may throw
     * ExecutionException.
     */
    public interface FutureListener<T>
    {
        /**
         * Called once per registration, either on the worker thread or, if the task has already
         * finished, on the thread that registered.
         */
        public void futureIsNow(Future<T> result);
    }

    /**
     * Get the friendly name for the remote service.
     * @return the friendly name for the remote service.
     */
    public String getName();

    /**
     * Get a unique persistent identifier for the remote
     * service.
     * @return the id.
     */
    public String getUniqueIdentifier();

    /**
     * Install a product which has been tagged with
     * a specific ASIN.
     * @param asin the ASIN of the product to install
     */
    public RemoteInstallService.AsyncFuture<Void> installByASIN(String asin);

    /**
     * Get the version of a given package installed on
     * the remote system.
     * @param pkg the package name
     * @return the version code, or PACKAGE_NOT_INSTALLED
     */
    public RemoteInstallService.AsyncFuture<String> getInstalledPackageVersion(String pkg);
}
