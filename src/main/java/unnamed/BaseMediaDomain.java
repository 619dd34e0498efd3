package unnamed;

import android.content.Context;
import android.support.v4.media.RatingCompat;

/**
 * Base of the app's media domains (library, podcasts, radio, plain files). A domain turns a key
 * into a MediaEntity bound to it, and writes play state back for that key. A domain that keeps no
 * such state answers false, -1 for a position and normal speed.
 */
public abstract class BaseMediaDomain implements MediaDomain {
    protected final Context context;

    public BaseMediaDomain(Context context) {
        this.context = context;
    }

    /** The entity for the key, bound to this domain, or null. */
    @Override
    public MediaEntity getItem(Object key) {
        MediaEntity entity = parseMediaEntity(key);
        if (entity != null) {
            entity.attach(key, this);
        }
        return entity;
    }

    /** Builds the entity for a key; domains that override getItem need not override this. */
    public MediaEntity parseMediaEntity(Object key) {
        return null;
    }

    public boolean setRating(Object key, RatingCompat rating) {
        return false;
    }

    public boolean incrementPlayCount(Object key) {
        return false;
    }

    public long getLastPlayPosition(Object key) {
        return -1L;
    }

    public boolean setLastPlayPosition(Object key, long position) {
        return false;
    }

    public boolean setDuration(Object key, long duration) {
        return false;
    }

    public float getSpeed(Object key) {
        return 1.0f;
    }

    public boolean setSpeed(Object key, float speed) {
        return false;
    }
}
