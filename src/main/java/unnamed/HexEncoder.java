/*
 * Computes case-insensitive Levenshtein distance by dynamic programming, keeping just two rows of
 * length b+1 that swap after each character of a.
 */
package unnamed;

public final class HexEncoder {
    /** Levenshtein distance, ignoring case: the edits that turn one text into the other. */
    public static int editDistance(String a, String b) {
        a = a.toLowerCase();
        b = b.toLowerCase();
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++)
            previous[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int substitution = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                // Takes the best of a substitution or match, a deletion from above, or an
                // insertion from the left; for example, cat and CART give 1.
                current[j] = Math.min(substitution, Math.min(previous[j], current[j - 1]) + 1);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}
