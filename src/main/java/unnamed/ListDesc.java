package unnamed;

/** A list's header on the wire: element type and size. */
public class ListDesc {
    public final byte elemType;
    public final int size;

    public ListDesc(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
