/*
 * Holds either a boolean or a Timestamp, never both, and encodes them as protobuf fields 1 and 2.
 * The int valueCase says what the shared Object slot value holds: 0 for nothing, 1 for a Boolean,
 * 2 for a Timestamp. Every getter, writer and parser branch checks it before casting value.
 * Builder methods call copyOnWrite and then the private setters, which change valueCase together
 * with value. dynamicMethod runs generic operations chosen through ConditionMessageMethodMap, and
 * stream parsing fills the receiving instance in place.
 */
package unnamed;

import java.io.IOException;

public final class ConditionMessage
    extends AbstractMessage<ConditionMessage, ConditionMessage.Builder> implements
    MessageLite {
  private ConditionMessage() {}
  /**
   * Is 0 until a private setter, stream parsing or a merge sets it, and those only ever store 0, 1
   * or 2.
   */
  private int valueCase = 0;
  private Object value;
  /**
   * The numbers match both the valueCase codes and the wire field numbers; forNumber returns null
   * for any other number.
   */
  public enum ConditionType implements EnumLite {
    EXISTS(1),
    UPDATE_TIME(2),
    CONDITIONTYPE_NOT_SET(0),
    ;

    private final int value;

    private ConditionType(int value) {
      this.value = value;
    }

    public static ConditionType forNumber(int value) {
      switch (value) {
        case 0: return CONDITIONTYPE_NOT_SET;
        case 1: return EXISTS;
        case 2: return UPDATE_TIME;
        default: return null;
      }
    }

    @Override
    public final int getNumber() {
      return value;
    }
  }

  /**
   * valueCase only ever holds 0, 1 or 2 in this class, so forNumber never returns null here.
   */
  public final ConditionType getValueCase() {
    return ConditionType.forNumber(
        valueCase);
  }

  /**
   * Also returns false when a Timestamp or nothing is set, so a false result cannot tell "set to
   * false" from "not set"; check getValueCase for that.
   */
  public final boolean getExists() {
    if (valueCase == 1) {
      return (Boolean) value;
    }
    return false;
  }
  /**
   * Overwrites the shared slot, so any Timestamp held before is dropped.
   */
  private void setExists(boolean value) {
    valueCase = 1;
    this.value = value;
  }

  /**
   * Returns the shared default Timestamp, never null, when the boolean or nothing is set.
   */
  public final Timestamp getUpdateTime() {
    if (valueCase == 2) {
      return (Timestamp) value;
    }
    return Timestamp.getDefaultInstance();
  }
  /**
   * Rejects null before touching any state, so a failed call leaves the earlier case and value as
   * they were.
   */
  private void setUpdateTime(Timestamp value) {
    if (value == null) {
    throw new NullPointerException();
  }
  this.value = value;
    valueCase = 2;
  }

  @Override
  public final void writeTo(CodedOutputStream output)
                      {
    // Only the active case is written; with valueCase 0 only the unknown fields are written.
    if (valueCase == 1) {
      output.writeBool(
          1, (boolean) ((Boolean) value));
    }
    if (valueCase == 2) {
      output.writeMessage(2, (Timestamp) value);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public final int getSerializedSize() {
    // -1 means not yet computed; after the first call the stored total is returned without being
    // recomputed.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (valueCase == 1) {
      size += CodedOutputStream
        .computeBoolSize(1, (boolean) ((Boolean) value));
    }
    if (valueCase == 2) {
      size += CodedOutputStream
          .computeMessageSize(2, (Timestamp) value);
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Gets a fresh Builder from the default instance and seeds it from that same instance, so it
   * starts with no case set.
   */
  public static Builder newBuilder() {
    Builder builder = (Builder) DEFAULT_INSTANCE.dynamicMethod(
        GeneratedMethod.NEW_BUILDER, null, null);
    builder.mergeFrom(DEFAULT_INSTANCE);
    return builder;
  }
  public static final class Builder extends
      AbstractBuilder<
        ConditionMessage, Builder> implements
      MessageLite {
    // Construct using ConditionMessage.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * Moves the case to EXISTS even if a Timestamp was set, dropping the Timestamp; returns this
     * for chaining.
     */
    public final Builder setExists(boolean value) {
      copyOnWrite();
      instance.setExists(value);
      return this;
    }

    /**
     * A null argument throws NullPointerException from the private setter, after copyOnWrite has
     * already run.
     */
    public final Builder setUpdateTime(Timestamp value) {
      copyOnWrite();
      instance.setUpdateTime(value);
      return this;
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  protected final Object dynamicMethod(
      int method,
      Object arg0, Object arg1) {
    // caseIndex turns the method number into a local case label; an unmapped method gives 0 and
    // reaches the UnsupportedOperationException at the end.
    switch (ConditionMessageMethodMap.caseIndex[method - 1]) {
      case 5: { // VISIT
        Visitor visitor = (Visitor) arg0;
        ConditionMessage other = (ConditionMessage) arg1;
        // Branches on the other message's case; this message's own case only decides the shouldSet
        // flag passed to the visitor.
        switch (other.getValueCase()) {
          case EXISTS: {
            boolean shouldSet = this.valueCase == 1;
            value = visitor.visitOneofBoolean(shouldSet, value, other.value);
            break;
          }
          case UPDATE_TIME: {
            boolean shouldSet = this.valueCase == 2;
            value = visitor.visitOneofMessage(shouldSet, value, other.value);
            break;
          }
          case CONDITIONTYPE_NOT_SET: {
            boolean shouldSet = this.valueCase != 0;
            visitor.visitOneofNotSet(shouldSet);
          }
        }
        // Only the merge visitor takes over the other case, and only when the other has one set,
        // so merging an empty message keeps the current case and value.
        if (visitor == MergeFromVisitor.INSTANCE) {
          if (other.valueCase != 0) {
            this.valueCase = other.valueCase;
          }
        }
        return this;
      }
      case 6: { // MERGE_FROM_STREAM
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            // readTag returns 0 at the end of input, which ends the loop.
            int tag = input.readTag();

            switch (tag) {
              case 0:
                done = true;
                break;
              // Tag 8 is field 1 with varint wire type (1 << 3 | 0); a later occurrence overwrites
              // any earlier value and case.
              case 8: {
                valueCase = 1;
                value = input.readBool();
                break;
              }
              // Tag 18 is field 2, length-delimited (2 << 3 | 2).
              case 18: {
                AbstractBuilder subBuilder = null;
                // When a Timestamp is already held, a builder copy of it is taken before value is
                // overwritten, so the incoming Timestamp is merged onto the old one instead of
                // replacing it.
                if (valueCase == 2) {
                  AbstractMessage current = (Timestamp) value;
                  AbstractBuilder builder = (AbstractBuilder) current.dynamicMethod(
                      GeneratedMethod.NEW_BUILDER, null, null);
                  builder.mergeFrom(current);
                  subBuilder = (Timestamp.Builder) builder;
                }
                value =
                    input.readMessage(Timestamp.getDefaultInstance(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((Timestamp) value);
                  value = subBuilder.buildPartial();
                }
                valueCase = 2;
                break;
              }
              default: {
                // Other tags are kept as unknown fields; a false result stops parsing.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Rethrows unchecked, with this partly filled message attached to the exception.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          // Other I/O failures become an InvalidProtocolBufferException with the same message
          // text.
          throw new RuntimeException(
              new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
        }
        return DEFAULT_INSTANCE;
      }
      case 8: { // GET_PARSER
        // Double-checked locking, so at most one parser is created even when several threads ask
        // at once.
        if (parser == null) {
          synchronized (ConditionMessage.class) {
            if (parser == null) {
              parser = new DefaultInstanceParser<ConditionMessage>(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      }
      case 7: { // GET_DEFAULT_INSTANCE
        return DEFAULT_INSTANCE;
      }
      // The class keeps no map or list that needs freezing, so nothing is done.
      case 3: { // MAKE_IMMUTABLE
        return null;
      }
      case 1: { // NEW_MUTABLE_INSTANCE
        return new ConditionMessage();
      }
      case 4: { // NEW_BUILDER
        return new Builder();
      }
      case 2: // IS_INITIALIZED
        return DEFAULT_INSTANCE;
      default:
        break;
    }
    throw new UnsupportedOperationException();
  }

  private static final ConditionMessage DEFAULT_INSTANCE;
  static {
    // Built once at class load and frozen before it is published through DEFAULT_INSTANCE.
    ConditionMessage defaultInstance =
        new ConditionMessage();
    defaultInstance.dynamicMethod(GeneratedMethod.MAKE_IMMUTABLE, null, null);

    defaultInstance.unknownFields.makeImmutable();

    DEFAULT_INSTANCE = defaultInstance;

  }

  /**
   * Returns the defaultInstance for {@link ConditionMessage}.
   */
  public static ConditionMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Created lazily by GET_PARSER; volatile so other threads see the parser only after it is fully
   * built.
   */
  private static volatile Parser<ConditionMessage> parser;
}
