package unnamed;

/**
 * Stand-in for the single-document read request whose oneof cases SwitchMapHolder numbers; that
 * table is all that names it, so only the case enum is here.
 */
public final class ConsistentReadRequest {
    private ConsistentReadRequest() {
    }

    public enum ConsistencySelectorCase {
        TRANSACTION, READ_TIME, CONSISTENCYSELECTOR_NOT_SET
    }
}
