package unnamed;

/** A message's header on the wire: method name, type (1 call, 2 reply, 3 exception, 4 oneway) and seqid. */
public class MessageDesc {
    public final String name;
    public final byte type;
    public final int seqid;

    public MessageDesc(String name, byte type, int seqid) {
        this.name = name;
        this.type = type;
        this.seqid = seqid;
    }
}
