/*
 * Holds a title string as field 1 and an optional ConditionMessage as field 2 of a protocol buffer
 * lite message. a(int, Object, Object) looks up its case label in SectionMethods.CASES and then
 * creates an instance or Builder, merges another Section through a Visitor, parses from a
 * CodedInputStream, or returns a lazily built parser. a(edp) writes and d() sizes the same fields
 * in the same order, skipping an empty title and a null details_, and d() caches its total in c_2.
 */
package unnamed;

import java.io.IOException;

public final class Section extends edz<Section, Section.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared template returned by getDefaultInstance() and by cases 2, 6 and 7, and the seed for
     * the parser and every Builder.
     */
    private static final Section DEFAULT_INSTANCE;
    private static volatile Parser<Section> PARSER;
    /**
     * An empty title counts as unset: merge passes isEmpty() as the presence flag, and a(edp) and
     * d() skip it.
     */
    private String title_ = "";
    /**
     * Stays null until parsing or merging sets it; null means absent.
     */
    private ConditionMessage details_;

    static {
        Section defaultInstance = new Section();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.a(MethodToInvoke.MAKE_IMMUTABLE, null, null);
        defaultInstance.b_4.c();
    }

    private Section() {}

    public static Section getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object a(int method, Object arg0, Object arg1) {
        // method is 1-based against CASES; a slot left at 0 reaches default and throws
        // UnsupportedOperationException.
        switch (SectionMethods.CASES[method - 1]) {
            case 1:
                return new Section();
            case 2:
                return DEFAULT_INSTANCE;
            case 3:
                // Nothing is frozen here; the title cannot change and details_ is not walked.
                return null;
            case 4:
                return new Builder();
            case 5: {
                // Merge another instance field by field
                Visitor visitor = (Visitor) arg0;
                Section other = (Section) arg1;
                // Each side passes a presence flag and a value, so the Visitor decides which title
                // survives.
                this.title_ = visitor.visitString(!this.title_.isEmpty(), this.title_, !other.title_.isEmpty(), other.title_);
                this.details_ = visitor.visitMessage(this.details_, other.details_);
                return this;
            }
            case 6: {
                // Parse fields from the input stream until the end tag
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                try {
                    while (!done) {
                        // Tag 10 is field 1 and tag 18 is field 2, both length-delimited; 0 ends
                        // the input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                // A repeated field 1 overwrites, so the last title read wins.
                                this.title_ = input.readStringRequireUtf8();
                                break;
                            case 18: {
                                // When details_ is already held, the old value goes into a builder
                                // from NEW_BUILDER, the newly read message is passed to that
                                // builder, and the builder's c() result replaces details_;
                                // otherwise the read message is stored as is.
                                eea subBuilder;
                                if (this.details_ != null) {
                                    edz details = this.details_;
                                    subBuilder = (ConditionMessage.Builder) details.a(MethodToInvoke.NEW_BUILDER, null, null);
                                    subBuilder.a(details);
                                } else {
                                    subBuilder = null;
                                }
                                this.details_ = input.readMessage(ConditionMessage.getDefaultInstance(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.a(this.details_);
                                    this.details_ = (ConditionMessage) subBuilder.c();
                                }
                                break;
                            }
                            default:
                                // Any other tag goes to a(tag, input); a false result ends the
                                // loop like tag 0.
                                if (!a(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Errors leave as RuntimeException with this partial instance attached through
                    // setUnfinishedMessage(this). An IOException is wrapped in InvalidProtocolBufferException first.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                // Falls through to the final return, so parsing returns DEFAULT_INSTANCE, not
                // this.
                break;
            }
            case 7:
                break;
            case 8:
                // The unlocked check avoids locking once the parser exists; the locked recheck
                // prevents a second one being built.
                if (PARSER == null) {
                    synchronized (Section.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Reached from cases 6 and 7.
        return DEFAULT_INSTANCE;
    }

    @Override
    public final void a(edp output) {
        // title goes out before details_, and b_4.a(output) comes last.
        if (!title_.isEmpty()) {
            output.a(1, title_);
        }
        if (details_ != null) {
            ConditionMessage conditionMessage;
            if (details_ == null) {
                conditionMessage = ConditionMessage.getDefaultInstance();
            } else {
                conditionMessage = details_;
            }
            output.a(2, conditionMessage);
        }
        b_4.a(output);
    }

    @Override
    public final int d() {
        // -1 in c_2 means not yet computed; once stored, the size is returned without recomputing.
        int size = this.c_2;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!title_.isEmpty()) {
            // Example: only title_ set gives edp.b(1, title_) plus b_4.d(); the + 0 changes
            // nothing.
            size = edp.b(1, title_) + 0;
        }
        if (details_ != null) {
            ConditionMessage conditionMessage;
            if (details_ == null) {
                conditionMessage = ConditionMessage.getDefaultInstance();
            } else {
                conditionMessage = details_;
            }
            size += edp.b(2, conditionMessage);
        }
        size += b_4.d();
        this.c_2 = size;
        return size;
    }

    /**
     * Has no setters of its own; its constructor hands DEFAULT_INSTANCE to eea.
     */
    public static final class Builder extends eea<Section, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
