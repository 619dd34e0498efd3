package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the registry of extensions handed through parsing. These messages
 * declare no extensions, so it holds none.
 */
public class ExtensionRegistryLite {
}
