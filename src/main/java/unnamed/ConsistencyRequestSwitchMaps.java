package unnamed;

// Maps method codes and selector cases to the switch labels used by ConsistencyRequest.
final class ConsistencyRequestSwitchMaps {

  static final int[] SELECTOR_CASES;
  /**
   * Indexed by MethodToInvoke constant minus 1. Entries left unset stay 0, which no dispatch case handles, so
   * that operation throws UnsupportedOperationException.
   */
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
    // Indexed by ordinal, so every enum constant needs an entry.
    SELECTOR_CASES = new int[ConsistencyRequest.ConsistencySelectorCase.values().length];
    SELECTOR_CASES[ConsistencyRequest.ConsistencySelectorCase.TRANSACTION.ordinal()] = 1;
    SELECTOR_CASES[ConsistencyRequest.ConsistencySelectorCase.NEW_TRANSACTION.ordinal()] = 2;
    SELECTOR_CASES[ConsistencyRequest.ConsistencySelectorCase.READ_TIME.ordinal()] = 3;
    SELECTOR_CASES[ConsistencyRequest.ConsistencySelectorCase.CONSISTENCYSELECTOR_NOT_SET.ordinal()] = 4;
  }
}
