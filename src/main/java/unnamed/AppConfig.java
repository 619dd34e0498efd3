/*
 * Holds three strings and two nested messages, a Payload and a StringListMessage, as fields 1 to 5
 * of a protocol buffer lite message. Every lifecycle operation enters through a(int, Object,
 * Object): the method constant is turned into a case label through AppConfigMethods.CASES, and the
 * matching case creates an instance or Builder, merges another instance through a Visitor, parses
 * from a CodedInputStream, or hands out a lazily built parser. a(edp) and d() walk the fields in
 * the same order and skip empty strings and null messages, and d() caches its total in c_2.
 */
package unnamed;

import java.io.IOException;

public final class AppConfig extends edz<AppConfig, AppConfig.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared template returned by getDefaultInstance() and by cases 2, 6 and 7, and the seed for
     * the parser and every Builder.
     */
    private static final AppConfig DEFAULT_INSTANCE;
    /**
     * volatile so that the double-checked creation in case 8 publishes a fully built parser to
     * other threads.
     */
    private static volatile Parser<AppConfig> PARSER;
    /**
     * An empty string counts as unset: merge passes isEmpty() as the presence flag, and a(edp) and
     * d() skip it.
     */
    private String name_ = "";
    private String category_ = "";
    private String path_ = "";
    /**
     * options_ and config_ stay null until parsing or merging sets them; null means absent and is
     * skipped when writing and sizing.
     */
    private Payload options_;
    private StringListMessage config_;

    static {
        // The shared default instance is built once here and run through the MethodToInvoke.MAKE_IMMUTABLE step (case 3
        // below) before b_4.c() is called.
        AppConfig defaultInstance = new AppConfig();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.a(MethodToInvoke.MAKE_IMMUTABLE, null, null);
        defaultInstance.b_4.c();
    }

    /**
     * Private, so new instances come only from the static block and case 1.
     */
    private AppConfig() {}

    public static AppConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object a(int method, Object arg0, Object arg1) {
        // method is 1-based against CASES, so 0 or a value above CASES.length throws
        // ArrayIndexOutOfBoundsException, and a slot left at 0 reaches default and throws
        // UnsupportedOperationException.
        switch (AppConfigMethods.CASES[method - 1]) {
            case 1:
                return new AppConfig();
            case 2:
                return DEFAULT_INSTANCE;
            case 3:
                // Nothing is frozen here; strings cannot change and the nested messages are not
                // walked.
                return null;
            case 4:
                return new Builder();
            case 5: {
                // Merge another instance field by field
                Visitor visitor = (Visitor) arg0;
                AppConfig other = (AppConfig) arg1;
                // Both sides pass a presence flag and a value, so the Visitor can tell an unset
                // string from a set one; which side wins is the Visitor's choice.
                this.name_ = visitor.visitString(!this.name_.isEmpty(), this.name_, !other.name_.isEmpty(), other.name_);
                this.category_ = visitor.visitString(!this.category_.isEmpty(), this.category_, !other.category_.isEmpty(), other.category_);
                this.path_ = visitor.visitString(!this.path_.isEmpty(), this.path_, !other.path_.isEmpty(), other.path_);
                this.options_ = visitor.visitMessage(this.options_, other.options_);
                this.config_ = visitor.visitMessage(this.config_, other.config_);
                return this;
            }
            case 6: {
                // Parse fields from the input stream until the end tag
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                try {
                    while (!done) {
                        // A tag is the field number shifted left three bits plus the wire type:
                        // 10, 18, 26, 34 and 42 are fields 1 to 5 as length-delimited values, and
                        // 0 ends the input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                // A repeated field 1 overwrites, so the last occurrence wins; the
                                // same holds for fields 2 and 3.
                                this.name_ = input.readStringRequireUtf8();
                                break;
                            case 18:
                                this.category_ = input.readStringRequireUtf8();
                                break;
                            case 26:
                                this.path_ = input.readStringRequireUtf8();
                                break;
                            case 34: {
                                // When options_ is already held, the old value goes into a builder
                                // from NEW_BUILDER, the newly read message is passed to that
                                // builder, and the builder's c() result replaces options_; with
                                // nothing held the read message is stored as is.
                                eea subBuilder;
                                if (this.options_ != null) {
                                    edz options = this.options_;
                                    subBuilder = (Payload.PayloadBuilder) options.a(MethodToInvoke.NEW_BUILDER, null, null);
                                    subBuilder.a(options);
                                } else {
                                    subBuilder = null;
                                }
                                this.options_ = input.readMessage(Payload.getDefaultInstance(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.a(this.options_);
                                    this.options_ = (Payload) subBuilder.c();
                                }
                                break;
                            }
                            case 42: {
                                // Same sequence as field 4, applied to config_ with a
                                // StringListMessage builder.
                                eea subBuilder;
                                if (this.config_ != null) {
                                    edz config = this.config_;
                                    subBuilder = (StringListMessage.Builder) config.a(MethodToInvoke.NEW_BUILDER, null, null);
                                    subBuilder.a(config);
                                } else {
                                    subBuilder = null;
                                }
                                this.config_ = input.readMessage(StringListMessage.getDefaultInstance(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.a(this.config_);
                                    this.config_ = (StringListMessage) subBuilder.c();
                                }
                                break;
                            }
                            default:
                                // Any other tag goes to a(tag, input); a false result ends the
                                // loop just as tag 0 does.
                                if (!a(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Parse failures leave as unchecked exceptions, with this partly filled
                    // instance attached through setUnfinishedMessage(this).
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    // An IOException is wrapped in InvalidProtocolBufferException first, so callers see one exception type
                    // inside the RuntimeException.
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                break;
            }
            case 7:
                break;
            case 8:
                // The unlocked check avoids synchronizing once the parser exists; the locked
                // recheck stops two threads from each creating one.
                if (PARSER == null) {
                    synchronized (AppConfig.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Cases 6 and 7 break out to here, so both return DEFAULT_INSTANCE rather than this.
        return DEFAULT_INSTANCE;
    }

    @Override
    public final void a(edp output) {
        // Fields go out in number order 1 to 5, each only when set, and b_4.a(output) comes last.
        if (!name_.isEmpty()) {
            output.a(1, name_);
        }
        if (!category_.isEmpty()) {
            output.a(2, category_);
        }
        if (!path_.isEmpty()) {
            output.a(3, path_);
        }
        if (options_ != null) {
            Payload options;
            if (options_ == null) {
                options = Payload.getDefaultInstance();
            } else {
                options = options_;
            }
            output.a(4, options);
        }
        if (config_ != null) {
            StringListMessage config;
            if (config_ == null) {
                config = StringListMessage.getDefaultInstance();
            } else {
                config = config_;
            }
            output.a(5, config);
        }
        b_4.a(output);
    }

    @Override
    public final int d() {
        // c_2 holds the last computed size, with -1 meaning none yet; once stored, later calls
        // return it without walking the fields again.
        int size = this.c_2;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!name_.isEmpty()) {
            // Example: with only name_ set the result is edp.b(1, name_) plus b_4.d(); the + 0
            // leaves the sum unchanged.
            size = edp.b(1, name_) + 0;
        }
        if (!category_.isEmpty()) {
            size += edp.b(2, category_);
        }
        if (!path_.isEmpty()) {
            size += edp.b(3, path_);
        }
        if (options_ != null) {
            Payload options;
            if (options_ == null) {
                options = Payload.getDefaultInstance();
            } else {
                options = options_;
            }
            size += edp.b(4, options);
        }
        if (config_ != null) {
            StringListMessage config;
            if (config_ == null) {
                config = StringListMessage.getDefaultInstance();
            } else {
                config = config_;
            }
            size += edp.b(5, config);
        }
        // b_4's size is added last, matching b_4.a(output) coming last in a(edp).
        size += b_4.d();
        this.c_2 = size;
        return size;
    }

    /**
     * Has no setters of its own; its constructor hands DEFAULT_INSTANCE to eea.
     */
    public static final class Builder extends eea<AppConfig, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
