package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.JsonGeneratorDelegate;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the SDK's JSON writer: Jackson's generator, whose writes the serializers call
 * without declaring IOException, so a failing output is reported as UncheckedIOException.
 */
public class JsonWriter2 extends JsonGeneratorDelegate {
    public JsonWriter2(JsonGenerator g) {
        super(g);
    }

    @Override
    public void writeStartObject() {
        try {
            super.writeStartObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void writeEndObject() {
        try {
            super.writeEndObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void writeFieldName(String name) {
        try {
            super.writeFieldName(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void writeString(String text) {
        try {
            super.writeString(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
