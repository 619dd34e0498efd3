/*
 * Translates a method code into the case number that ColumnFilter.dynamicMethod switches on,
 * storing case k at index code minus one. Each store catches NoSuchFieldError. A constant missing
 * at run time therefore leaves its slot at 0, and that code reaches the dispatcher's default
 * branch.
 */
package unnamed;

final class DeleteMethodSwitchMap {
  /**
   * Sized by the count of MethodToInvoke values; unassigned slots keep 0.
   */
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
  }
}
