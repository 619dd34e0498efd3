package unnamed;

/**
 * Where AdInsertAdapter puts its ads in a list: the first ad before the item at the offset, then one
 * after every interval items, at most limit ads, and only as many as have loaded. An ad is only placed
 * before an item, never after the last one.
 */
public class AdPager {
    private int offset = 0;
    private int interval = 10;
    private int limit = 3;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** The number of ads in a list of itemCount items with adsLoaded ads at hand. */
    public int countAds(int adsLoaded, int itemCount) {
        int count = 0;
        int max = Math.min(adsLoaded, limit);
        while (count < max && offset + count * interval < itemCount)
            count++;
        return count;
    }

    public boolean isAdPosition(int position, int adsLoaded) {
        if (position < offset || (position - offset) % (interval + 1) != 0)
            return false;
        return getAdIndex(position) < Math.min(adsLoaded, limit);
    }

    /** The ad's index among the ads, for a position where isAdPosition holds. */
    public int getAdIndex(int position) {
        return (position - offset) / (interval + 1);
    }

    /** The wrapped list's position of the item at this position of the list with ads. */
    public int getOriginalPosition(int position, int adsLoaded, int itemCount) {
        int adsBefore = position <= offset ? 0 : (position - offset - 1) / (interval + 1) + 1;
        return position - Math.min(adsBefore, countAds(adsLoaded, itemCount));
    }
}
