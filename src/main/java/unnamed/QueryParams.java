/*
 * Collects query parameters by name and joins them, URL-encoded, into a query string in the order
 * they were first put.
 */
package unnamed;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/** Query parameters of an HttpRequest2, kept in the order they were put and sent URL-encoded. */
public class QueryParams {
    /**
     * Putting a name that is already present replaces its value but keeps its original place in
     * the order.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public static QueryParams create() {
        return new QueryParams();
    }

    public QueryParams put(String name, String value) {
        params.put(name, value);
        return this;
    }

    public QueryParams remove(String name) {
        params.remove(name);
        return this;
    }

    /** "a=1&b=x%20y", or "" when empty. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(Uri.encode(e.getKey()));
            // A null value writes the bare name, so put("flag", null) yields "flag" with no '='.
            if (e.getValue() != null)
                sb.append('=').append(Uri.encode(e.getValue()));
        }
        return sb.toString();
    }
}
