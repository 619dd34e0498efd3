/*
 * Holds a protobuf-lite message with a string name (field 1), an int32 count (field 2) and a
 * string value (field 3), dispatched through WriteMethodSwitchMap. All three fields are scalars,
 * so freezing has nothing to do. Each field is written and sized only when it is non-empty or
 * non-zero.
 */
package unnamed;

import java.io.IOException;

public final class TableRequest extends GeneratedMessageLite<TableRequest, TableRequest.Builder>
    implements MessageLiteOrBuilder {
  private static final TableRequest DEFAULT_INSTANCE;
  private static volatile Parser<TableRequest> PARSER;
  /**
   * Zero counts as unset: it is neither written nor sized, and a merge is told it is absent.
   */
  private int count;
  private String name = "";
  private String value = "";

  private TableRequest() {
  }

  public static TableRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
    // A code with a 0 slot in WriteMethodSwitchMap reaches default and throws.
    switch (WriteMethodSwitchMap.switchMap_methodToInvoke[method - 1]) {
      case 1:
        return new TableRequest();
      case 2:
        return DEFAULT_INSTANCE;
      case 3:
        // There are no list or map fields, so there is nothing to freeze.
        return null;
      case 4:
        return new Builder();
      case 5:
        Visitor visitor = (Visitor) arg0;
        TableRequest other = (TableRequest) arg1;

        this.name =
            visitor.visitString(!this.name.isEmpty(), this.name,
                !other.name.isEmpty(), other.name);

        // count is flagged as set only when non-zero, so a merge cannot tell an explicit 0 from
        // unset.
        this.count =
            visitor.visitInt(this.count != 0, this.count,
                other.count != 0, other.count);

        this.value =
            visitor.visitString(!this.value.isEmpty(), this.value,
                !other.value.isEmpty(), other.value);
        return this;
      case 6:
        CodedInputStream input = (CodedInputStream) arg0;
        boolean done = false;
        try {
          while (!done) {
            // Tag 10 is field 1 length-delimited, 16 is field 2 varint (2*8+0), 26 is field 3
            // length-delimited, and 0 ends the input.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10:
                this.name = input.readStringRequireUtf8();
                break;
              case 16:
                this.count = input.readInt32();
                break;
              case 26:
                this.value = input.readStringRequireUtf8();
                break;
              default:
                // Unknown tags are kept; a false return ends the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Parse errors are rethrown unchecked with this partly read message attached.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
        }
        // Returns DEFAULT_INSTANCE after a successful parse; the parsed values stay in this
        // instance.
        return DEFAULT_INSTANCE;
      case 7:
        return DEFAULT_INSTANCE;
      case 8:
        if (PARSER == null) {
          synchronized (TableRequest.class) {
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
    if (this.count != 0) {
      // Written as a varint; a negative count is sign-extended and takes 10 value bytes.
      output.writeInt32(2, this.count);
    }
    if (!this.value.isEmpty()) {
      output.writeString(3, this.value);
    }
    this.unknownFields.writeTo(output);
  }

  @Override
  public final int getSerializedSize() {
    int size = this.memoizedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if (!this.name.isEmpty()) {
      size += CodedOutputStream.computeStringSize(1, this.name);
    }
    if (this.count != 0) {
      // A count of 5 adds 2 bytes: tag 16 and the varint 5; a count of 300 adds 3.
      size += CodedOutputStream.computeInt32Size(2, this.count);
    }
    if (!this.value.isEmpty()) {
      size += CodedOutputStream.computeStringSize(3, this.value);
    }
    size += this.unknownFields.getSerializedSize();
    this.memoizedSize = size;
    return size;
  }

  static {
    // The default instance is frozen here, before any caller can reach it.
    DEFAULT_INSTANCE = new TableRequest();

    DEFAULT_INSTANCE.dynamicMethod(MethodToInvoke.MAKE_IMMUTABLE, null, null);

    DEFAULT_INSTANCE.unknownFields.makeImmutable();
  }

  /**
   * Starts from DEFAULT_INSTANCE; created only through dynamicMethod case 4.
   */
  public static final class Builder
      extends GeneratedMessageLiteBuilder<TableRequest, Builder>
      implements MessageLiteOrBuilder
  {
    private Builder()
    {
      super(TableRequest.DEFAULT_INSTANCE);
    }
  }
}
