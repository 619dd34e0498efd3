/*
 * Carries a text name as protobuf field 1 and raw bytes as field 2, and leaves each out of the
 * output when it is empty. Both fields start empty in the constructor, so the writer and size code
 * can call isEmpty without null checks. Parsing through dynamicMethod replaces them in place with
 * what the stream holds, and NamedBytesMessageMethodMap picks which generic operation runs.
 */
package unnamed;

import java.io.IOException;

public final class NamedBytesMessage
    extends AbstractMessage<NamedBytesMessage, NamedBytesMessage.Builder> implements
    MessageLite {
  /**
   * Starts both fields empty rather than null; the isEmpty checks elsewhere depend on that.
   */
  private NamedBytesMessage() {
    name_ = "";
    data_ = ByteString.EMPTY;
  }
  private String name_;
  private ByteString data_;
  @Override
  public final void writeTo(CodedOutputStream output)
                      {
    // An empty name is not written, so a reader cannot tell it from an absent one.
    if (!name_.isEmpty()) {
      output.writeString(1, name_);
    }
    if (!data_.isEmpty()) {
      output.writeBytes(2, data_);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 means not yet computed; the first result is stored and reused.
    if (size != -1) return size;

    size = 0;
    if (!name_.isEmpty()) {
      size += CodedOutputStream
          .computeStringSize(1, name_);
    }
    if (!data_.isEmpty()) {
      size += CodedOutputStream
          .computeBytesSize(2, data_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  public static final class Builder extends
      AbstractBuilder<
        NamedBytesMessage, Builder> implements
      MessageLite {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  protected final Object dynamicMethod(
      int method,
      Object arg0, Object arg1) {
    switch (NamedBytesMessageMethodMap.caseIndex[method - 1]) {
      case 5: { // VISIT
        Visitor visitor = (Visitor) arg0;
        NamedBytesMessage other = (NamedBytesMessage) arg1;
        // Presence is judged by non-emptiness for name_, but for data_ by identity with the
        // ByteString.EMPTY instance.
        name_ = visitor.visitString(!name_.isEmpty(), name_,
            !other.name_.isEmpty(), other.name_);
        data_ = visitor.visitByteString(data_ != ByteString.EMPTY, data_,
            other.data_ != ByteString.EMPTY, other.data_);
        return this;
      }
      case 6: { // MERGE_FROM_STREAM
        CodedInputStream input = (CodedInputStream) arg0;
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();

            // Case labels match by value, so placing default first does not change which tag
            // reaches which branch.
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
              // Tag 10 is field 1, length-delimited (1 << 3 | 2); tag 18 is field 2 (2 << 3 | 2).
              // A repeated tag replaces the earlier value.
              case 10: {
                name_ = input.readString();
                break;
              }
              case 18: {
                data_ = input.readBytes();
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
          synchronized (NamedBytesMessage.class) {
            if (parser == null) {
              parser = new DefaultInstanceParser<NamedBytesMessage>(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      }
      case 7: { // GET_DEFAULT_INSTANCE
        return DEFAULT_INSTANCE;
      }
      // String and ByteString values are immutable, so there is nothing to freeze.
      case 3: { // MAKE_IMMUTABLE
        return null;
      }
      case 1: { // NEW_MUTABLE_INSTANCE
        return new NamedBytesMessage();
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

  private static final NamedBytesMessage DEFAULT_INSTANCE;
  static {
    // Built and frozen at class load; the Builder constructor relies on it.
    NamedBytesMessage defaultInstance =
        new NamedBytesMessage();
    defaultInstance.dynamicMethod(GeneratedMethod.MAKE_IMMUTABLE, null, null);

    defaultInstance.unknownFields.makeImmutable();

    DEFAULT_INSTANCE = defaultInstance;

  }

  /**
   * Returns the defaultInstance for {@link NamedBytesMessage}.
   */
  public static NamedBytesMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Created lazily by GET_PARSER under the class lock; volatile for safe publication.
   */
  private static volatile Parser<NamedBytesMessage> parser;
}
