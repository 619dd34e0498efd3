package unnamed;

/** A struct field's header on the wire: name, Thrift type byte (0 stop, 2 bool ... 15 list) and id. */
public class FieldDesc {
    public final String name;
    public final byte type;
    public final short id;

    public FieldDesc(String name, byte type, short id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }
}
