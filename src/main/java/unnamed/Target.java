/*
 * Implements a protocol-buffers-lite message holding a target id (1), an optional Timestamp read
 * time (2), a resume token of bytes (3), a long sequence number (4) and a oneof that holds either
 * a dzk.QueryTarget (5) or a dzk.b (6). The oneof shares one slot, targetValue_, and
 * targetTypeCase_ records which member it holds, so setting one member drops the other. Builder
 * setters forward to the private setters on a_3. The dispatch method a(int, Object, Object)
 * handles creation, visitor merge, stream parse and parser creation, keyed by
 * TargetSwitchMaps.methodCases. a(edp) and d() decide what to write and count with the same tests
 * on each field and on targetTypeCase_.
 */
package unnamed;

import java.io.IOException;

public final class Target extends edz<
    Target, Target.Builder> implements MessageLiteOrBuilder {
  private static final Target defaultInstance;
  static {
    defaultInstance = new Target();
    defaultInstance.a(MethodToInvoke.MAKE_IMMUTABLE, null, null);
    defaultInstance.b_4.c();
  }

  private Target() {}

  public static Target parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return edz.a(defaultInstance, data);
  }

  // Which oneof field is held in targetValue_: 5 = query, 6 = documents, 0 = none.
  private int targetTypeCase_ = 0;
  private Object targetValue_;
  /**
   * Each constant's number is the field number of the oneof member it names, so it can be compared
   * directly with targetTypeCase_.
   */
  public enum TargetType
      implements EnumLite {
    QUERY(5),
    DOCUMENTS(6),
    TARGETTYPE_NOT_SET(0);
    private final int value;

    private TargetType(int value) {
      this.value = value;
    }

    /**
     * Any number other than 5, 6 or 0 gives null; this class only ever assigns those three values,
     * or another Target's value, to targetTypeCase_.
     */
    public static TargetType forNumber(int value) {
      switch (value) {
        case 5: return QUERY;
        case 6: return DOCUMENTS;
        case 0: return TARGETTYPE_NOT_SET;
        default: return null;
      }
    }

    @Override
    public final int getNumber() {
      return value;
    }
  }

  /**
   * Zero counts as unset: a(edp) does not write it, and the merge reports it as absent.
   */
  private int targetId_;
  public final int getTargetId() {
    return targetId_;
  }
  private void setTargetId(int value) {
    
    targetId_ = value;
  }

  public final dzk.QueryTarget getQuery() {
    // The cast is guarded by the case, so after setDocuments this getter returns the default
    // query, not an earlier query.
    if (targetTypeCase_ == 5) {
       return (dzk.QueryTarget) targetValue_;
    }
    return dzk.QueryTarget.getDefaultInstance();
  }
  /**
   * Overwrites the shared slot, so any documents value held before is lost.
   */
  private void setQuery(dzk.QueryTarget value) {
    if (value == null) {
      throw new NullPointerException();
    }
    targetValue_ = value;
    targetTypeCase_ = 5;
  }

  public final dzk.b getDocuments() {
    if (targetTypeCase_ == 6) {
       return (dzk.b) targetValue_;
    }
    return dzk.b.c();
  }
  /**
   * Sets case 6, after which getQuery returns the default instance.
   */
  private void setDocuments(dzk.b value) {
    if (value == null) {
      throw new NullPointerException();
    }
    targetValue_ = value;
    targetTypeCase_ = 6;
  }

  /**
   * ByteString.EMPTY marks an unset token; merging compares against it by reference.
   */
  private ByteString resumeToken_ = ByteString.EMPTY;
  public final ByteString getResumeToken() {
    return resumeToken_;
  }
  private void setResumeToken(ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    
    resumeToken_ = value;
  }

  /**
   * null means absent; the getter then gives Timestamp.getDefaultInstance() and field 2 is not written.
   */
  private Timestamp readTime_;
  public final Timestamp getReadTime() {
    return readTime_ == null ? Timestamp.getDefaultInstance() : readTime_;
  }
  private void setReadTime(Timestamp value) {
    if (value == null) {
      throw new NullPointerException();
    }
    readTime_ = value;
    
  }

  /**
   * Only the visitor merge and field 4 parsing in a assign this field; the class has no setter or
   * getter for it.
   */
  private long sequenceNumber_;

  public static Builder newBuilder() {
    // NEW_BUILDER reaches case 4 and yields a fresh Builder, which is passed defaultInstance
    // before being returned.
    Builder builder = (Builder) defaultInstance.a(MethodToInvoke.NEW_BUILDER, null, null);
    builder.a(defaultInstance);
    return builder;
  }
  public static final class Builder extends
      eea<
        Target, Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(defaultInstance);
    }


    public final Builder setTargetId(int value) {
      // Each setter calls b() before changing a_3; new setters should keep that order.
      b();
      ((Target) a_3).setTargetId(value);
      return this;
    }

    public final Builder setDocuments(dzk.b value) {
      b();
      ((Target) a_3).setDocuments(value);
      return this;
    }

    public final Builder setQuery(dzk.QueryTarget value) {
      b();
      ((Target) a_3).setQuery(value);
      return this;
    }

    public final Builder setResumeToken(ByteString value) {
      b();
      ((Target) a_3).setResumeToken(value);
      return this;
    }

    public final Builder setReadTime(Timestamp value) {
      b();
      ((Target) a_3).setReadTime(value);
      return this;
    }
  }
  @Override
  protected final Object a(
      int method,
      Object arg0, Object arg1) {
    // method is one-based: kind k reads slot k-1, and a slot left at 0 falls to default and
    // throws.
    switch (TargetSwitchMaps.methodCases[method - 1]) {
      case 3: {
        // Unlike DocumentsTarget, this case does nothing, and Target holds no list to freeze.
        return null;
      }
      case 1: {
        return new Target();
      }
      case 2: {
        return defaultInstance;
      }
      case 4: {
        return new Builder();
      }
      case 5: {
        Visitor visitor = (Visitor) arg0;
        Target other = (Target) arg1;
        // Each scalar is passed with a presence flag of "not its default": nonzero for the ints
        // and long, and not ByteString.EMPTY for the token.
        targetId_ = visitor.visitInt(targetId_ != 0, targetId_,
            other.targetId_ != 0, other.targetId_);
        readTime_ = visitor.visitMessage(readTime_, other.readTime_);
        resumeToken_ = visitor.visitByteString(resumeToken_ != ByteString.EMPTY, resumeToken_,
            other.resumeToken_ != ByteString.EMPTY, other.resumeToken_);
        sequenceNumber_ = visitor.visitLong(sequenceNumber_ != 0, sequenceNumber_,
            other.sequenceNumber_ != 0, other.sequenceNumber_);

        // Dispatch follows other's case: only the member other holds is merged, and visitor.visitOneofMessage is
        // told whether ours holds the same one.
        switch (other.getTargetTypeCase()) {
          case QUERY: {
            targetValue_ = visitor.visitOneofMessage(targetTypeCase_ == 5,
                targetValue_, other.targetValue_);
            break;
          }
          case DOCUMENTS: {
            targetValue_ = visitor.visitOneofMessage(targetTypeCase_ == 6,
                targetValue_, other.targetValue_);
            break;
          }
          case TARGETTYPE_NOT_SET: {
            // When other holds no member, targetValue_ is not assigned; the visitor only learns
            // whether ours holds one.
            visitor.visitOneofNotSet(targetTypeCase_ != 0);
            break;
          }
        }
        // targetTypeCase_ changes only for MergeFromVisitor.INSTANCE and only when other has a case, so a zero in
        // other keeps ours.
        if (visitor == MergeFromVisitor.INSTANCE) {
          if (other.targetTypeCase_ != 0) {
            this.targetTypeCase_ = other.targetTypeCase_;
          }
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
            // Tags are the field number times eight plus the wire type: 8 and 32 are varints for
            // fields 1 and 4, while 18, 26, 42 and 50 are length-delimited fields 2, 3, 5 and 6.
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

                targetId_ = input.readInt32();
                break;
              }
              case 18: {
                Timestamp.Builder subBuilder = null;
                // When a read time is already held, a builder is made from it, the old and the
                // newly read values both pass through it, and c() supplies the stored result.
                if (readTime_ != null) {
                  subBuilder = (Timestamp.Builder) readTime_.a(MethodToInvoke.NEW_BUILDER, null, null);
                  subBuilder.a(readTime_);
                }
                readTime_ = input.readMessage(Timestamp.getDefaultInstance(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.a(readTime_);
                  readTime_ = subBuilder.c();
                }
                
                break;
              }
              case 26: {

                // A later field 3 record replaces the token outright and does not combine with it.
                resumeToken_ = input.readBytes();
                break;
              }
              case 32: {

                sequenceNumber_ = input.readInt64();
                break;
              }
              case 42: {
                dzk.QueryTarget.Builder subBuilder = null;
                // Only a held query is combined with the new one; if the slot held documents (case
                // 6), the read query simply replaces it.
                if (targetTypeCase_ == 5) {
                  dzk.QueryTarget query = (dzk.QueryTarget) targetValue_;
                  subBuilder = (dzk.QueryTarget.Builder) query.a(MethodToInvoke.NEW_BUILDER, null, null);
                  subBuilder.a(query);
                }
                targetValue_ =
                    input.readMessage(dzk.QueryTarget.getDefaultInstance(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.a((dzk.QueryTarget) targetValue_);
                  targetValue_ = subBuilder.c();
                }
                // The case is set after the slot, so a later tag 50 finds 5, not 6, and replaces
                // the query instead of combining with it.
                targetTypeCase_ = 5;
                break;
              }
              case 50: {
                dzk.b.a subBuilder = null;
                // The same rule as field 5: a held documents value is combined, and a held query
                // is discarded.
                if (targetTypeCase_ == 6) {
                  dzk.b documents = (dzk.b) targetValue_;
                  subBuilder = (dzk.b.a) documents.a(MethodToInvoke.NEW_BUILDER, null, null);
                  subBuilder.a(documents);
                }
                targetValue_ =
                    input.readMessage(dzk.b.c(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.a((dzk.b) targetValue_);
                  targetValue_ = subBuilder.c();
                }
                targetTypeCase_ = 6;
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Both failure paths attach this partly filled message before wrapping in
            // RuntimeException; plain IOExceptions first become InvalidProtocolBufferException
            // with the same text.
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
        // The null check is repeated inside the lock so that only one parser is created, and the
        // volatile field makes the write visible to readers outside the lock.
        if (parser == null) {
          synchronized (Target.class) {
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
  public final TargetType
      getTargetTypeCase() {
    return TargetType.forNumber(targetTypeCase_);
  }


  @Override
  public final void a(edp output)
                      {
    // Fields go out in number order 1 to 6, and defaults are skipped: 0, a null time, an empty
    // token, 0L and an unset oneof.
    if (targetId_ != 0) {
      output.b(1, targetId_);
    }
    if (readTime_ != null) {
      output.a(2, getReadTime());
    }
    // This uses isEmpty(), not the reference test used by the merge, so any zero-length token is
    // left out.
    if (!resumeToken_.isEmpty()) {
      output.a(3, resumeToken_);
    }
    if (sequenceNumber_ != 0L) {
      output.a(4, sequenceNumber_);
    }
    // targetTypeCase_ holds one value, so at most one of these two oneof writes happens.
    if (targetTypeCase_ == 5) {
      output.a(5, (dzk.QueryTarget) targetValue_);
    }
    if (targetTypeCase_ == 6) {
      output.a(6, (dzk.b) targetValue_);
    }
    b_4.a(output);
  }

  @Override
  public final int d() {
    // Any cached value other than -1 is returned at once, so the sum runs only while c_2 is still
    // -1.
    int size = c_2;
    if (size != -1) return size;

    size = 0;
    if (targetId_ != 0) {
      size += edp
        .e(1, targetId_);
    }
    if (readTime_ != null) {
      size += edp
        .b(2, getReadTime());
    }
    if (!resumeToken_.isEmpty()) {
      size += edp
        .b(3, resumeToken_);
    }
    if (sequenceNumber_ != 0L) {
      size += edp
        .c(4, sequenceNumber_);
    }
    // These case tests must match the ones in a(edp), or the cached size will disagree with the
    // bytes written.
    if (targetTypeCase_ == 5) {
      size += edp
        .b(5, (dzk.QueryTarget) targetValue_);
    }
    if (targetTypeCase_ == 6) {
      size += edp
        .b(6, (dzk.b) targetValue_);
    }
    size += b_4.d();
    c_2 = size;
    return size;
  }
  private static volatile Parser<Target> parser;
}
