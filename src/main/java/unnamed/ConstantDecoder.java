package unnamed;

/**
 * The code's hidden constants are Base64 text. They stay hidden in this build: decode hands the
 * text back as it stands, so no hidden value is recovered (the directory stand-in needs none).
 */
public final class ConstantDecoder {
    public static String decode(String encoded) {
        return encoded;
    }
}
