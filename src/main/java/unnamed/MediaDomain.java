package unnamed;

/**
 * A source of playable items: the play queue keeps a domain class name per run of items and asks
 * that domain for each item by its key.
 */
public interface MediaDomain {
    MediaEntity getItem(Object key);
}
