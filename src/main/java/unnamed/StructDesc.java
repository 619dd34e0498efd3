package unnamed;

/** A struct's header on the wire. */
public class StructDesc {
    public final String name;

    public StructDesc() {
        this("");
    }

    public StructDesc(String name) {
        this.name = name;
    }
}
