package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the operation numbers under the name the AbstractMessage messages use;
 * NEW_INSTANCE is their name for NEW_MUTABLE_INSTANCE.
 */
public final class GeneratedMethod extends MethodToInvoke {
    public static final int NEW_INSTANCE = NEW_MUTABLE_INSTANCE;

    private GeneratedMethod() {
    }
}
