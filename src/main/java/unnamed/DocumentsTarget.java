/*
 * Implements a protocol-buffers-lite message with three fields: an int target id (field 1), a
 * repeated list of Mutation (field 2) and an optional Timestamp read time (field 3). Callers build
 * instances through Builder, whose setters forward to the private setters on a_3 after calling
 * b(). Every lifecycle step goes through a(int, Object, Object), keyed by
 * DocumentsTargetSwitchMaps.methodCases: new instance, default instance, builder, visitor merge,
 * stream parse and the lazily created parser. a(edp) writes the non-default fields in number
 * order, and d() sums the same fields and caches the total in c_2, so the two methods must change
 * together.
 */
package unnamed;

import java.io.IOException;

public final class DocumentsTarget extends edz<
    DocumentsTarget, DocumentsTarget.Builder> implements MessageLiteOrBuilder {
  /**
   * Shared instance used by newBuilder, parseFrom and the parser; the static block runs
   * MAKE_IMMUTABLE on it first, which freezes its documents list.
   */
  private static final DocumentsTarget defaultInstance;
  static {
    defaultInstance = new DocumentsTarget();
    // MethodToInvoke.MAKE_IMMUTABLE maps to case 3, which calls documents.makeImmutable() on this instance.
    defaultInstance.a(MethodToInvoke.MAKE_IMMUTABLE, null, null);
    defaultInstance.b_4.c();
  }

  private DocumentsTarget() {}

  public static DocumentsTarget parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return edz.a(defaultInstance, data);
  }

  private int presenceBits;
  /**
   * Zero counts as unset: a(edp) does not write it, d() does not count it, and the visitor merge
   * reports it as absent.
   */
  private int targetId;
  public final int getTargetId() {
    return targetId;
  }
  private void setTargetId(int value) {
    
    targetId = value;
  }

  /**
   * Before any add, a false isModifiable() makes the list be swapped for the result of mutableCopyWithCapacity(capacity).
   */
  private ProtobufList<Mutation> documents =
      u();
  public final int getDocumentsCount() {
    return documents.size();
  }
  public final Mutation getDocuments(int index) {
    return documents.get(index);
  }
  private void addDocuments(Mutation value) {
    if (value == null) {
      throw new NullPointerException();
    }
    // Replace an immutable list with a mutable copy that has room to grow.
    if (!documents.isModifiable()) {
      int size = documents.size();
      // An empty list gets capacity 10 and a list of 6 gets 12, so capacity doubles as items
      // arrive.
      documents = documents.mutableCopyWithCapacity(size == 0 ? 10 : size << 1);
    }
    documents.add(value);
  }

  private Timestamp readTime;
  public final Timestamp getReadTime() {
    // A null field is reported as Timestamp.getDefaultInstance(), so callers never get null;
    // a(edp) and d() test the raw field to decide presence.
    return readTime == null ? Timestamp.getDefaultInstance() : readTime;
  }
  private void setReadTime(Timestamp value) {
    if (value == null) {
      throw new NullPointerException();
    }
    readTime = value;
    
  }
  public static Builder newBuilder() {
    // NEW_BUILDER reaches case 4 and yields a fresh Builder, which is passed defaultInstance
    // before being returned.
    Builder builder = (Builder) defaultInstance.a(MethodToInvoke.NEW_BUILDER, null, null);
    builder.a(defaultInstance);
    return builder;
  }
  public static final class Builder extends
      eea<
        DocumentsTarget, Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(defaultInstance);
    }


    public final Builder setTargetId(int value) {
      // Each setter calls b() before changing a_3, the instance being edited; new setters should
      // keep that order.
      b();
      ((DocumentsTarget) a_3).setTargetId(value);
      return this;
    }

    public final Builder addDocuments(Mutation value) {
      b();
      ((DocumentsTarget) a_3).addDocuments(value);
      return this;
    }

    public final Builder setReadTime(Timestamp value) {
      b();
      ((DocumentsTarget) a_3).setReadTime(value);
      return this;
    }
  }
  @Override
  protected final Object a(
      int method,
      Object arg0, Object arg1) {
    // method is one-based: kind k reads slot k-1, and a slot left at 0 falls to default and
    // throws.
    switch (DocumentsTargetSwitchMaps.methodCases[method - 1]) {
      case 3: {
        documents.makeImmutable();
        return null;
      }
      case 1: {
        return new DocumentsTarget();
      }
      case 2: {
        return defaultInstance;
      }
      case 4: {
        return new Builder();
      }
      case 5: {
        Visitor visitor = (Visitor) arg0;
        DocumentsTarget other = (DocumentsTarget) arg1;
        // Presence is passed as "nonzero", so a zero targetId in other is merged as an absent
        // value.
        targetId = visitor.visitInt(targetId != 0, targetId,
            other.targetId != 0, other.targetId);
        documents = visitor.visitList(documents, other.documents);
        readTime = visitor.visitMessage(readTime, other.readTime);
        // Presence bits are OR-ed in only for MergeFromVisitor.INSTANCE; other visitors leave them.
        if (visitor == MergeFromVisitor.INSTANCE) {
          presenceBits |= other.presenceBits;
        }
        return this;
      }
      case 6: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.readTag();
            // A tag is the field number shifted left by three plus the wire type: 8 is field 1
            // varint, 18 is field 2 length-delimited and 26 is field 3 length-delimited, while 0
            // ends the input.
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // A tag not listed below goes to a(tag, input), and a false result stops reading
                // just as tag 0 does.
                if (!a(tag, input)) {
                  done = true;
                }
                break;
              }
              case 8: {

                targetId = input.readInt32();
                break;
              }
              case 18: {
                if (!documents.isModifiable()) {
                  int size = documents.size();
                  documents = documents.mutableCopyWithCapacity(size == 0 ? 10 : size << 1);
                }
                // Each field 2 record appends one Mutation, so repeated records accumulate in the
                // order read.
                documents.add(input.readMessage(Mutation.getDefaultInstance(), extensionRegistry));
                break;
              }
              case 26: {
                Timestamp.Builder subBuilder = null;
                // When a read time is already held, a builder is made from it, the old and the
                // newly read values both pass through it, and c() supplies the stored result;
                // otherwise the read value replaces null.
                if (readTime != null) {
                  subBuilder = (Timestamp.Builder) readTime.a(MethodToInvoke.NEW_BUILDER, null, null);
                  subBuilder.a(readTime);
                }
                readTime = input.readMessage(Timestamp.getDefaultInstance(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.a(readTime);
                  readTime = subBuilder.c();
                }
                
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Both failure paths attach this partly filled message before wrapping in
            // RuntimeException; plain IOExceptions are first turned into
            // InvalidProtocolBufferException with the same text.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      case 7: {
        return defaultInstance;
      }
      case 8: {
        // The null check is repeated inside the lock so that two threads that both saw null create
        // only one parser, and the volatile field makes the write visible to readers outside the
        // lock.
        if (parser == null) {
          synchronized (DocumentsTarget.class) {
            if (parser == null) {
              parser = new DefaultInstanceBasedParser<>(
                  defaultInstance);
            }
          }
        }
        return parser;
      }
      default: {
        throw new UnsupportedOperationException();
      }
    }
  }

  @Override
  public final void a(edp output)
                      {
    // Fields go out in number order 1, 2, 3, and default values (0, an empty list, a null time)
    // are skipped.
    if (targetId != 0) {
      output.b(1, targetId);
    }
    for (int i = 0; i < documents.size(); i++) {
      output.a(2, documents.get(i));
    }
    if (readTime != null) {
      output.a(3, getReadTime());
    }
    b_4.a(output);
  }

  @Override
  public final int d() {
    // Any cached value other than -1 is returned at once, so the sum below runs only while c_2 is
    // still -1.
    int size = c_2;
    if (size != -1) return size;

    size = 0;
    if (targetId != 0) {
      size += edp
        .e(1, targetId);
    }
    for (int i = 0; i < documents.size(); i++) {
      size += edp
        .b(2, documents.get(i));
    }
    if (readTime != null) {
      size += edp
        .b(3, getReadTime());
    }
    // This total must mirror a(edp) field for field, including the same zero, empty and null
    // skips, or the cached size will disagree with the bytes written.
    size += b_4.d();
    c_2 = size;
    return size;
  }
  private static volatile Parser<DocumentsTarget> parser;
}
