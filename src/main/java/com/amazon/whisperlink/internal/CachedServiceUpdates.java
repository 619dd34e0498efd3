package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holder for the added and removed service ids. The access functions are
 * thread-safe, but clients should be aware of the use of <code>synchronized
 * </code> blocks.
 * <p>
 * {@link #getCachedServices()} returns the cached updates and replaces the
 * cache with an empty one, so the user does not have to flush the cache
 * explicitly. Calling {@link #getCachedServices()} again will return an empty
 * cache, unless new updates are added via the
 * {@link #addAddedService(Description)},
 * {@link #addAddedServices(List)} and
 * {@link #addRemovedServices(List)} methods.
 * <p>
 * Each add method will indicate if the cache should be broadcasted to the
 * interested parties.</p>
 */
public class CachedServiceUpdates {
    // cached updates that should be sent over to interested parties
    private ServiceUpdate cache;
    // set once the cache has been taken; the next update then asks for a broadcast
    private boolean needsBroadcast;

    /**
     * Starts with an empty cache and the flag false, so adds made before the first
     * getCachedServices() call always return false.
     */
    public CachedServiceUpdates() {
        clear();
    }

    /**
     * Adds a new appearing service to the {@link #cache}
     * If the sid of the description is in the removed sids of the cache, the
     * sid is removed from there instead of adding the description. If the
     * {@link #needsBroadcast} flag
     * is set, then this method will return true and reset the flag to
     * indicate that new updates
     * are ready to be sent.
     * 
     * @param description
     *            Description of the added service
     * @return whether or not the cache is filled with new updates in need of
     *         broadcast
     */
    public boolean addAddedService(Description description) {
        // Wraps the single description in a list so it follows the same netting rules. The nested
        // synchronized call re-enters the same monitor.
        synchronized (this) {
            List<Description> services = new ArrayList<Description>();
            services.add(description);
            return addAddedServices(services);
        }
    }

    /**
     * Adds newly appeared services to the {@link #cache}
     * If a service was previously lost, its sid is removed from the cached
     * removed sids instead of adding its description.
     * If the {@link #needsBroadcast} flag is set, then this method will
     * return true and reset the flag
     * to indicate that new updates are ready to be sent.
     * 
     * @param services
     *            List of {@link Description}s to add to the
     *            cache.
     * @return whether or not the cache is filled with new updates in need of
     *         broadcast
     */
    public boolean addAddedServices(List<Description> services) {
        synchronized (this) {
            for (Description description : services) {
                // A sid lost and found again before the cache is taken cancels out. For example,
                // with removedSids {a}, adding a leaves removedSids empty and addedServices
                // unchanged.
                if (cache.removedSids.contains(description.sid)) {
                    cache.removedSids.remove(description.sid);
                } else {
                    cache.addedServices.add(description);
                }
            }
            // The flag is set only by getCachedServices(). The first add after a take returns
            // true, and later adds return false until the next take.
            if (needsBroadcast) {
                needsBroadcast = false;
                return true;
            }
            return false;
        }
    }

    /**
     * Adds sids of removed services to the {@link #cache}
     * If a service appears in the cached added services, then the removed
     * sid will remove the description from
     * the cache instead. If the {@link #needsBroadcast} flag
     * is set, then this method will return true and reset the flag to
     * indicate that new updates
     * are ready to be sent.
     * 
     * @param sids
     *            List<String> of the sids of lost services.
     * @return whether or not the cache is filled with new updates in need of
     *         broadcast
     */
    public boolean addRemovedServices(List<String> sids) {
        // The caller's sids list is modified: sids that cancel a cached addition are removed from
        // it. Only one occurrence is removed per match, so a sid listed twice still lands in
        // removedSids once.
        synchronized (this) {
            Iterator<Description> it = cache.addedServices.iterator();
            while (it.hasNext()) {
                Description description = it.next();
                if (sids.contains(description.sid)) {
                    it.remove();
                    sids.remove(description.sid);
                }
            }
            cache.removedSids.addAll(sids);

            if (needsBroadcast) {
                needsBroadcast = false;
                return true;
            }
            return false;
        }
    }

    /**
     * Clears the {@link #cache} for a fresh set of updates and
     * sets the {@link #needsBroadcast} flag to false.
     */
    public void clear() {
        synchronized (this) {
            cache = new ServiceUpdate();
            needsBroadcast = false;
        }
    }

    /**
     * To be used when the need to get the cached updates arises. If the user of
     * this class
     * is in charge of notifying interested parties of device updates, then the
     * user must check
     * for the cached updates via this method and send the updates (hence
     * broadcasting).
     * <p>
     * This method will set the {@link #needsBroadcast} flag and replace the
     * {@link #cache} with an empty one.
     * </p>
     * 
     * @return the cached updates
     */
    public ServiceUpdate getCachedServices() {
        synchronized (this) {
            // Swaps in a fresh cache. The returned object stays with the caller, and later adds go
            // only to the new cache.
            ServiceUpdate broadcast = cache;
            cache = new ServiceUpdate();
            needsBroadcast = true;
            return broadcast;
        }
    }
}
