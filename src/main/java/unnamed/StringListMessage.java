/*
 * Implements a protobuf-lite message holding one repeated string field, field 1, with each element
 * written as its own tagged string rather than packed. Elements arrive through Builder.addStrings,
 * which forwards to the private addStrings, or are appended while parsing. Both paths first copy
 * the list into a modifiable one when it has been made immutable, as the default instance's list
 * is by the static block. d() caches its total in c_2, and the a(int, Object, Object) dispatch
 * serves default-instance, builder, merge, parse and parser requests.
 */
package unnamed;

import java.io.IOException;

public final class StringListMessage
        extends edz<StringListMessage, StringListMessage.Builder>
        implements MessageLiteOrBuilder {
  private StringListMessage() {
    strings_ = u();
  }
  /**
   * Becomes unmodifiable after MAKE_IMMUTABLE, so every append checks isModifiable() and copies
   * first if needed.
   */
  private ProtobufList<String> strings_;

  public final int getStringsCount() {
    return strings_.size();
  }
  /**
   * As with List.get, an index outside 0 to count - 1 throws.
   */
  public final String getStrings(int index) {
    return strings_.get(index);
  }
  /**
   * Writes one field-1 entry per string in list order, then b_4; an empty list writes only b_4.
   * This path neither reads nor fills c_2.
   */
  @Override
  public final void a(edp output)
                      {
    for (int i = 0; i < strings_.size(); i++) {
      output.a(1, strings_.get(i));
    }
    b_4.a(output);
  }
  /**
   * Each string costs edp.b of that string plus one tag byte, because tag 10 fits in a byte; three
   * strings add 3 tag bytes to the sum.
   */
  @Override
  public final int d() {
    int size = c_2;
    if (size != -1) return size;
    size = 0;
    {
      int dataSize = 0;
      for (int i = 0; i < strings_.size(); i++) {
        dataSize += edp.b(strings_.get(i));
      }
      size += dataSize;
      size += 1 * strings_.size();
    }
    size += b_4.d();
    c_2 = size;
    return size;
  }
  /**
   * Gets a Builder through the NEW_BUILDER dispatch and passes it DEFAULT_INSTANCE before
   * returning it.
   */
  public static Builder newBuilder() {
    Builder builder = (Builder) DEFAULT_INSTANCE.a(MethodToInvoke.NEW_BUILDER, null, null);
    builder.a(DEFAULT_INSTANCE);
    return builder;
  }
  public static final class Builder extends
      eea<
        StringListMessage, StringListMessage.Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
    /**
     * Calls b() before touching a_3, then forwards to the message's private addStrings, so a null
     * value throws there.
     */
    public final Builder addStrings(
        String value) {
      b();
      a_3.addStrings(value);
      return this;}

  }
  // runtime operation selected by one of the MethodToInvoke codes
  @Override
  protected final Object a(int method, Object arg0, Object arg1) {
    if (method == MethodToInvoke.GET_DEFAULT_INSTANCE) {
      return DEFAULT_INSTANCE;
    } else if (method == MethodToInvoke.NEW_MUTABLE_INSTANCE) {
      return new StringListMessage();
    } else if (method == MethodToInvoke.MAKE_IMMUTABLE) {
      strings_.makeImmutable();
      return null;
    } else if (method == MethodToInvoke.NEW_BUILDER) {
      return new Builder();
    } else if (method == MethodToInvoke.VISIT) {
      Visitor visitor = (Visitor) arg0;
      StringListMessage other = (StringListMessage) arg1;
      strings_ = visitor.visitList(strings_, other.strings_);
      return this;
    } else if (method == MethodToInvoke.MERGE_FROM_STREAM) {
      CodedInputStream input = (CodedInputStream) arg0;
      boolean done = false;
      while (!done) {
        try {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!a(tag, input)) {
                done = true;
              }
              break;
            }
            // Each occurrence of tag 10 (field 1, length-delimited) appends one string, so
            // repeated entries keep their stream order.
            case 10: {
              java.lang.String s = input.readStringRequireUtf8();
              if (!strings_.isModifiable()) {
                int size = strings_.size();
                strings_ = strings_.mutableCopyWithCapacity(size == 0 ? 10 : size << 1);
              }
              strings_.add(s);
              break;
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // The partly read message travels with the error; IOExceptions are wrapped as
          // InvalidProtocolBufferException before being rethrown unchecked.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
        }
      }
      return DEFAULT_INSTANCE;
    } else if (method == MethodToInvoke.IS_INITIALIZED) {
      return DEFAULT_INSTANCE;
    } else if (method == MethodToInvoke.GET_PARSER) {
      // Lazily builds one shared parser; the volatile field and class lock keep concurrent first
      // calls from creating two.
      if (PARSER == null) {
        synchronized (StringListMessage.class) {
          if (PARSER == null) {
            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
          }
        }
      }
      return PARSER;
    }
    throw new UnsupportedOperationException();
  }









  /**
   * Rejects null with NullPointerException before any change. An unmodifiable list is replaced by
   * a mutable copy with capacity 10 when empty, or twice its size, so 4 strings give 8.
   */
  private void addStrings(
      String value) {
  if (value == null) {
    throw new NullPointerException();
  }
  if (!strings_.isModifiable()) {
    int size = strings_.size();
    strings_ = strings_.mutableCopyWithCapacity(size == 0 ? 10 : size << 1);
  }
  strings_.add(value);
}private static volatile Parser<StringListMessage> PARSER;

  static {
    // DEFAULT_INSTANCE must be set before MAKE_IMMUTABLE runs, since Builder's constructor and
    // newBuilder read it.
    StringListMessage defaultInstance = new StringListMessage();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.a(MethodToInvoke.MAKE_IMMUTABLE, null, null);
    defaultInstance.b_4.c();
  }
  public static StringListMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  private static final StringListMessage DEFAULT_INSTANCE;
}
