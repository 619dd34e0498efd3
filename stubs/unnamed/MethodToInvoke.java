package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the operations a message answers in dynamicMethod, numbered from 1. */
public class MethodToInvoke {
    public static final int IS_INITIALIZED = 1;
    public static final int VISIT = 2;
    public static final int MERGE_FROM_STREAM = 3;
    public static final int MAKE_IMMUTABLE = 4;
    public static final int NEW_MUTABLE_INSTANCE = 5;
    public static final int NEW_BUILDER = 6;
    public static final int GET_DEFAULT_INSTANCE = 7;
    public static final int GET_PARSER = 8;

    MethodToInvoke() {
    }

    public static int[] values() {
        return new int[] {IS_INITIALIZED, VISIT, MERGE_FROM_STREAM, MAKE_IMMUTABLE, NEW_MUTABLE_INSTANCE,
                NEW_BUILDER, GET_DEFAULT_INSTANCE, GET_PARSER};
    }
}
