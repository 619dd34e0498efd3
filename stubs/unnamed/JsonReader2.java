package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.util.JsonParserDelegate;

/** Stand-in for the SDK's JSON reader: Jackson's parser (see BaseSerializer). */
public class JsonReader2 extends JsonParserDelegate {
    public JsonReader2(JsonParser parser) {
        super(parser);
    }
}
