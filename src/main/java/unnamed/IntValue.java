package unnamed;

/** A Thrift enum value: the int it stands for on the wire. */
public interface IntValue {
    int getValue();
}
