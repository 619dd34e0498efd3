package unnamed;

import com.fasterxml.jackson.core.JsonToken;

/** Stand-in for the SDK's JSON token names, which are Jackson's (see BaseSerializer). */
public final class JsonToken2 {
    public static final JsonToken FIELD_NAME = JsonToken.FIELD_NAME;

    private JsonToken2() {
    }
}
