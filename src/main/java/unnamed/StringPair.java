/*
 * Holds two optional strings, s and f, as a Firebase database value with public fields,
 * value-based equality and a map form for writes.
 */
package unnamed;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public final class StringPair {

    public String f;
    public String s;

    /**
     * The empty constructor lets Firebase create instances when reading data.
     */
    public StringPair() {
    }

    /**
     * The arguments go to s and then f, the reverse of the order in which the fields are declared.
     */
    public StringPair(final String s, final String f) {
        this.s = s;
        this.f = f;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && o instanceof StringPair) {
            final StringPair other = (StringPair) o;
            result = same(s, other.s) && same(f, other.f);
        }
        return result;
    }

    /**
     * Null fields hash as 0, consistent with equals treating two nulls as equal; a pair with both
     * fields null hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = s != null ? s.hashCode() : 0;
        result = 31 * result + (f != null ? f.hashCode() : 0);
        return result;
    }

    private static boolean same(final String a, final String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Exclude
    public Map<String, Object> toMap() {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        if (s != null) {
            map.put("s", s);
        }
        if (f != null) {
            map.put("f", f);
        }
        return map;
    }
}
