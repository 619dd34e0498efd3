/*
 * Builds two lookup tables. The first maps method codes, at index code minus one, to case numbers
 * 1 to 8. The second maps ConsistentReadRequest.ConsistencySelectorCase ordinals to 1 for
 * TRANSACTION, 2 for READ_TIME and 3 for not set. Each store catches NoSuchFieldError, so a
 * constant absent at run time leaves a 0 slot.
 */
package unnamed;

final class SwitchMapHolder {
  /**
   * Indexed by enum ordinal rather than by code minus one.
   */
  static final int[] switchMap_consistencySelectorCase;
  static final int[] switchMap_methodToInvoke = new int[MethodToInvoke.values().length];

  static {
    try {
      switchMap_methodToInvoke[MethodToInvoke.NEW_MUTABLE_INSTANCE - 1] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError1) {}
    try {
      switchMap_methodToInvoke[MethodToInvoke.IS_INITIALIZED - 1] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError2) {}
    try {
      switchMap_methodToInvoke[MethodToInvoke.MAKE_IMMUTABLE - 1] = 3;
    } catch (NoSuchFieldError localNoSuchFieldError3) {}
    try {
      switchMap_methodToInvoke[MethodToInvoke.NEW_BUILDER - 1] = 4;
    } catch (NoSuchFieldError localNoSuchFieldError4) {}
    try {
      switchMap_methodToInvoke[MethodToInvoke.VISIT - 1] = 5;
    } catch (NoSuchFieldError localNoSuchFieldError5) {}
    try {
      switchMap_methodToInvoke[MethodToInvoke.MERGE_FROM_STREAM - 1] = 6;
    } catch (NoSuchFieldError localNoSuchFieldError6) {}
    try {
      switchMap_methodToInvoke[MethodToInvoke.GET_DEFAULT_INSTANCE - 1] = 7;
    } catch (NoSuchFieldError localNoSuchFieldError7) {}
    try {
      switchMap_methodToInvoke[MethodToInvoke.GET_PARSER - 1] = 8;
    } catch (NoSuchFieldError localNoSuchFieldError8) {}
    // Sized by the enum's value count so every ordinal has a slot; any ordinal left unassigned
    // maps to 0.
    switchMap_consistencySelectorCase = new int[ConsistentReadRequest.ConsistencySelectorCase.values().length];
    try {
      switchMap_consistencySelectorCase[ConsistentReadRequest.ConsistencySelectorCase.TRANSACTION.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError9) {}
    try {
      switchMap_consistencySelectorCase[ConsistentReadRequest.ConsistencySelectorCase.READ_TIME.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError10) {}
    try {
      switchMap_consistencySelectorCase[ConsistentReadRequest.ConsistencySelectorCase.CONSISTENCYSELECTOR_NOT_SET.ordinal()] = 3;
    } catch (NoSuchFieldError localNoSuchFieldError11) {}
  }
}
