/*
 * Implements a protobuf-lite message holding a name string (field 1), a repeated int32 list
 * written packed as field 2, and an optional Timestamp (field 4). Sizing caches its total in c_2
 * and records the packed byte count in numbersSize, which the writer emits as field 2's length
 * prefix. Sizing therefore has to run before the numbers are written, either in d() or inline in
 * a(edp). Parsing, building, merging and parser access all go through the a(int, Object, Object)
 * dispatch on MethodToInvoke codes. The static block creates the shared DEFAULT_INSTANCE and runs
 * MAKE_IMMUTABLE on it.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public final class IntMessage
        extends edz<IntMessage, IntMessage.Builder>
        implements MessageLiteOrBuilder {
  /**
   * name_ starts non-null, so the isEmpty() checks in sizing, writing and visiting never meet
   * null.
   */
  private IntMessage() {
    name_ = "";
    numbers_ = t();
  }
  /**
   * Changed only in the VISIT branch, where a merge ORs in the other message's bits.
   */
  private int bitField;
  private String name_;
  public final String getName() {
    return name_;
  }
  private eep numbers_;

  public final List<Integer> getNumbersList() {
    return numbers_;
  }
  /**
   * Null while field 4 is absent; sizing and writing then skip it entirely.
   */
  private Timestamp detail_;
  /**
   * Writes fields 1, 2 and 4 in ascending field order, then b_4. If c_2 is still -1, the sizing
   * pass runs first because it is what sets numbersSize. If d() already ran, the numbersSize from
   * that run is used, so the list must not change in between.
   */
  @Override
  public final void a(edp output) {
    int size = c_2;
    // Apart from being cached in c_2, this total is not used here; the block exists so numbersSize
    // is current before output.c(numbersSize).
    if (size == -1) {    int dataSize;
      size = 0;
      if (!name_.isEmpty()) {
        size += edp.b(1, name_);
      }
      dataSize = 0;
      for (int i = 0; i < numbers_.size(); i++) {
        dataSize += edp.g(numbers_.b(i));
      }
      size += dataSize;
      if (!numbers_.isEmpty()) {
        // One tag byte, since 18 = 2 << 3 | 2 fits in a byte, plus the length prefix. An empty
        // list adds neither, matching the writer, which then emits no tag.
        size += 1;
        size += edp.g(dataSize);
      }
      numbersSize = dataSize;
      if (detail_ != null) {
        size += edp.b(4, (detail_ == null) ? Timestamp.getDefaultInstance() : detail_);
      }
      c_2 = size += b_4.d();
    }
    if (!name_.isEmpty()) {
      output.a(1, name_);
    }
    if (numbers_.size() > 0) {
      // packed field 2: tag, then the byte length of the values
      output.c(18);
      output.c(numbersSize);
    }
    // Values follow with no per-value tag; on an empty list the loop runs zero times.
    for (int i = 0; i < numbers_.size(); i++) {
      output.b(numbers_.b(i));
    }
    if (detail_ != null) {
      output.a(4, (detail_ == null) ? Timestamp.getDefaultInstance() : detail_);
    }
    b_4.a(output);
  }
  // byte length of the packed numbers, set while computing the size
  private int numbersSize = -1;

  /**
   * Returns c_2 when it is already set; otherwise it sums the fields in write order, fills
   * numbersSize and caches the total. For example, if the values take 3 bytes in all, field 2
   * contributes the 1 tag byte, the prefix encoding 3, and the 3 bytes.
   */
  @Override
  public final int d() {
    int size = c_2;
    if (size != -1) return size;
    size = 0;
    if (!name_.isEmpty()) {
      size += edp.b(1, name_);
    }
    int dataSize = 0;
    for (int i = 0; i < numbers_.size(); i++) {
      dataSize += edp.g(numbers_.b(i));
    }
    size += dataSize;
    if (!numbers_.isEmpty()) {
      size += 1;
      size += edp.g(dataSize);
    }
    numbersSize = dataSize;
    if (detail_ != null) {
      size += edp.b(4, (detail_ == null) ? Timestamp.getDefaultInstance() : detail_);
    }
    size += b_4.d();
    c_2 = size;
    return size;
  }
  public static IntMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static final class Builder extends
      eea<
        IntMessage, IntMessage.Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
  // runtime operation selected by one of the MethodToInvoke codes
  @Override
  protected final Object a(int method, Object arg0, Object arg1) {
    if (method == MethodToInvoke.GET_DEFAULT_INSTANCE) {
      return DEFAULT_INSTANCE;
    } else if (method == MethodToInvoke.NEW_MUTABLE_INSTANCE) {
      return new IntMessage();
    } else if (method == MethodToInvoke.MAKE_IMMUTABLE) {
      numbers_.b();
      return null;
    } else if (method == MethodToInvoke.NEW_BUILDER) {
      return new Builder();
    } else if (method == MethodToInvoke.VISIT) {
      // The string visit gets a presence flag for each side, taken from non-emptiness; bitField is
      // combined only when the visitor is the merge visitor.
      Visitor visitor = (Visitor) arg0;
      IntMessage other = (IntMessage) arg1;
      name_ = visitor.visitString(!name_.isEmpty(), name_,
          !other.name_.isEmpty(), other.name_);
      numbers_ = visitor.visitIntList(numbers_, other.numbers_);
      detail_ = visitor.visitMessage(detail_, other.detail_);
      if (visitor == MergeFromVisitor.INSTANCE) {
        bitField |= other.bitField;
      }
      return this;
    } else if (method == MethodToInvoke.MERGE_FROM_STREAM) {
      // Reads tags until tag 0 or until a(tag, input) returns false for an unrecognized tag. Tags
      // are field << 3 | wire type: 10 is field 1 as a string, 16 is field 2 as one varint, 18 is
      // field 2 packed, and 34 is field 4 as a message. The default label sits first, but Java
      // still matches the numbered cases.
      CodedInputStream input = (CodedInputStream) arg0;
      ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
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
            case 10: {
              String s = input.readStringRequireUtf8();
              name_ = s;
              break;
            }
            case 16: {
              // Both the unpacked (16) and packed (18) forms append to the same list. When
              // numbers_.a() is false, the list is replaced by numbers_.a(capacity): 10 for an
              // empty list, otherwise double the size, so 6 elements ask for 12.
              if (!numbers_.a()) {
                int size = numbers_.size();
                numbers_ = numbers_.a(size == 0 ? 10 : size << 1);
              }
              numbers_.c(input.readInt32());
              break;
            }
            case 18: {
              // pushLimit confines reading to the declared length and popLimit restores the outer
              // limit. The getBytesUntilLimit check avoids replacing the list for a zero-length
              // field.
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              if (!numbers_.a() && input.getBytesUntilLimit() > 0) {
                int size = numbers_.size();
                numbers_ = numbers_.a(size == 0 ? 10 : size << 1);
              }
              while (input.getBytesUntilLimit() > 0) {
                numbers_.c(input.readInt32());
              }
              input.popLimit(limit);
              break;
            }
            case 34: {
              // A repeated field 4 is not simply overwritten. When detail_ already holds a value,
              // a builder from NEW_BUILDER is given the old value and then the newly read one, and
              // detail_ becomes subBuilder.c().
              Timestamp.Builder subBuilder = null;
              if (detail_ != null) {
                subBuilder = (Timestamp.Builder) detail_.a(MethodToInvoke.NEW_BUILDER, null, null);
                subBuilder.a(detail_);
              }
              detail_ = input.readMessage(Timestamp.getDefaultInstance(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.a(detail_);
                detail_ = subBuilder.c();
              }
              break;
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Failures carry this partly filled message, and plain IOExceptions are first wrapped as
          // InvalidProtocolBufferException; both leave as unchecked exceptions.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
        }
      }
      return DEFAULT_INSTANCE;
    } else if (method == MethodToInvoke.IS_INITIALIZED) {
      return DEFAULT_INSTANCE;
    } else if (method == MethodToInvoke.GET_PARSER) {
      // PARSER is volatile, so a thread that sees it non-null sees a fully built parser, and the
      // lock lets only one be created.
      if (PARSER == null) {
        synchronized (IntMessage.class) {
          if (PARSER == null) {
            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
          }
        }
      }
      return PARSER;
    }
    throw new UnsupportedOperationException();
  }
  private static volatile Parser<IntMessage> PARSER;

  static {
    // DEFAULT_INSTANCE is assigned before MAKE_IMMUTABLE runs; Builder's constructor and several
    // dispatch branches read it.
    IntMessage defaultInstance = new IntMessage();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.a(MethodToInvoke.MAKE_IMMUTABLE, null, null);
    defaultInstance.b_4.c();
  }
  private static final IntMessage DEFAULT_INSTANCE;
}
