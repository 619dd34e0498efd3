/*
 * Builds the table that ReadOptions2.dynamicMethod indexes with its method value minus one, so
 * that, for example, MERGE_FROM_STREAM maps to case 6. Each entry sits in its own try block, so a
 * constant missing at run time, which raises NoSuchFieldError, leaves only that slot at 0. A slot
 * left at 0 makes dynamicMethod throw UnsupportedOperationException, and the other entries still
 * work.
 */
package unnamed;

// Maps each GeneratedMethod value to the case number handled in ReadOptions2.dynamicMethod.
final class ReadOptions2Dispatch {
    /**
     * One slot per GeneratedMethod value; slots never assigned stay 0.
     */
    static final int[] METHOD_CASES = new int[GeneratedMethod.values().length];

    static {
        try {
            METHOD_CASES[GeneratedMethod.NEW_INSTANCE - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            METHOD_CASES[GeneratedMethod.IS_INITIALIZED - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            METHOD_CASES[GeneratedMethod.MAKE_IMMUTABLE - 1] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            METHOD_CASES[GeneratedMethod.NEW_BUILDER - 1] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            METHOD_CASES[GeneratedMethod.VISIT - 1] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            METHOD_CASES[GeneratedMethod.MERGE_FROM_STREAM - 1] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            METHOD_CASES[GeneratedMethod.GET_DEFAULT_INSTANCE - 1] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            METHOD_CASES[GeneratedMethod.GET_PARSER - 1] = 8;
        } catch (NoSuchFieldError e) {
        }
    }
}
