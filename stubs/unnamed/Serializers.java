package unnamed;

import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/** Stand-in for the SDK's serializers of plain values; only the string one is used. */
public final class Serializers {
    private static final StringSerializer STRING = new StringSerializer();

    private Serializers() {
    }

    public static StringSerializer string() {
        return STRING;
    }

    public static final class StringSerializer {
        public void writeValue(String value, JsonWriter2 g) {
            g.writeString(value);
        }

        public Object readValue(JsonReader2 parser) throws IOException, JsonReadException {
            if (parser.currentToken() != JsonToken.VALUE_STRING) {
                throw new JsonReadException(parser, "expected string value.");
            }
            String value = parser.getText();
            parser.nextToken();
            return value;
        }
    }
}
