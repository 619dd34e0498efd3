package unnamed;

/** A task that CallbackExecutorHandler runs for a connection; no members are used. */
public interface ConnectionTask {
}
