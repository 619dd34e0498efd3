package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import java.util.Locale;

/** Text helpers: sort titles, hex, sizes and durations. */
public final class StringUtils2 {
    private static final String[] ARTICLES = {"the ", "a ", "an "};
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Splits a leading English article from the title: parts[0] gets the article with its space,
     * parts[1] the rest. Returns false, leaving parts alone, when there is no article or nothing
     * follows it.
     */
    public static boolean splitArticle(String title, String[] parts) {
        if (title == null)
            return false;
        String lower = title.toLowerCase(Locale.US);
        for (String article : ARTICLES) {
            if (lower.startsWith(article) && title.length() > article.length()) {
                parts[0] = title.substring(0, article.length());
                parts[1] = title.substring(article.length());
                return true;
            }
        }
        return false;
    }

    /** The title as it sorts: without a leading article. */
    public static String toSortTitle(String title) {
        String[] parts = new String[2];
        return splitArticle(title, parts) ? parts[1] : title;
    }

    /** Drops control characters (NULs, line breaks of tag padding) and trims. */
    public static String cleanText(String text) {
        if (text == null)
            return null;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isISOControl(c))
                out.append(c);
        }
        return out.toString().trim();
    }

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /** A size for people: 512 B, 1.5 KB, 3.2 MB, 1.1 GB. */
    public static String formatBytes(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /** A duration in seconds as M:SS or H:MM:SS. */
    public static String formatDuration(Context context, long seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }

    /** In a right-to-left layout, starts the text with a right-to-left mark so it aligns right. */
    public static CharSequence prependRtlMark(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)
                || context.getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL)
            return text;
        return "\u200F" + text;
    }

    public static final class VersionComparator {
        /** Compares dotted versions part by part as numbers: "1.10" is after "1.9". */
        public static int compareVersions(String a, String b) {
            String[] left = a.split("\\.");
            String[] right = b.split("\\.");
            for (int i = 0; i < Math.max(left.length, right.length); i++) {
                int l = i < left.length ? leadingNumber(left[i]) : 0;
                int r = i < right.length ? leadingNumber(right[i]) : 0;
                if (l != r)
                    return l < r ? -1 : 1;
            }
            return 0;
        }

        private static int leadingNumber(String part) {
            int end = 0;
            while (end < part.length() && Character.isDigit(part.charAt(end)))
                end++;
            return end == 0 ? 0 : Integer.parseInt(part.substring(0, Math.min(end, 9)));
        }
    }
}
