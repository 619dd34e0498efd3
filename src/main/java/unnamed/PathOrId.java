package unnamed;

import java.util.Arrays;
import java.util.regex.Pattern;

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
        else if(o.getClass().equals(this.getClass())){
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
        return PathSerializer.INSTANCE.serializeToString(this, false);
    }



    /**
     * Reads and writes {@link PathOrId} values as JSON.
    */
    static class PathSerializer extends BaseSerializer {

        /**
         * Reuse instances via static accessor.
        */
        public static final PathSerializer INSTANCE = new PathSerializer();

        @Override
        public Object deserialize(JsonReader2 parser, boolean inline) {
            return deserializeValue(parser, inline);
        }

        public void serializeValue(PathOrId value, JsonWriter2 g, boolean inline){
            // Inline mode writes only the field; the caller owns the enclosing braces.
            if(!inline) g.writeStartObject();
            g.writeFieldName("path");
            Serializers.string().writeValue(value.path, g);
            if(!inline) g.writeEndObject();
        }

        @Override
        public void serialize(Object value, JsonWriter2 g, boolean inline) {
            serializeValue((PathOrId) value, g, inline);
        }

        @SneakyThrows
        public PathOrId deserializeValue(JsonReader2 parser, boolean inline){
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
                while ( parser.currentToken() == JsonToken2.FIELD_NAME ) {
                    String fieldName = parser.currentName();
                    // Advance parser.
                    parser.nextToken();
                    if ("path".equals(fieldName)) {
                        fieldPath = (String) Serializers.string().readValue(parser);
                    } else {
                        // Unknown name, skip value
                        this.skipValue(parser);
                    }
                }
                // check for required values.
                if( fieldPath == null ) throw new JsonReadException(parser, "Required field \"path\" missing.");
                // create result object
                PathOrId ret = new PathOrId(fieldPath);
                if(!inline) this.expectEndObject(parser);                return ret;
            }
            else{
                throw new JsonReadException(parser, "No subtype found that matches tag: \"" + tag + "\"");
            }
        }
    }

}
