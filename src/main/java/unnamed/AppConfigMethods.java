package unnamed;

/**
 * Maps the method constants of {@code eeh} to the case labels used by {@link AppConfig}.
 */
final class AppConfigMethods {
    /**
     * Slot (constant - 1) holds the case label. A constant missing at runtime raises
     * NoSuchFieldError, which is caught; its slot stays 0 and reaches the default branch.
     */
    static final int[] CASES = new int[eeh.a().length];

    static {
        try {
            CASES[eeh.e - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[eeh.a - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[eeh.d - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[eeh.f - 1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[eeh.b - 1] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[eeh.c - 1] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[eeh.g - 1] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[eeh.h - 1] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
