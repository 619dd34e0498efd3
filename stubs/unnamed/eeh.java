package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the operation numbers under their obfuscated names, a to h in
 * MethodToInvoke order.
 */
public final class eeh extends MethodToInvoke {
    public static final int a = IS_INITIALIZED;
    public static final int b = VISIT;
    public static final int c = MERGE_FROM_STREAM;
    public static final int d = MAKE_IMMUTABLE;
    public static final int e = NEW_MUTABLE_INSTANCE;
    public static final int f = NEW_BUILDER;
    public static final int g = GET_DEFAULT_INSTANCE;
    public static final int h = GET_PARSER;

    private eeh() {
    }

    public static int[] a() {
        return values();
    }
}
