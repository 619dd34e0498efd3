/*
 * Builds the two tables read by LookupResult's switches: METHOD_CASES maps a MethodToInvoke
 * constant minus 1 to dispatch labels 1 to 8, and RESULT_CASES maps a ResultCase ordinal to visit
 * labels 1 to 3. An entry left at 0 matches no label, so that operation throws
 * UnsupportedOperationException.
 */
package unnamed;

// Maps method codes and result cases to the switch labels used by LookupResult.
final class LookupResultSwitchMaps {

  static final int[] RESULT_CASES;
  static final int[] METHOD_CASES = new int[MethodToInvoke.values().length];

  static {
    METHOD_CASES[MethodToInvoke.NEW_MUTABLE_INSTANCE - 1] = 1;
    METHOD_CASES[MethodToInvoke.IS_INITIALIZED - 1] = 2;
    METHOD_CASES[MethodToInvoke.MAKE_IMMUTABLE - 1] = 3;
    METHOD_CASES[MethodToInvoke.NEW_BUILDER - 1] = 4;
    METHOD_CASES[MethodToInvoke.VISIT - 1] = 5;
    METHOD_CASES[MethodToInvoke.MERGE_FROM_STREAM - 1] = 6;
    METHOD_CASES[MethodToInvoke.GET_DEFAULT_INSTANCE - 1] = 7;
    METHOD_CASES[MethodToInvoke.GET_PARSER - 1] = 8;
    RESULT_CASES = new int[LookupResult.ResultCase.values().length];
    RESULT_CASES[LookupResult.ResultCase.FOUND.ordinal()] = 1;
    RESULT_CASES[LookupResult.ResultCase.MISSING.ordinal()] = 2;
    RESULT_CASES[LookupResult.ResultCase.RESULT_NOT_SET.ordinal()] = 3;
  }
}
