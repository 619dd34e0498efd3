/*
 * Holds a map from string keys to Value messages and sends it as repeated protobuf field 1, one
 * entry record per key. The entries field starts as the shared empty map field. It is swapped for
 * a mutable copy before the first put or parsed entry, so no instance ever writes into a shared or
 * frozen map. MAKE_IMMUTABLE freezes the default instance's map. Readers get an unmodifiable view,
 * and the nested MapDefaults supplies the entry codec that writing, sizing and parsing share.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public final class StringMapMessage
    extends AbstractMessage<StringMapMessage, StringMapMessage.Builder> implements
    MessageLite {
  /**
   * Not mutable until mutableEntries or parsing swaps in a copy.
   */
  private MapField<String, Value> entries =
      MapField.emptyMapField();
  private StringMapMessage() {}
  /**
   * Read-only view; calls that try to change it throw UnsupportedOperationException.
   */
  public final Map<String, Value> getEntries() {
    return Collections.unmodifiableMap(
        entries);
  }
  @Override
  public final void writeTo(CodedOutputStream output)
                      {
    // Each pair becomes its own field-1 record, written in the map's iteration order.
    for (java.util.Map.Entry<String, Value> entry
         : entries.entrySet()) {
      MapDefaults.entryDefinition
          .serializeTo(output,
               1,
               entry.getKey(),
               entry.getValue());
    }
    unknownFields.writeTo(output);
  }

  @Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 means not yet computed; the total is stored after the first call.
    if (size != -1) return size;

    size = 0;
    for (java.util.Map.Entry<String, Value> entry
         : entries.entrySet()) {
      size += MapDefaults.entryDefinition
          .computeMessageSize(1, entry.getKey(), entry.getValue());
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Seeds a fresh Builder from the default instance, so it starts with an empty map.
   */
  public static Builder newBuilder() {
    Builder builder = (Builder) DEFAULT_INSTANCE.dynamicMethod(
        GeneratedMethod.NEW_BUILDER, null, null);
    builder.mergeFrom(DEFAULT_INSTANCE);
    return builder;
  }
  public static final class Builder extends
      AbstractBuilder<
        StringMapMessage, Builder> implements
      MessageLite {
    // Construct using StringMapMessage.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    public final Builder putEntry(
        String key, Value value) {
      // Null keys and values are rejected before copyOnWrite, so a failed call changes nothing.
      if (key == null) { throw new NullPointerException(); }
      if (value == null) { throw new NullPointerException(); }
      copyOnWrite();
      instance.mutableEntries().put(key, value);
      return this;
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  protected final Object dynamicMethod(
      int method,
      Object arg0, Object arg1) {
    switch (StringMapMessageMethodMap.caseIndex[method - 1]) {
      case 3: { // MAKE_IMMUTABLE
        // Freezes the map, so any later write must first take a mutable copy.
        entries.makeImmutable();
        return null;
      }
      case 5: { // VISIT
        Visitor visitor = (Visitor) arg0;
        StringMapMessage other = (StringMapMessage) arg1;

        // The visitor decides how the two maps are combined and returns the map to keep.
        entries = visitor.visitMap(
            entries, other.entries);
        return this;
      }
      case 6: { // MERGE_FROM_STREAM
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();

            switch (tag) {
              case 0:
                done = true;
                break;
              // Tag 10 is field 1, length-delimited (1 << 3 | 2); each occurrence holds one
              // key/value pair, so a map with three keys arrives as three tag-10 records.
              case 10: {
                // The frozen or shared empty map must not be written, so parsing first takes a
                // private copy.
                if (!entries.isMutable()) {
                  entries = entries.mutableCopy();
                }

                MapDefaults.entryDefinition
                    .parseInto(entries, input, extensionRegistry);
                break;
              }
              default: {
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
        }
        return DEFAULT_INSTANCE;
      }
      case 8: { // GET_PARSER
        if (parser == null) {
          synchronized (StringMapMessage.class) {
            if (parser == null) {
              parser = new DefaultInstanceParser<StringMapMessage>(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      }
      case 7: { // GET_DEFAULT_INSTANCE
        return DEFAULT_INSTANCE;
      }
      case 1: { // NEW_MUTABLE_INSTANCE
        return new StringMapMessage();
      }
      case 2: { // IS_INITIALIZED
        return DEFAULT_INSTANCE;
      }
      case 4: { // NEW_BUILDER
        return new Builder();
      }
      default:
        break;
    }
    throw new UnsupportedOperationException();
  }

  private static final StringMapMessage DEFAULT_INSTANCE;
  static {
    StringMapMessage defaultInstance =
        new StringMapMessage();
    defaultInstance.dynamicMethod(GeneratedMethod.MAKE_IMMUTABLE, null, null);

    defaultInstance.unknownFields.makeImmutable();

    DEFAULT_INSTANCE = defaultInstance;

  }
  /**
   * A nested holder; the JVM initializes it on the first use of entryDefinition, not when the
   * outer class loads.
   */
  private static final class MapDefaults {

    /**
     * Keys are STRING and values MESSAGE; the given defaults are used when an entry record leaves
     * out its key or value.
     */
    static final MapEntryLite<
        String, Value> entryDefinition =
            MapEntryLite.newDefaultInstance(
                FieldType.STRING,
                "",
                FieldType.MESSAGE,
                Value.getDefaultInstance());
  }

  /**
   * Returns the defaultInstance for {@link StringMapMessage}.
   */
  public static StringMapMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<StringMapMessage> parser;

  /**
   * Takes a mutable copy on the first write and then keeps returning that copy.
   */
  private final Map<String, Value> mutableEntries() {
    if (!entries.isMutable()) {
      entries = entries.mutableCopy();
    }
    return entries;
  }
}
