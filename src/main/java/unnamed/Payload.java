/*
 * Holds a message with a string name as field 1, a map from string to Value as field 2 and two
 * Timestamp fields 3 and 4, and serves its lifecycle operations through the dispatcher a(op,
 * first, second), whose case numbers come from PayloadMethodMap. Parsing reads tags until end of
 * input or a refused tag, combines repeated Timestamp fields through builders and feeds map
 * entries through PayloadDefaults.entryMetadata, which also writes and measures them. Each
 * PayloadBuilder mutator calls b() before changing its a_3 instance, and d() caches the computed
 * size in c_2.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public final class Payload extends edz<Payload, Payload.PayloadBuilder> implements MessageLiteOrBuilder {

    /**
     * An empty string counts as unset. The visitor's presence flags, the writer and d() all test
     * isEmpty, so an empty name is never written.
     */
    private String name = "";
    private efd<String, Value> entries = efd.a();
    private int presenceBits;
    /**
     * Null means unset for both primary and secondary. The writer and d() skip a null field, and
     * parsing combines a new value with a non-null one through a builder.
     */
    private Timestamp primary;
    private Timestamp secondary;
    private static final Payload DEFAULT_INSTANCE;
    private static volatile Parser<Payload> PARSER;

    private Payload() {
    }

    /**
     * Rejects null. getSecondary instead reports an unset value as Timestamp.getDefaultInstance().
     */
    private final void setSecondary(Timestamp value) { if (value == null) {throw new NullPointerException();} this.secondary = value; }
    /**
     * Rejects null but accepts an empty string, which then behaves like an unset name.
     */
    private final void setName(String value) { if (value == null) {throw new NullPointerException();} this.name = value; }

    /**
     * Op MethodToInvoke.NEW_BUILDER maps to case 4, which creates the builder; builder.a then receives
     * DEFAULT_INSTANCE.
     */
    public static PayloadBuilder newBuilder() {
        eea builder = (eea) DEFAULT_INSTANCE.a(MethodToInvoke.NEW_BUILDER, null, null);
        builder.a(DEFAULT_INSTANCE);
        return (PayloadBuilder) builder;
    }

    public static Payload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        Payload payload = new Payload();
        DEFAULT_INSTANCE = payload;
        // MethodToInvoke.MAKE_IMMUTABLE maps to case 3, so entries.c() runs on the default instance before class
        // initialisation ends.
        payload.a(MethodToInvoke.MAKE_IMMUTABLE, null, null);
        payload.b_4.c();
    }
    /**
     * Before returning the map, it swaps entries for entries.b() when entries.d() is false, the
     * same check that parsing makes for tag 18. putEntries writes through the map returned here.
     */
    private final Map<String, Value> mutableEntries() {
        if (!entries.d()) { entries = entries.b(); }
        return entries;
    }

    /**
     * Java initialises this nested class on first access, so entryMetadata is built only when
     * first used. The same metadata parses, writes and measures every field 2 entry.
     */
    static final class PayloadDefaults {
        static final MapEntryLite<String, Value> entryMetadata = MapEntryLite.newDefaultInstance(FieldType.STRING, "", FieldType.MESSAGE, Value.getDefaultInstance());
    }

    @Override
    protected final Object a(int op, Object first, Object second) {
        Object obj;
        // Operation codes are translated through PayloadMethodMap before dispatch
        switch (PayloadMethodMap.cases[op - 1]) {
            case 1:
                return new Payload();
            case 2:
                return DEFAULT_INSTANCE;
            case 3:
                this.entries.c();
                return null;
            case 4:
                return new PayloadBuilder();
            // first must be a Visitor and second a Payload. visitString receives presence flags
            // derived from non-emptiness: for example, this.name "" and other.name "x" give false
            // and true.
            case 5:
                Visitor visitor = (Visitor) first;
                Payload other = (Payload) second;
                this.name = visitor.visitString(!this.name.isEmpty(), this.name, !other.name.isEmpty(), other.name);
                this.entries = visitor.visitMap(this.entries, other.entries);
                this.primary = visitor.visitMessage(this.primary, other.primary);
                this.secondary = visitor.visitMessage(this.secondary, other.secondary);
                obj = this;
                // Presence bits are combined only for visitor MergeFromVisitor.INSTANCE. Any other visitor leaves them
                // unchanged and returns this after the switch.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.presenceBits |= other.presenceBits;
                    return this;
                }
                break;
            case 6:
                CodedInputStream input = (CodedInputStream) first;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) second;
                boolean done = false;
                // All four known tags are length-delimited (field << 3 | 2): 10, 18, 26 and 34 are
                // fields 1 to 4.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                // readStringRequireUtf8 rejects invalid UTF-8. A later occurrence
                                // of field 1 replaces the earlier name.
                                this.name = input.readStringRequireUtf8();
                                break;
                            case 18:
                                // Each tag-18 record is one map entry. entries is first swapped
                                // for entries.b() when entries.d() is false, as in mutableEntries.
                                if (!this.entries.d()) {
                                    this.entries = this.entries.b();
                                }
                                PayloadDefaults.entryMetadata.parseInto(this.entries, input, registry);
                                break;
                            case 26:
                                // If primary is already set, a builder made through NEW_BUILDER
                                // receives the current value and then the newly read one, and
                                // primaryBuilder.c() becomes primary. Two occurrences of field 3
                                // therefore combine instead of the later one simply replacing the
                                // first.
                                Timestamp.Builder primaryBuilder = null;
                                if (this.primary != null) {
                                    edz currentPrimary = this.primary;
                                    primaryBuilder = (Timestamp.Builder) currentPrimary.a(MethodToInvoke.NEW_BUILDER, null, null);
                                    primaryBuilder.a(currentPrimary);
                                }
                                this.primary = input.readMessage(Timestamp.getDefaultInstance(), registry);
                                if (primaryBuilder != null) {
                                    primaryBuilder.a(this.primary);
                                    this.primary = primaryBuilder.c();
                                    break;
                                }
                                break;
                            // Field 4 gets the same combining treatment as field 3, applied to
                            // secondary.
                            case 34:
                                Timestamp.Builder secondaryBuilder = null;
                                if (this.secondary != null) {
                                    edz currentSecondary = this.secondary;
                                    secondaryBuilder = (Timestamp.Builder) currentSecondary.a(MethodToInvoke.NEW_BUILDER, null, null);
                                    secondaryBuilder.a(currentSecondary);
                                }
                                this.secondary = input.readMessage(Timestamp.getDefaultInstance(), registry);
                                if (secondaryBuilder != null) {
                                    secondaryBuilder.a(this.secondary);
                                    this.secondary = secondaryBuilder.c();
                                    break;
                                }
                                break;
                            // Unrecognised tags go to the inherited a(tag, input). True keeps the
                            // loop going, and false ends it.
                            default:
                                if (a(tag, input)) {
                                    break;
                                } else {
                                    done = true;
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Both failure kinds leave as RuntimeException. An IOException is first
                        // turned into an InvalidProtocolBufferException carrying its message, and e.setUnfinishedMessage(this) receives this
                        // partly filled instance.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // Once parsing is finished, falls through to return the default instance
            case 7:
                return DEFAULT_INSTANCE;
            case 8:
                // Double-checked creation. PARSER being volatile lets the unlocked first read see
                // a fully built DefaultInstanceBasedParser.
                if (PARSER == null) {
                    synchronized (Payload.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return obj;
    }

    /**
     * Returns "" when the name was never set or was parsed as empty.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Writes fields in number order 1 to 4, then b_4.
     */
    @Override
    public final void a(edp output) {
        if (!this.name.isEmpty()) {
            output.a(1, this.name);
        }
        // Each entry becomes its own field 2 record, in the iteration order of entries.entrySet(),
        // so an empty map writes nothing.
        for (Map.Entry<String, Value> entry : this.entries.entrySet()) {
            PayloadDefaults.entryMetadata.serializeTo(output, 2, entry.getKey(), entry.getValue());
        }
        if (this.primary != null) {
            Timestamp value;
            if (this.primary == null) {
                value = Timestamp.getDefaultInstance();
            } else {
                value = this.primary;
            }
            output.a(3, value);
        }
        if (this.secondary != null) {
            Timestamp value;
            if (this.secondary == null) {
                value = Timestamp.getDefaultInstance();
            } else {
                value = this.secondary;
            }
            output.a(4, value);
        }
        this.b_4.a(output);
    }

    /**
     * Wraps entries in Collections.unmodifiableMap, so callers can read it but not put or remove.
     * Changes go through PayloadBuilder.putEntries.
     */
    public final Map<String, Value> getEntries() {
        return Collections.unmodifiableMap(this.entries);
    }

    public final Timestamp getSecondary() {
        return this.secondary == null ? Timestamp.getDefaultInstance() : this.secondary;
    }

    /**
     * Returns c_2 when it is not -1. Otherwise it adds the field 1 size for a non-empty name, one
     * computeMessageSize term per map entry, fields 3 and 4 when they are non-null, and b_4.d(),
     * then caches the sum. Each term mirrors a condition in the writer, so both have to change
     * together.
     */
    @Override
    public final int d() {
        int size = this.c_2;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!this.name.isEmpty()) {
            size = edp.b(1, this.name) + 0;
        }
        Iterator<Map.Entry<String, Value>> it = this.entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Value> entry = it.next();
            size = PayloadDefaults.entryMetadata.computeMessageSize(2, entry.getKey(), entry.getValue()) + size;
        }
        if (this.primary != null) {
            Timestamp value;
            if (this.primary == null) {
                value = Timestamp.getDefaultInstance();
            } else {
                value = this.primary;
            }
            size += edp.b(3, value);
        }
        if (this.secondary != null) {
            Timestamp value;
            if (this.secondary == null) {
                value = Timestamp.getDefaultInstance();
            } else {
                value = this.secondary;
            }
            size += edp.b(4, value);
        }
        size += this.b_4.d();
        this.c_2 = size;
        return size;
    }

    /**
     * Mutators share one order: argument checks, then b(), then the change on a_3 cast to Payload.
     */
    public static final class PayloadBuilder extends eea<Payload, PayloadBuilder> implements MessageLiteOrBuilder {
        /**
         * A null name throws NullPointerException from Payload.setName after b() has already run.
         */
        public final PayloadBuilder setName(String str) {
            b();
            ((Payload) this.a_3).setName(str);
            return this;
        }

        public final PayloadBuilder putEntries(String str, Value value) {
            // Both key and value are checked before b() runs, so a null argument throws
            // NullPointerException and leaves a_3 untouched.
            if (str == null) {
                throw new NullPointerException();
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                b();
                ((Payload) this.a_3).mutableEntries().put(str, value);
                return this;
            }
        }

        /**
         * Private, so instances come from case 4 of Payload.a, which newBuilder invokes.
         */
        private PayloadBuilder() {
            super(Payload.DEFAULT_INSTANCE);
        }

        public final PayloadBuilder setSecondary(Timestamp value) {
            b();
            ((Payload) this.a_3).setSecondary(value);
            return this;
        }
    }
}
