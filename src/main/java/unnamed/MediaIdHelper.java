package unnamed;

/**
 * Media ids of the browse tree that AudioPlayerService offers to browse clients: a browsable node is
 * "category/value" (createBrowseId), a playable item is its categories and its own id,
 * "category/value|itemId" (createMediaId).
 */
public final class MediaIdHelper {
    private static final char CATEGORY_SEPARATOR = '/';
    private static final char LEAF_SEPARATOR = '|';

    private MediaIdHelper() {
    }

    public static String createMediaId(String itemId, String[] categories) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < categories.length; i++) {
            if (i > 0) sb.append(CATEGORY_SEPARATOR);
            sb.append(categories[i]);
        }
        if (itemId != null) sb.append(LEAF_SEPARATOR).append(itemId);
        return sb.toString();
    }

    public static String createBrowseId(String category, String value) {
        return category + CATEGORY_SEPARATOR + value;
    }

    /** The categories of a media or browse id, e.g. {"__BY_ALBUM__", "12"}; null for null. */
    public static String[] getHierarchy(String mediaId) {
        if (mediaId == null) return null;
        int leaf = mediaId.indexOf(LEAF_SEPARATOR);
        String path = leaf >= 0 ? mediaId.substring(0, leaf) : mediaId;
        return path.split(String.valueOf(CATEGORY_SEPARATOR));
    }

    /** The item's own id of a playable media id, or null for a browsable one. */
    public static String getItemId(String mediaId) {
        if (mediaId == null) return null;
        int leaf = mediaId.indexOf(LEAF_SEPARATOR);
        return leaf >= 0 ? mediaId.substring(leaf + 1) : null;
    }

    /** The value of a browse id ("category/value"), or null when it has none. */
    public static String getBrowseValue(String browseId) {
        String[] hierarchy = getHierarchy(browseId);
        return hierarchy != null && hierarchy.length > 1 ? hierarchy[1] : null;
    }
}
