package unnamed;

/** Told of the progress of a write: the length of a block just written and the buffer that holds it. */
public interface WriteListener {
    void onWrite(int bytesWritten, byte[] written);
}
