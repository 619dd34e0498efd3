/*
 * Holds one protobuf-lite message and converts it to and from the wire format. Its fields are a
 * name, a string-keyed map of Value entries, two optional Timestamp messages, a repeated Mutation
 * list and a label. The dynamicMethod dispatcher, indexed through ReadMethodSwitchMap, handles
 * instance creation, freezing, builders, visitor merging, stream parsing and parser lookup.
 * writeTo and getSerializedSize visit the fields in the same order, field numbers 1 to 6. The
 * computed size is cached in memoizedSize after the first call.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public final class CacheSnapshot extends GeneratedMessageLite<CacheSnapshot, CacheSnapshot.Builder>
    implements MessageLiteOrBuilder {
  private static final CacheSnapshot DEFAULT_INSTANCE;
  private static volatile Parser<CacheSnapshot> PARSER;
  /**
   * Combined with the other message's bits by OR only during a merge through MergeFromVisitor.
   */
  private int bitField;
  private String label;
  private String name;
  /**
   * Map field 2; starts as the shared empty map and is swapped for a mutable copy before the first
   * parsed entry is inserted.
   */
  private MapFieldLite<String, Value> entries = MapFieldLite.emptyMapField();

  /**
   * Repeated field 5; starts as the shared empty list, which parsing replaces with a growable
   * copy.
   */
  private ProtobufList<Mutation> mutations;
  /**
   * Message fields 3 and 4; null means absent, and writeTo and getSerializedSize skip a null
   * field.
   */
  private Timestamp readTime;
  private Timestamp transaction;
  /**
   * Strings start empty rather than null so the isEmpty checks in merge, write and size never meet
   * null.
   */
  private CacheSnapshot() {
    this.name = "";

    this.mutations = emptyProtobufList();
    this.label = "";
  }

  public static CacheSnapshot getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
    // The method code is mapped through ReadMethodSwitchMap to a local case number; a code whose
    // slot holds 0 reaches default and throws UnsupportedOperationException.
    switch (ReadMethodSwitchMap.switchMap_methodToInvoke[method - 1]) {
      case 1:
        return new CacheSnapshot();
      case 2:
        return DEFAULT_INSTANCE;
      case 3:
        // Freezes the map and list, as the static block does for DEFAULT_INSTANCE, so the shared
        // instance cannot be changed through them.
        this.entries.makeImmutable();
        this.mutations.makeImmutable();
        return null;
      case 4:
        return new Builder();
      case 5:
        Visitor visitor = (Visitor) arg0;
        CacheSnapshot other = (CacheSnapshot) arg1;

        // Each field is handed to the visitor with a flag for whether each side is set, meaning a
        // non-empty string here, and the visitor's result is stored back.
        this.name =
            visitor.visitString(!this.name.isEmpty(), this.name,
                !other.name.isEmpty(), other.name);
        this.entries =
            visitor.visitMap(this.entries, other.entries);
        this.readTime =
            visitor.visitMessage(this.readTime, other.readTime);
        this.transaction =
            visitor.visitMessage(this.transaction, other.transaction);
        this.mutations =
            visitor.visitList(this.mutations, other.mutations);
        this.label =
            visitor.visitString(!this.label.isEmpty(), this.label,
                !other.label.isEmpty(), other.label);
        // Presence bits are combined only for a merge, not for other visitors.
        if (visitor == MergeFromVisitor.INSTANCE) {
          this.bitField |= other.bitField;
        }
        return this;
      case 6:
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        try {
          while (!done) {
            // A tag is field number times 8 plus wire type: 10 is field 1 length-delimited, 18
            // field 2, 26 field 3, 34 field 4, 42 field 5, 50 field 6, and 0 ends the input.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10:
                this.name = input.readStringRequireUtf8();
                break;
              case 18:
                if (!this.entries.isMutable()) {
                  // The shared or frozen map is copied before anything is written into it.
                  this.entries = this.entries.mutableCopy();
                }
                CacheSnapshot.EntryDefaults.entryDefinition.parseInto(this.entries, input, extensionRegistry);
                break;
              case 26: {
                  Timestamp.Builder subBuilder = null;
                  if (this.readTime != null) {
                    // If field 3 already holds a value, it is copied into a builder and the newly
                    // read Timestamp is merged on top, so repeated occurrences of the field merge
                    // rather than the last replacing the rest.
                    subBuilder = (Timestamp.Builder) (this.readTime.dynamicMethod(MethodToInvoke.NEW_BUILDER, null, null));
                    subBuilder.mergeFrom(this.readTime);
                  }
                  this.readTime = input.readMessage(Timestamp.getDefaultInstance(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(this.readTime);
                    this.readTime = subBuilder.buildPartial();
                  }
                  break;
              }
              case 34: {
                  Timestamp.Builder subBuilder = null;
                  if (this.transaction != null) {
                    // Same merge-on-repeat handling as readTime, for field 4.
                    subBuilder = (Timestamp.Builder) (this.transaction.dynamicMethod(MethodToInvoke.NEW_BUILDER, null, null));
                    subBuilder.mergeFrom(this.transaction);
                  }
                  this.transaction = input.readMessage(Timestamp.getDefaultInstance(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(this.transaction);
                    this.transaction = subBuilder.buildPartial();
                  }
                  break;
              }
              case 42: {
                if (!this.mutations.isModifiable()) {
                  int size = this.mutations.size();
                  // Capacity becomes 10 for an empty list, otherwise double the size: a frozen
                  // list of 3 becomes a mutable one with room for 6.
                  this.mutations = this.mutations.mutableCopyWithCapacity(size == 0 ? 10 : size << 1);
                }
                this.mutations.add(input.readMessage(Mutation.getDefaultInstance(), extensionRegistry));
                break;
              }
              case 50:
                this.label = input.readStringRequireUtf8();
                break;
              default:
                // Unrecognised tags are kept in unknownFields; a false return ends the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Parse errors are rethrown unchecked with this partly filled message attached; a plain
          // IOException is first wrapped as InvalidProtocolBufferException.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
        }
        // fall through
      case 7:
        // A successful parse falls through to here and returns DEFAULT_INSTANCE; the parsed data
        // stays in this instance.
        return DEFAULT_INSTANCE;
      case 8:
        // Double-checked creation: the volatile field and class lock make sure only one parser is
        // published.
        if (PARSER == null) {
          synchronized (CacheSnapshot.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      default:
        throw new UnsupportedOperationException();
    }
  }

  @Override
  public final void writeTo(CodedOutputStream output)
      throws IOException {
    if (!this.name.isEmpty()) {
      output.writeString(1, this.name);
    }
    // Each map entry is written as its own field-2 record holding key and value.
    for (Map.Entry<String, Value> entry : this.entries.entrySet()) {
      EntryDefaults.entryDefinition.serializeTo(output, 2, entry.getKey(), entry.getValue());
    }
    if (this.readTime != null) {
      output.writeMessage(3, this.readTime == null ? Timestamp.getDefaultInstance() : this.readTime);
    }
    if (this.transaction != null) {
      output.writeMessage(4, this.transaction == null ? Timestamp.getDefaultInstance() : this.transaction);
    }
    // Mutations are written in list order, one field-5 record each.
    for (int i = 0; i < this.mutations.size(); i++) {
      output.writeMessage(5, this.mutations.get(i));
    }
    if (!this.label.isEmpty()) {
      output.writeString(6, this.label);
    }
    // Unknown fields captured during parsing are written back last.
    this.unknownFields.writeTo(output);
  }

  @Override
  public final int getSerializedSize() {
    // -1 means not yet computed; any other value is returned without recounting.
    int size = this.memoizedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if (!this.name.isEmpty()) {
      size += CodedOutputStream.computeStringSize(1, this.name);
    }
    for (Map.Entry<String, Value> entry : this.entries.entrySet()) {
      size += CacheSnapshot.EntryDefaults.entryDefinition.computeMessageSize(2, entry.getKey(), entry.getValue());
    }
    if (this.readTime != null) {
      size += CodedOutputStream.computeMessageSize(3, this.readTime == null ? Timestamp.getDefaultInstance() : this.readTime);
    }
    if (this.transaction != null) {
      size += CodedOutputStream.computeMessageSize(4, this.transaction == null ? Timestamp.getDefaultInstance() : this.transaction);
    }
    for (int i = 0; i < this.mutations.size(); i++) {
      size += CodedOutputStream.computeMessageSize(5, this.mutations.get(i));
    }
    if (!this.label.isEmpty()) {
      size += CodedOutputStream.computeStringSize(6, this.label);
    }
    size += this.unknownFields.getSerializedSize();
    this.memoizedSize = size;
    return size;
  }

  static {
    // DEFAULT_INSTANCE is built and frozen inside the static initializer, before
    // getDefaultInstance, the parser or a builder can hand it out.
    DEFAULT_INSTANCE = new CacheSnapshot();

    DEFAULT_INSTANCE.dynamicMethod(MethodToInvoke.MAKE_IMMUTABLE, null, null);

    DEFAULT_INSTANCE.unknownFields.makeImmutable();
  }

  /**
   * Describes field-2 map entries: a string key defaulting to empty and a Value message defaulting
   * to Value's default instance; shared by parsing, writing and sizing.
   */
  static final class EntryDefaults {
    static final MapEntryLite<String, Value> entryDefinition =
            MapEntryLite.newDefaultInstance(FieldType.STRING, "", FieldType.MESSAGE, Value.getDefaultInstance());
  }

  /**
   * Starts from DEFAULT_INSTANCE; its private constructor is called only from dynamicMethod case
   * 4.
   */
  public static final class Builder
      extends GeneratedMessageLiteBuilder<CacheSnapshot, Builder>
      implements MessageLiteOrBuilder
  {
    private Builder()
    {
      super(CacheSnapshot.DEFAULT_INSTANCE);
    }
  }
}
