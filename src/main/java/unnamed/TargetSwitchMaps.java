package unnamed;

// Maps each eeh method kind to the case number used by Target's dispatch.
final class TargetSwitchMaps {
    /**
     * Indexed by eeh kind minus one; a slot left at 0 leads Target.a to throw
     * UnsupportedOperationException.
     */
    static final int[] methodCases = new int[eeh.a().length];

    static {
        // Each entry has its own try, so a missing eeh constant skips only its slot.
        try {
            methodCases[eeh.e - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[eeh.a - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[eeh.d - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[eeh.f - 1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[eeh.b - 1] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[eeh.c - 1] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[eeh.g - 1] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[eeh.h - 1] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
