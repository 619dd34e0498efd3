package unnamed;

/** A Thrift struct: reads and writes itself through a Protocol and orders itself against another. */
public interface ThriftBase {
    void read(Protocol iprot);

    void write(Protocol oprot);

    int compareTo(Object other);
}
