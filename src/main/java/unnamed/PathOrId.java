package unnamed;

import java.util.Arrays;
import java.util.regex.Pattern;

import com.dropbox.core.stone.StoneSerializers;
import com.dropbox.core.stone.StructSerializer;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import lombok.SneakyThrows;

class PathOrId {

    /**
     * A String which encodes either a file path or ID.
     *
     * Field <code>path</code> must match pattern <code>"(/(.|[\r\n])*|id:.*)|(rev:[0-9a-f]{9,})|(ns:[0-9]+(/.*)?)"</code>.
    */
    protected final String path;

    /**
     * A String which encodes either a file path or ID.
     *
     * @param path A String which encodes either a file path or ID.
    */
    public PathOrId(String path){
        // check for required values.
        if( path == null ) throw new IllegalArgumentException("Required value for 'path' is null");
        // Whole string must match: "/" then anything, newlines included (plain "." stops at them),
        // "id:" then one line, "rev:" and 9+ lowercase hex digits, or "ns:" digits with an
        // optional "/..." suffix.
        if( !Pattern.matches("(/(.|[\\r\\n])*|id:.*)|(rev:[0-9a-f]{9,})|(ns:[0-9]+(/.*)?)", path) ) throw new IllegalArgumentException("String 'path' does not match pattern");

        this.path = path;
    }

    @Override
    public boolean equals(Object o){
        boolean ret = false;
        if( o == this ) {
            ret = true;
        }
        else if(o != null && o.getClass().equals(this.getClass())){
            PathOrId v = (PathOrId)o;
            ret = ( path == v.path || (path != null && path.equals(v.path)) );
        }
        return ret;
    }

    @Override
    public int hashCode(){
        // Hashes the same single field that equals compares, so equal values hash alike.
        return Arrays.hashCode(new Object[]{path});
    }

    @Override
    public String toString() {
        // Not inline, so the text is a JSON object holding the "path" field.
        return PathSerializer.INSTANCE.serialize(this, false);
    }



    /**
     * Reads and writes {@link PathOrId} values as JSON.
    */
    static class PathSerializer extends StructSerializer<PathOrId> {

        /**
         * Reuse instances via static accessor.
        */
        public static final PathSerializer INSTANCE = new PathSerializer();

        @Override
        public PathOrId deserialize(JsonParser parser, boolean inline) {
            return deserializeValue(parser, inline);
        }

        @SneakyThrows
        public void serializeValue(PathOrId value, JsonGenerator g, boolean inline){
            // Inline mode writes only the field; the caller owns the enclosing braces.
            if(!inline) g.writeStartObject();
            g.writeFieldName("path");
            StoneSerializers.string().serialize(value.path, g);
            if(!inline) g.writeEndObject();
        }

        @Override
        public void serialize(PathOrId value, JsonGenerator g, boolean inline) {
            serializeValue(value, g, inline);
        }

        @SneakyThrows
        public PathOrId deserializeValue(JsonParser parser, boolean inline){
            String fieldPath = null;
            String tag = null;
            if(!inline){
                this.expectStartObject(parser);
                // Handle possible subtype field (depending on how this data type is used).
                tag = this.readTag(parser);
            }
            // This type has no subtypes, so any tag read from the object is rejected.
            if( tag == null ){
                // Reads fields until the object ends; unknown names are skipped rather than
                // failing the read.
                while ( parser.currentToken() == JsonToken.FIELD_NAME ) {
                    String fieldName = parser.currentName();
                    // Advance parser.
                    parser.nextToken();
                    if ("path".equals(fieldName)) {
                        fieldPath = StoneSerializers.string().deserialize(parser);
                    } else {
                        // Unknown name, skip value
                        this.skipValue(parser);
                    }
                }
                // check for required values.
                if( fieldPath == null ) throw new JsonParseException(parser, "Required field \"path\" missing.");
                // create result object
                PathOrId ret = new PathOrId(fieldPath);
                if(!inline) this.expectEndObject(parser);                return ret;
            }
            else{
                throw new JsonParseException(parser, "No subtype found that matches tag: \"" + tag + "\"");
            }
        }
    }

}
