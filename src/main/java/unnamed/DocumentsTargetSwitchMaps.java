package unnamed;

// Maps each MethodToInvoke method kind to the case number used by DocumentsTarget's dispatch.
final class DocumentsTargetSwitchMaps {
    /**
     * Indexed by MethodToInvoke kind minus one; a slot left at 0 leads DocumentsTarget.a to throw
     * UnsupportedOperationException.
     */
    static final int[] methodCases = new int[MethodToInvoke.values().length];

    static {
        // Each entry has its own try, so a missing MethodToInvoke constant skips only its slot.
        try {
            methodCases[MethodToInvoke.NEW_MUTABLE_INSTANCE - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[MethodToInvoke.IS_INITIALIZED - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[MethodToInvoke.MAKE_IMMUTABLE - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[MethodToInvoke.NEW_BUILDER - 1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[MethodToInvoke.VISIT - 1] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[MethodToInvoke.MERGE_FROM_STREAM - 1] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[MethodToInvoke.GET_DEFAULT_INSTANCE - 1] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            methodCases[MethodToInvoke.GET_PARSER - 1] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
