// STAND-IN for the app's decoder of its hidden strings, which is not rebuilt: the project decodes none of
// them (DEVELOPERS.md). decode hands the encoded text back unchanged, so it stays an opaque key; where the
// code needs a real value (the radio directory's base URL), a setting names it (AppSettings.getServiceUrl
// with that key).
package unnamed;

public final class Base64Strings {
    private Base64Strings() {
    }

    public static String decode(String encoded) {
        return encoded;
    }
}
