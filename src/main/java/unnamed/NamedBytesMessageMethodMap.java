/*
 * Fills the dispatch table once at class load, before dynamicMethod first reads it; only the eight
 * methods listed below get nonzero entries.
 */
package unnamed;

// Maps each GeneratedMethod value to its case in NamedBytesMessage.dynamicMethod.
final class NamedBytesMessageMethodMap {
  /**
   * Indexed by method number minus one; any slot left at 0 makes dynamicMethod throw
   * UnsupportedOperationException.
   */
  static final int[] caseIndex = new int[GeneratedMethod.values().length];

  static {
    // A NoSuchFieldError skips only this entry and leaves its slot at 0.
    try {
      caseIndex[GeneratedMethod.NEW_MUTABLE_INSTANCE - 1] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      caseIndex[GeneratedMethod.IS_INITIALIZED - 1] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      caseIndex[GeneratedMethod.MAKE_IMMUTABLE - 1] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      caseIndex[GeneratedMethod.NEW_BUILDER - 1] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      caseIndex[GeneratedMethod.VISIT - 1] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      caseIndex[GeneratedMethod.MERGE_FROM_STREAM - 1] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      caseIndex[GeneratedMethod.GET_DEFAULT_INSTANCE - 1] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      caseIndex[GeneratedMethod.GET_PARSER - 1] = 8;
    } catch (NoSuchFieldError e) {}
  }
}
