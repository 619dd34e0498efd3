/*
 * Holds a message with an optional nested Payload as field 1 and two int lists as fields 5 and 6,
 * and routes its lifecycle operations through the dispatcher a(op, first, second).
 * ListingMethodMap turns each MethodToInvoke code into a case number, and the switch then creates
 * instances or builders, freezes the lists, merges through a visitor, parses a CodedInputStream or
 * hands out the shared parser. Sizing and writing are coupled: d() and the writer a(edp) both fill
 * firstIdsMemoizedSize and secondIdsMemoizedSize. The writer then uses those values as the length
 * prefixes of the packed lists, so a size pass has to run before any list bytes are written.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public final class Listing extends edz<Listing, Listing.ListingBuilder> implements MessageLiteOrBuilder {

    private int presenceBits;
    /**
     * Null means field 1 is unset. getInfo then reports Payload.getDefaultInstance(), while sizing
     * and writing skip the field.
     */
    private Payload info;
    private eep firstIds = t();
    /**
     * Byte length of the packed firstIds elements, without tag or length prefix. It stays -1 until
     * a size pass has run, and the writer emits it as the length of the field 5 record.
     */
    private int firstIdsMemoizedSize = -1;
    private eep secondIds = t();
    private int secondIdsMemoizedSize = -1;
    private static final Listing DEFAULT_INSTANCE;
    private static volatile Parser<Listing> PARSER;

    private Listing() {
    }

    public static Listing getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        Listing listing = new Listing();
        DEFAULT_INSTANCE = listing;
        // MethodToInvoke.MAKE_IMMUTABLE maps to case 3, which calls b() on both id lists of the default instance.
        listing.a(MethodToInvoke.MAKE_IMMUTABLE, null, null);
        listing.b_4.c();
    }

    /**
     * Callers never receive null, because an unset field 1 reads as Payload's shared default
     * instance.
     */
    public final Payload getInfo() {
        return this.info == null ? Payload.getDefaultInstance() : this.info;
    }

    @Override
    protected final Object a(int op, Object first, Object second) {
        Object obj;
        // Operation codes are translated through ListingMethodMap before dispatch
        switch (ListingMethodMap.cases[op - 1]) {
            case 1:
                return new Listing();
            case 2:
                return DEFAULT_INSTANCE;
            case 3:
                this.firstIds.b();
                this.secondIds.b();
                return null;
            // The only place a ListingBuilder is constructed, since its constructor is private.
            case 4:
                return new ListingBuilder();
            case 5:
                // first must be a Visitor and second a Listing, or the casts throw
                // ClassCastException. Each field of this is replaced by what the visitor returns
                // for the pair.
                Visitor visitor = (Visitor) first;
                Listing other = (Listing) second;
                this.info = visitor.visitMessage(this.info, other.info);
                this.firstIds = visitor.visitIntList(this.firstIds, other.firstIds);
                this.secondIds = visitor.visitIntList(this.secondIds, other.secondIds);
                obj = this;
                // Presence bits are combined only for visitor MergeFromVisitor.INSTANCE.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.presenceBits |= other.presenceBits;
                    return this;
                }
                break;
            case 6:
                // Reads tag after tag until readTag returns 0 at end of input or the default
                // branch refuses a tag. Tags follow the wire rule field << 3 | wire type: 10 is
                // field 1 length-delimited, 40 and 48 are fields 5 and 6 as single varints, and 42
                // and 50 are the same fields packed. Both encodings are accepted for each list.
                CodedInputStream input = (CodedInputStream) first;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) second;
                boolean done = false;
                while (!done) {
                    try {
                        Payload.PayloadBuilder payloadBuilder;
                        int size;
                        int limit;
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // When info already holds a Payload, a builder is made from it through
                            // NEW_BUILDER and given the current value. The newly read message is
                            // then passed to the same builder, and the result of
                            // payloadBuilder.c() becomes info. A repeated field 1 therefore
                            // combines with the earlier value, as protobuf does for a singular
                            // message field. With info null, the parsed message is stored as read.
                            case 10:
                                payloadBuilder = null;
                                if (this.info != null) {
                                    edz currentInfo = this.info;
                                    payloadBuilder = (Payload.PayloadBuilder) currentInfo.a(MethodToInvoke.NEW_BUILDER, null, null);
                                    payloadBuilder.a(currentInfo);
                                }
                                this.info = input.readMessage(Payload.getDefaultInstance(), registry);
                                if (payloadBuilder != null) {
                                    payloadBuilder.a(this.info);
                                    this.info = payloadBuilder.c();
                                    break;
                                }
                                break;
                            // Handles one unpacked element. If firstIds.a() is false, the list is
                            // first swapped for ids.a(n), where n is 10 for an empty list and
                            // otherwise twice the size (for example, 4 elements give 8). The value
                            // from input.readInt32() is then passed to firstIds.c.
                            case 40:
                                if (!this.firstIds.a()) {
                                    eep ids = this.firstIds;
                                    size = ids.size();
                                    this.firstIds = ids.a(size == 0 ? 10 : size << 1);
                                }
                                this.firstIds.c(input.readInt32());
                                break;
                            case 42:
                                // The length read by input.readRawVarint32() goes to input.pushLimit, and its result
                                // goes back to input.popLimit after the loop. An empty packed run adds
                                // nothing and skips the resize.
                                limit = input.pushLimit(input.readRawVarint32());
                                if (!(this.firstIds.a() || input.getBytesUntilLimit() <= 0)) {
                                    eep ids = this.firstIds;
                                    size = ids.size();
                                    this.firstIds = ids.a(size == 0 ? 10 : size << 1);
                                }
                                // Reads int32 values until the pushed limit is reached, so the
                                // element count follows from the byte length rather than being
                                // stored on the wire.
                                while (input.getBytesUntilLimit() > 0) {
                                    this.firstIds.c(input.readInt32());
                                }
                                input.popLimit(limit);
                                break;
                            case 48:
                                if (!this.secondIds.a()) {
                                    eep ids = this.secondIds;
                                    size = ids.size();
                                    this.secondIds = ids.a(size == 0 ? 10 : size << 1);
                                }
                                this.secondIds.c(input.readInt32());
                                break;
                            case 50:
                                limit = input.pushLimit(input.readRawVarint32());
                                if (!(this.secondIds.a() || input.getBytesUntilLimit() <= 0)) {
                                    eep ids = this.secondIds;
                                    size = ids.size();
                                    this.secondIds = ids.a(size == 0 ? 10 : size << 1);
                                }
                                while (input.getBytesUntilLimit() > 0) {
                                    this.secondIds.c(input.readInt32());
                                }
                                input.popLimit(limit);
                                break;
                            // Unknown tags go to the inherited a(tag, input). A true result keeps
                            // reading, and a false result ends the loop just as tag 0 does.
                            default:
                                if (a(tag, input)) {
                                    break;
                                } else {
                                    done = true;
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // A parse failure leaves as an unchecked RuntimeException wrapping an
                        // InvalidProtocolBufferException that carries this partly filled Listing.
                        // A plain IOException is first converted into one with the same message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // Once parsing is finished, falls through to return the default instance
            case 7:
                return DEFAULT_INSTANCE;
            case 8:
                // The unlocked test skips synchronisation once PARSER is set. The second test
                // inside the lock stops two threads that both saw null from each creating a
                // parser.
                if (PARSER == null) {
                    synchronized (Listing.class) {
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
     * Writes field 1, then fields 5 and 6 in packed form, then b_4. When c_2 is -1, it first
     * repeats the computation of d() so that the packed headers below get current memoized sizes.
     * When c_2 is already set, it relies on the sizes stored by that earlier pass.
     */
    @Override
    public final void a(edp output) {
        if (this.c_2 == -1) {
            int total = 0;
            if (this.info != null) {
                Payload message;
                if (this.info == null) {
                    message = Payload.getDefaultInstance();
                } else {
                    message = this.info;
                }
                total = edp.b(1, message) + 0;
            }
            int firstSize = 0;
            for (int index = 0; index < this.firstIds.size(); index++) {
                firstSize += edp.g(this.firstIds.b(index));
            }
            total = total + firstSize;
            if (!this.firstIds.isEmpty()) {
                // Adds 1 byte for the single-byte tag 42 plus edp.g of the byte length for the
                // prefix. For example, elements measuring 1, 1 and 2 through edp.g give firstSize
                // 4 and add 4 + 1 + edp.g(4). An empty list adds nothing, matching the writer's
                // skip.
                total = (total + 1) + edp.g(firstSize);
            }
            this.firstIdsMemoizedSize = firstSize;
            int secondSize = 0;
            for (int index = 0; index < this.secondIds.size(); index++) {
                secondSize += edp.g(this.secondIds.b(index));
            }
            total = total + secondSize;
            if (!this.secondIds.isEmpty()) {
                total = (total + 1) + edp.g(secondSize);
            }
            this.secondIdsMemoizedSize = secondSize;
            this.c_2 = total + this.b_4.d();
        }
        int index;
        if (this.info != null) {
            Payload message;
            if (this.info == null) {
                message = Payload.getDefaultInstance();
            } else {
                message = this.info;
            }
            output.a(1, message);
        }
        // 42 is field 5 with wire type 2, followed by firstIdsMemoizedSize. For an empty list, the
        // header and the element loop both write nothing, so no zero-length record appears.
        if (this.firstIds.size() > 0) {
            output.c(42);
            output.c(this.firstIdsMemoizedSize);
        }
        for (index = 0; index < this.firstIds.size(); index++) {
            output.b(this.firstIds.b(index));
        }
        if (this.secondIds.size() > 0) {
            output.c(50);
            output.c(this.secondIdsMemoizedSize);
        }
        for (index = 0; index < this.secondIds.size(); index++) {
            output.b(this.secondIds.b(index));
        }
        this.b_4.a(output);
    }

    /**
     * Returns the firstIds object itself, not a wrapper, unlike Payload.getEntries.
     */
    public final List<Integer> getFirstIdsList() {
        return this.firstIds;
    }

    public final List<Integer> getSecondIdsList() {
        return this.secondIds;
    }

    /**
     * Returns c_2 when it is already computed. Otherwise it sums field 1, the packed field 5 and 6
     * records and b_4.d(), stores the per-list byte lengths in the memoized fields as a side
     * effect, and caches the total. This arithmetic has to match the block at the top of the
     * writer.
     */
    @Override
    public final int d() {
        int size = this.c_2;
        if (size != -1) {
            return size;
        }
        int total = 0;
        if (this.info != null) {
            Payload message;
            if (this.info == null) {
                message = Payload.getDefaultInstance();
            } else {
                message = this.info;
            }
            total = edp.b(1, message) + 0;
        }
        int firstSize = 0;
        for (int index = 0; index < this.firstIds.size(); index++) {
            firstSize += edp.g(this.firstIds.b(index));
        }
        total = total + firstSize;
        if (!this.firstIds.isEmpty()) {
            total = (total + 1) + edp.g(firstSize);
        }
        this.firstIdsMemoizedSize = firstSize;
        int secondSize = 0;
        for (int index = 0; index < this.secondIds.size(); index++) {
            secondSize += edp.g(this.secondIds.b(index));
        }
        total = total + secondSize;
        if (!this.secondIds.isEmpty()) {
            total = (total + 1) + edp.g(secondSize);
        }
        this.secondIdsMemoizedSize = secondSize;
        size = total + this.b_4.d();
        this.c_2 = size;
        return size;
    }

    /**
     * Builder bound to DEFAULT_INSTANCE through the superclass constructor. It declares no setters
     * of its own.
     */
    public static final class ListingBuilder extends eea<Listing, ListingBuilder> implements MessageLiteOrBuilder {
        private ListingBuilder() {
            super(Listing.DEFAULT_INSTANCE);
        }
    }
}
