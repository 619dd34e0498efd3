/*
 * Holds a protobuf-lite message with a repeated string field 1 and a string field 2, converted to
 * and from the wire format through a dispatcher indexed by DeleteMethodSwitchMap. Parsing appends
 * each field-1 string to the key list. writeTo and getSerializedSize emit every key and then the
 * token if it is non-empty.
 */
package unnamed;

import java.io.IOException;

public final class ColumnFilter
    extends GeneratedMessageLite<ColumnFilter, ColumnFilter.Builder>
    implements MessageLiteOrBuilder
{
  private static final ColumnFilter DEFAULT_INSTANCE;
  private static volatile Parser<ColumnFilter> PARSER;
  private int bitField;
  /**
   * Starts as the shared empty list; parsing replaces it with a growable copy before the first
   * append.
   */
  private ProtobufList<String> keys = GeneratedMessageLite.emptyProtobufList();

  private String token = "";

  private ColumnFilter() {}

  public static ColumnFilter getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected final Object dynamicMethod(int method, Object arg0, Object arg1)
  {
    // A method code whose slot in DeleteMethodSwitchMap holds 0 reaches default and throws
    // UnsupportedOperationException.
    switch (DeleteMethodSwitchMap.switchMap_methodToInvoke[method - 1])
    {
      case 1:
        return new ColumnFilter();
      case 2:
        return DEFAULT_INSTANCE;
      case 3:
        // Freezes the key list; the token is a String and needs no freezing.
        this.keys.makeImmutable();
        return null;
      case 4:
        return new Builder();
      case 5:
        Visitor visitor = (Visitor)arg0;
        ColumnFilter other = (ColumnFilter)arg1;

        this.keys = visitor.visitList(this.keys, other.keys);
        this.token =
            visitor.visitString(!this.token.isEmpty(), this.token, !other.token.isEmpty(), other.token);

        if (visitor == MergeFromVisitor.INSTANCE) {
          this.bitField |= other.bitField;
        }

        return this;
      case 6:
        CodedInputStream input = (CodedInputStream)arg0;
        boolean done = false;
        try {
          while (!done) {
            // Tag 10 is field 1 length-delimited, 18 is field 2 length-delimited, and 0 ends the
            // input.
            int tag = input.readTag();
            switch (tag)
            {
              case 0:
                done = true;
                break;
              case 10: {
                // The string is read before the list is copied, so a malformed string throws
                // without touching the list.
                String s = input.readStringRequireUtf8();
                if (!this.keys.isModifiable()) {
                  int size = this.keys.size();
                  // Capacity becomes 10 for an empty list, else double: a frozen list of 10 gets
                  // room for 20.
                  this.keys = this.keys.mutableCopyWithCapacity(size == 0 ? 10 : size << 1);
                }
                this.keys.add(s);
                break;
              }
              case 18:
                this.token = input.readStringRequireUtf8();
                break;
              default:
                // A false return from parseUnknownField ends the loop; other unknown tags are
                // kept.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
        }
        // fall through
      case 7:
        // A successful parse falls through here; the parsed data stays in this instance.
        return DEFAULT_INSTANCE;
      case 8:
        if (PARSER == null) {
          synchronized (ColumnFilter.class) {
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
      throws IOException
  {
    // Each key is a separate field-1 record, so empty strings in the list are still written, while
    // an empty list writes nothing.
    for (int i = 0; i < this.keys.size(); i++) {
      output.writeString(1, (String)this.keys.get(i));
    }
    if (!this.token.isEmpty()) {
      output.writeString(2, this.token);
    }
    this.unknownFields.writeTo(output);
  }

  @Override
  public final int getSerializedSize()
  {
    int size = this.memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    for (int i = 0; i < this.keys.size(); i++) {
      // Keys are sized without tags, then one byte per key is added for tag 10, which fits in one
      // byte: keys "ab" and "c" give (1+2)+(1+1)+2 = 7.
      size += CodedOutputStream.computeStringSizeNoTag((String)this.keys.get(i));
    }
    size += 1 * this.keys.size();
    if (!this.token.isEmpty()) {
      size += CodedOutputStream.computeStringSize(2, this.token);
    }
    size += this.unknownFields.getSerializedSize();
    this.memoizedSize = size;
    return size;
  }

  static {
    // The default instance is frozen here, before any caller can receive it.
    DEFAULT_INSTANCE = new ColumnFilter();

    DEFAULT_INSTANCE.dynamicMethod(MethodToInvoke.MAKE_IMMUTABLE, null, null);

    DEFAULT_INSTANCE.unknownFields.makeImmutable();
  }

  public static final class Builder
      extends GeneratedMessageLiteBuilder<ColumnFilter, Builder>
      implements MessageLiteOrBuilder
  {
    private Builder()
    {
      super(ColumnFilter.DEFAULT_INSTANCE);
    }
  }
}
