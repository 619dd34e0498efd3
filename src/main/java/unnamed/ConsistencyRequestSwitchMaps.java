package unnamed;

// Maps method codes and selector cases to the switch labels used by ConsistencyRequest.
final class ConsistencyRequestSwitchMaps {

  static final int[] SELECTOR_CASES;
  /**
   * Indexed by eeh constant minus 1. Entries left unset stay 0, which no dispatch case handles, so
   * that operation throws UnsupportedOperationException.
   */
  static final int[] METHOD_CASES = new int[eeh.a().length];

  static {
    METHOD_CASES[eeh.e - 1] = 1;
    METHOD_CASES[eeh.a - 1] = 2;
    METHOD_CASES[eeh.d - 1] = 3;
    METHOD_CASES[eeh.f - 1] = 4;
    METHOD_CASES[eeh.b - 1] = 5;
    METHOD_CASES[eeh.c - 1] = 6;
    METHOD_CASES[eeh.g - 1] = 7;
    METHOD_CASES[eeh.h - 1] = 8;
    // Indexed by ordinal, so every enum constant needs an entry.
    SELECTOR_CASES = new int[ConsistencyRequest.ConsistencySelectorCase.values().length];
    SELECTOR_CASES[ConsistencyRequest.ConsistencySelectorCase.TRANSACTION.ordinal()] = 1;
    SELECTOR_CASES[ConsistencyRequest.ConsistencySelectorCase.NEW_TRANSACTION.ordinal()] = 2;
    SELECTOR_CASES[ConsistencyRequest.ConsistencySelectorCase.READ_TIME.ordinal()] = 3;
    SELECTOR_CASES[ConsistencyRequest.ConsistencySelectorCase.CONSISTENCYSELECTOR_NOT_SET.ordinal()] = 4;
  }
}
