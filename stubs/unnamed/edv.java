package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the extension registry under its obfuscated name. */
public class edv extends ExtensionRegistryLite {
}
