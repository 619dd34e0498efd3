package unnamed;

// Translates each eeh operation code into the case index used by Listing's dispatch
final class ListingMethodMap {
    /**
     * Sized by eeh.a().length. A slot never set stays 0, which Listing.a sends to
     * UnsupportedOperationException.
     */
    static final int[] cases = new int[eeh.a().length];

    static {
        // A missing eeh constant is caught so the remaining slots still get filled.
        try {
            cases[eeh.e - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cases[eeh.a - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cases[eeh.d - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            cases[eeh.f - 1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            cases[eeh.b - 1] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            cases[eeh.c - 1] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            cases[eeh.g - 1] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            cases[eeh.h - 1] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
