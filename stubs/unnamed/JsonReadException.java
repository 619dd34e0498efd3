package unnamed;

/** Stand-in for the SDK's error for JSON of the wrong shape, with where the reader stood. */
public class JsonReadException extends Exception {
    public JsonReadException(JsonReader2 parser, String message) {
        super(message + " (" + parser.currentLocation() + ")");
    }
}
