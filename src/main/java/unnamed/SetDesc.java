package unnamed;

/** A set's header on the wire: element type and size. */
public class SetDesc {
    public final byte elemType;
    public final int size;

    public SetDesc(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
