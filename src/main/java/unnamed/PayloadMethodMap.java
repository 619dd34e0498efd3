package unnamed;

// Translates each MethodToInvoke operation code into the case index used by Payload's dispatch
final class PayloadMethodMap {
    /**
     * Sized by MethodToInvoke.values().length. A slot never set stays 0, which Payload.a sends to its
     * UnsupportedOperationException branch.
     */
    static final int[] cases = new int[MethodToInvoke.values().length];

    static {
        // A missing MethodToInvoke constant is caught so the remaining slots still get filled.
        try {
            cases[MethodToInvoke.NEW_MUTABLE_INSTANCE - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cases[MethodToInvoke.IS_INITIALIZED - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cases[MethodToInvoke.MAKE_IMMUTABLE - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            cases[MethodToInvoke.NEW_BUILDER - 1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            cases[MethodToInvoke.VISIT - 1] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            cases[MethodToInvoke.MERGE_FROM_STREAM - 1] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            cases[MethodToInvoke.GET_DEFAULT_INSTANCE - 1] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            cases[MethodToInvoke.GET_PARSER - 1] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
