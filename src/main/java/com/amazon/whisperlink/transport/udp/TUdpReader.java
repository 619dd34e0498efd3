/*
 * Receives UDP datagrams into a 64 KiB buffer on a background task and hands their bytes out as a
 * stream through read. open creates the socket and starts one ContinuousReceiveTask. That task
 * appends each datagram at the buffer's position under bufferProtector and wakes waiting readers,
 * while read consumes from nextReadPosition up to that position. Datagram boundaries are not kept.
 * close shuts the socket, which makes the blocked receive fail and the task exit.
 */
package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class TUdpReader extends TUdpBase {
    private static final int BUFFER_SIZE = 65536;
    private static final int NUM_EXECUTOR_THREADS = 1;
    private static final String TAG = "TUdpReader";
    private static final long TIME_BEFORE_FORCE_SHUTDOWN = 2000;
    private static final long TOTAL_SHUTDOWN_TIMEOUT = 5000;
    private ByteBuffer buffer;
    private final Object bufferProtector = new Object();
    private TaskExecutor executor = new TaskExecutor(TAG);
    /**
     * Index of the first unread byte. The buffer's position is the write cursor, and the bytes
     * between the two are the unread data.
     */
    private int nextReadPosition;

    class ContinuousReceiveTask extends TaskExecutor.Task {
        private volatile boolean stopped;

        public ContinuousReceiveTask() {
            super(TUdpReader.TAG + "-Receive");
            this.stopped = false;
        }

        @Override
        protected void doRun() {
            byte[] dataArray = new byte[65536];
            while (!this.stopped) {
                DatagramPacket packet = new DatagramPacket(dataArray, dataArray.length);
                try {
                    TUdpReader.this.socket.receive(packet);
                    if (packet.getLength() > 0) {
                        synchronized (TUdpReader.this.bufferProtector) {
                            int sizeBeforePut = TUdpReader.this.buffer.position();
                            // Example: position 60000, nextReadPosition 50000 and a 10000-byte
                            // packet. Only 5536 bytes remain, so the 10000 unread bytes move to
                            // the start, position becomes 10000, the limit returns to 65536, and
                            // the packet fits.
                            if (packet.getLength() > TUdpReader.this.buffer.remaining()) {
                                // Drop already-read bytes to make room at the end of the buffer.
                                TUdpReader.this.buffer.limit(TUdpReader.this.buffer.position());
                                TUdpReader.this.buffer.position(TUdpReader.this.nextReadPosition);
                                TUdpReader.this.buffer.compact();
                                TUdpReader.this.nextReadPosition = 0;
                            }
                            // Even after compaction, the unread data plus the packet can exceed
                            // the buffer. In that case put throws, nothing of the packet is
                            // stored, and position is left unchanged.
                            if (packet.getLength() > TUdpReader.this.buffer.remaining()) {
                                Log.error(TUdpReader.TAG, "Discarding UDP packet as the size is larger than buffer. Buffer Size :65536. Received Packet Size :" + packet.getLength());
                            }
                            try {
                                TUdpReader.this.buffer.put(packet.getData(), 0, packet.getLength());
                            } catch (BufferOverflowException e) {
                                Log.error(TUdpReader.TAG, "BufferOverflow: Discarding UDP packet as the size is larger than buffer. Buffer Size :65536. Received Packet Size :" + packet.getLength());
                            }
                            // Readers are woken whenever position moved, whether from added bytes
                            // or from compaction.
                            if (sizeBeforePut != TUdpReader.this.buffer.position()) {
                                TUdpReader.this.bufferProtector.notifyAll();
                            }
                        }
                    }
                } catch (Exception e2) {
                    // A closed socket makes receive throw, and that is the normal exit path. Other
                    // errors are logged and receiving continues.
                    if (!TUdpReader.this.isOpen()) {
                        this.stopped = true;
                        Log.debug(TUdpReader.TAG, "Socket closed already. Stopping continuous receive thread");
                    } else {
                        Log.error(TUdpReader.TAG, "Exception when reading data from UDP Socket", e2);
                    }
                }
            }
            // This final wake-up lets a reader blocked in read return 0 instead of waiting for
            // data that will not come.
            synchronized (TUdpReader.this.bufferProtector) {
                TUdpReader.this.bufferProtector.notifyAll();
            }
        }

        @Override
        public void interrupt() {
            this.stopped = true;
            // Closing the socket unblocks a receive in progress, so the loop can see stopped.
            TUdpReader.this.socket.close();
        }
    }

    public TUdpReader() {
        synchronized (this.bufferProtector) {
            this.buffer = ByteBuffer.wrap(new byte[65536]);
            this.nextReadPosition = this.buffer.position();
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        throw new UnsupportedOperationException("Write operation is not supported on an UDP Server Socket");
    }

    @Override
    public void flush() {
    }

    @Override
    public void open() {
        super.open();
        this.executor.initialize(1);
        this.executor.execute(new ContinuousReceiveTask());
    }

    @Override
    public void close() {
        super.close();
        // The socket is closed first so the receive task can leave its blocking call before the
        // executor is shut down.
        this.executor.shutDown(TIME_BEFORE_FORCE_SHUTDOWN, TOTAL_SHUTDOWN_TIMEOUT);
    }

    @Override
    public int read(byte[] buf, int off, int len) {
        synchronized (this.bufferProtector) {
            // Waits only once. A wake-up that brings no new data, such as the final one on close,
            // or an interrupt, leads to returning 0.
            if (getAvailableBytes() <= 0) {
                try {
                    this.bufferProtector.wait();
                } catch (InterruptedException e) {
                    Log.debug(TAG, "Exception when waiting for the data to become available");
                }
                if (getAvailableBytes() <= 0) {
                    return 0;
                }
            }
            int availableBytes = getAvailableBytes();
            int originalPosition = this.buffer.position();
            // Position is borrowed to read from nextReadPosition and is then restored, so the
            // receive task keeps appending at the same place. Example: position 300,
            // nextReadPosition 100 and len 50 copy 50 bytes, and nextReadPosition becomes 150.
            this.buffer.position(this.nextReadPosition);
            int bytesToPickUp = len > availableBytes ? availableBytes : len;
            this.buffer.get(buf, off, bytesToPickUp);
            this.nextReadPosition = this.buffer.position();
            this.buffer.position(originalPosition);
            return bytesToPickUp;
        }
    }

    DatagramSocket getUnderlyingSocket() {
        return this.socket;
    }

    ByteBuffer getCopyOfUnderlyingBuffer() {
        ByteBuffer byteBuffer;
        synchronized (this.bufferProtector) {
            byteBuffer = this.buffer.duplicate();
        }
        return byteBuffer;
    }

    int getNextReadPosition() {
        return this.nextReadPosition;
    }

    int getAvailableBytes() {
        int i;
        synchronized (this.bufferProtector) {
            i = this.buffer.position() - this.nextReadPosition;
        }
        return i;
    }

    int getPort() {
        return this.socket.getLocalPort();
    }
}
