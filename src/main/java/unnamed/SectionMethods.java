/*
 * Fills CASES once at class load, mapping each MethodToInvoke constant, used as a 1-based int
 * index, to the fixed case label 1 to 8 that Section.a(int, Object, Object) switches on. Each
 * store sits in its own try, so a NoSuchFieldError leaves only that slot at 0, which Section sends
 * to its throwing default branch.
 */
package unnamed;

/**
 * Maps the method constants of {@code MethodToInvoke} to the case labels used by {@link Section}.
 */
final class SectionMethods {
    /**
     * Sized from MethodToInvoke.values().length; any slot with no matching constant stays 0.
     */
    static final int[] CASES = new int[MethodToInvoke.values().length];

    static {
        try {
            CASES[MethodToInvoke.NEW_MUTABLE_INSTANCE - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[MethodToInvoke.IS_INITIALIZED - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[MethodToInvoke.MAKE_IMMUTABLE - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[MethodToInvoke.NEW_BUILDER - 1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[MethodToInvoke.VISIT - 1] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[MethodToInvoke.MERGE_FROM_STREAM - 1] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[MethodToInvoke.GET_DEFAULT_INSTANCE - 1] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[MethodToInvoke.GET_PARSER - 1] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
