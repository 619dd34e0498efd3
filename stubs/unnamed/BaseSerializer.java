package unnamed;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;

/**
 * Stand-in for the JSON serializer base of the SDK that PathOrId comes from, written from its
 * caller and handing the JSON itself to Jackson: a subclass reads and writes one type, inline
 * (its fields only) or as a whole object; the helpers check the structure around the fields.
 */
public abstract class BaseSerializer {
    private static final JsonFactory FACTORY = new JsonFactory();

    public abstract Object deserialize(JsonReader2 parser, boolean inline);

    public abstract void serialize(Object value, JsonWriter2 g, boolean inline);

    public String serializeToString(Object value, boolean inline) {
        StringWriter out = new StringWriter();
        try (JsonGenerator g = FACTORY.createGenerator(out)) {
            serialize(value, new JsonWriter2(g), inline);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toString();
    }

    protected void expectStartObject(JsonReader2 parser) throws IOException, JsonReadException {
        if (parser.currentToken() != JsonToken.START_OBJECT) {
            throw new JsonReadException(parser, "expected object value.");
        }
        parser.nextToken();
    }

    protected void expectEndObject(JsonReader2 parser) throws IOException, JsonReadException {
        if (parser.currentToken() != JsonToken.END_OBJECT) {
            throw new JsonReadException(parser, "expected end of object value.");
        }
        parser.nextToken();
    }

    /** Reads a leading ".tag" field, which names a subtype; null if there is none. */
    protected String readTag(JsonReader2 parser) throws IOException, JsonReadException {
        if (parser.currentToken() != JsonToken.FIELD_NAME || !".tag".equals(parser.currentName())) {
            return null;
        }
        parser.nextToken();
        return (String) Serializers.string().readValue(parser);
    }

    protected void skipValue(JsonReader2 parser) throws IOException {
        parser.skipChildren();
        parser.nextToken();
    }
}
