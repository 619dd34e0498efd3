/*
 * Runs a native decoder behind the ApiMediaCodec buffer API, using four input slots, four output
 * slots, two blocking queues and one decode thread. configure() passes the csd-0 bytes to
 * nativeConfigure, sizes the direct buffers from the returned Config and arms a one-time
 * format-changed report, and start() then launches the thread. Callers claim an input slot with
 * dequeueInputBuffer, fill it and hand it over with queueInputBuffer. The thread takes it from
 * pendingInput, decodes it into a free output slot, frees the input slot and queues the output for
 * dequeueOutputBuffer, and releaseOutputBuffer hands it back. A slot's inUse and state fields
 * change only under the slot's own lock, taken inside the lock on its slot array, whose
 * wait/notify wakes threads waiting for a free slot.
 */
package com.google.android.exoplayer2.mediacodec;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.ApiMediaCodec;
import unnamed.NativeLibLoader;

public class AlacMediaCodec extends ApiMediaCodec {

    private static final String TAG = "AlacMediaCodec";

    /**
     * Set only by the static initializer; stays false when NativeLibLoader.load() returns false or
     * throws UnsatisfiedLinkError, which isAvailable() reports.
     */
    private static boolean libraryLoaded = false;

    public static boolean isAvailable() {
        return libraryLoaded;
    }

    static {
        try {
            libraryLoaded = NativeLibLoader.load();
        } catch (UnsatisfiedLinkError ex) {
            Log.e(TAG, "error loading native library", ex);
        }
    }

    /**
     * Tested against 0 before nativeDispose() in configure() and release().
     */
    private long mNativeHandle = 0;

    /**
     * Filled in by nativeConfigure(); frameLength, the channel counts and the bit depths size the
     * slot buffers, and the out* fields describe the PCM that getOutputFormat() reports.
     */
    public static class Config {
        int frameLength;
        int compatibleVersion;
        int bitDepth;
        int pb;
        int mb;
        int kb;
        int numChannels;
        int maxRun;
        int maxFrameBytes;
        int avgBitRate;
        int sampleRate;
        int outBitDepth;
        int outSampleRate;
        int outNumChannels;

        /**
         * Used in the error log when a frame size from this config is rejected.
         */
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append("Config { ");
            builder.append("frameLength=" + frameLength + ", ");
            builder.append("compatibleVersion=" + compatibleVersion + ", ");
            builder.append("bitDepth=" + bitDepth + ", ");
            builder.append("pb=" + pb + ", ");
            builder.append("mb=" + mb + ", ");
            builder.append("kb=" + kb + ", ");
            builder.append("numChannels=" + numChannels + ", ");
            builder.append("maxRun=" + maxRun + ", ");
            builder.append("maxFrameBytes=" + maxFrameBytes + ", ");
            builder.append("avgBitRate=" + avgBitRate + ", ");
            builder.append("sampleRate=" + sampleRate + ", ");
            builder.append("outBitDepth=" + outBitDepth + ", ");
            builder.append("outSampleRate=" + outSampleRate + ", ");
            builder.append("outNumChannels=" + outNumChannels);
            builder.append(" }");

            return builder.toString();
        }
    }

    /**
     * Hold the slot data buffers in slot index order, so an index returned by a dequeue call
     * selects the matching buffer in getInputBuffer/getOutputBuffer.
     */
    ArrayList<ByteBuffer> inputBuffers = null;
    ArrayList<ByteBuffer> outputBuffers = null;

    /**
     * A fixed buffer plus the timestamp and flags that travel with it; index is its position in
     * its slot array and is the number callers see. inUse is true while the slot is claimed, and
     * state is FREE or BUSY.
     */
    static class BufferSlot {
        protected ByteBuffer data;
        protected long presentationTimeUs;
        protected int flags;
        protected boolean inUse;
        protected int state;
        protected int index;

        public BufferSlot(int index, int size) {
            this.index = index;
            data = ByteBuffer.allocateDirect(size);
        }
    }

    private BufferSlot[] inputSlots = null;
    private BufferSlot[] outputSlots = null;
    /**
     * Both queues have capacity equal to the slot count, and a slot is put only as it turns BUSY
     * and leaves before turning FREE, so a queue never holds more than four entries.
     */
    private ArrayBlockingQueue<BufferSlot> pendingInput = null;
    private ArrayBlockingQueue<BufferSlot> decodedOutput = null;
    /**
     * Makes the first dequeueOutputBuffer after configure() return INFO_OUTPUT_FORMAT_CHANGED
     * before any decoded data.
     */
    private boolean outputFormatPending = false;

    /* configuration of the current format, set by configure() */
    private Config config = null;

    public AlacMediaCodec() {
    }



    /**
     * Claims the lowest-index slot that is neither claimed nor queued, setting inUse under the
     * slot lock, and returns -1 when all slots are taken; its callers hold the inputSlots lock.
     */
    private int findFreeInputSlot() {

        for (int i = 0; i < inputSlots.length; i++) {

            BufferSlot slot = inputSlots[i];

            synchronized(slot) {

                if (slot.inUse || slot.state != BUFFER_SLOT_STATE_FREE) {
                    continue;
                }
                slot.inUse = true;
            }

            return i;
        }
        return -1;
    }

    /**
     * Decode-thread counterpart called under the outputSlots lock; inUse stays true from here
     * until releaseOutputBuffer clears it.
     */
    private BufferSlot findFreeOutputSlot() {

        for (int i = 0; i < outputSlots.length; i++) {

            BufferSlot slot = outputSlots[i];

            synchronized(slot) {

                if (slot.inUse || slot.state != BUFFER_SLOT_STATE_FREE) {
                    continue;
                }
                slot.inUse = true;
            }

            return slot;
        }
        return null;
    }

    /* returns the byte size of one frame, or -1 if it is negative or does not fit a buffer */
    private static int frameBufferSize(int frameLength, int numChannels, int bitDepth) {
        // Capping at Integer.MAX_VALUE - 8 leaves room for the 8 bytes configure() adds to the
        // input size without overflowing int.
        final long limit = Integer.MAX_VALUE - 8;
        if (frameLength < 0 || numChannels < 0 || bitDepth < 0) {
            return -1;
        }
        // Multiplying in long keeps an oversized product from wrapping before the check. Example:
        // 4096 frames, 2 channels, 16 bits gives 8192, then 8192 * 2 = 16384 bytes.
        long size = (long) frameLength * numChannels;
        if (size > limit) {
            return -1;
        }
        // The bit depth is divided by 8 with truncation, so 24 counts as 3 bytes and any depth
        // below 8 yields size 0.
        size *= (bitDepth / 8);
        return size > limit ? -1 : (int) size;
    }

    private native void nativeCreate();
    private native int nativeDecode(ByteBuffer in, ByteBuffer out);
    private native Config nativeConfigure(byte[] magicCookie);
    private native void nativeDispose();

    private boolean isStarted() {
        return decodeThread != null;
    }

    private static final int BUFFER_SLOT_STATE_FREE = 0;
    // input queued for decoding, or output holding decoded data
    private static final int BUFFER_SLOT_STATE_BUSY = 1;

    private Thread decodeThread = null;

    /**
     * Called by start() and flush(); throws if a thread is already running.
     */
    private void startDecodeThread() {

        if (decodeThread != null) {
            throw new IllegalStateException("already started");
        }

        decodeThread = new Thread(decodeRunnable);

        decodeThread.start();
    }

    /**
     * The interrupt breaks the thread out of take() or wait(); join() then makes sure no slot is
     * still being decoded before the caller touches the slots. If join itself is interrupted, it
     * only logs and still clears the field.
     */
    private void stopDecodeThread() {

        if (decodeThread == null) {
            throw new IllegalStateException("already stopped");
        }

        decodeThread.interrupt();
        try {
            decodeThread.join();
        } catch (InterruptedException ex) {
            Log.e(TAG, "join interrupted", ex);
        }
        decodeThread = null;
    }

    private Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {

            Thread self = Thread.currentThread();

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

            // Blocking calls clear the interrupt flag when they throw, so the catch below sets it
            // again and the loop condition can end the thread.
            while (!self.isInterrupted()) {

                BufferSlot inputSlot = null;
                BufferSlot outputSlot = null;

                try {
                    // Blocks until queueInputBuffer puts a slot.
                    inputSlot = pendingInput.take();

                    synchronized(outputSlots) {

                        for (;;) {

                            outputSlot = findFreeOutputSlot();

                            if (outputSlot != null) {
                                break;
                            }

                            // Gives up the outputSlots lock while waiting; releaseOutputBuffer's
                            // notify wakes it when a slot frees.
                            outputSlots.wait();
                        }
                    }

                    // Resets position to 0 and limit to capacity so decoding writes from the
                    // start. On an error or empty input, limit 0 still delivers a zero-length
                    // buffer carrying the input's flags and timestamp, so an end-of-stream flag
                    // reaches the caller.
                    outputSlot.data.clear();

                    outputSlot.flags = inputSlot.flags;
                    outputSlot.presentationTimeUs = inputSlot.presentationTimeUs;

                    if (inputSlot.data.limit() - inputSlot.data.position() > 0) {

                        // dequeueOutputBuffer reports the output's position..limit, so the
                        // output's position and limit after this call set the bytes delivered.
                        int err = nativeDecode(inputSlot.data, outputSlot.data);

                        if (err != 0) {
                            Log.e(TAG, "nativeDecode error: " + err);
                            outputSlot.data.limit(0);
                        }
                    } else {
                        outputSlot.data.limit(0);
                    }

                    // Same lock order as dequeueInputBuffer; notify wakes a caller waiting there
                    // for a free input slot.
                    synchronized(inputSlots) {
                        synchronized(inputSlot) {
                            inputSlot.state = BUFFER_SLOT_STATE_FREE;
                            inputSlots.notify();
                        }
                    }

                    // The output slot stays inUse until the caller releases it, so
                    // findFreeOutputSlot skips it meanwhile.
                    synchronized(outputSlots) {
                        synchronized(outputSlot) {
                            outputSlot.state = BUFFER_SLOT_STATE_BUSY;
                            decodedOutput.put(outputSlot);
                        }
                    }
                } catch (InterruptedException ie) {
                    self.interrupt();
                }
            }
        }
    };

    //
    // ApiMediaCodec methods
    //
    @Override
    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {

        // Re-configuring disposes the previous native decoder before creating a new one.
        if (mNativeHandle != 0) {
            nativeDispose();
        }
        nativeCreate();
        // A null Config means the csd-0 bytes were rejected, and configure() throws
        // IllegalArgumentException.
        config = nativeConfigure(format.getByteBuffer("csd-0").array());
        if (config == null) {
            Log.e(TAG, "nativeConfigure failed");
            throw new IllegalArgumentException("bad magic cookie");
        }

        final int outFrameSize = frameBufferSize(config.frameLength, config.outNumChannels, config.outBitDepth);
        final int inFrameSize = frameBufferSize(config.frameLength, config.numChannels, config.bitDepth);
        // A negative size means a negative field or a frame too large for one buffer.
        if (outFrameSize < 0 || inFrameSize < 0) {
            Log.e(TAG, "invalid frame size in " + config);
            throw new IllegalArgumentException("bad magic cookie");
        }

        // Four slots on each side; the queue capacities below match this count.
        final int numSlots = 4;

        inputSlots = new BufferSlot[numSlots];
        inputBuffers = new ArrayList<ByteBuffer>();
        for (int i = 0; i < inputSlots.length; i++) {

            // one input frame plus 8 bytes of slack
            inputSlots[i] = new BufferSlot(i, inFrameSize + 8);
            inputBuffers.add(inputSlots[i].data);
        }

        outputSlots = new BufferSlot[numSlots];
        outputBuffers = new ArrayList<ByteBuffer>();
        for (int i = 0; i < outputSlots.length; i++) {

            // Output buffers hold exactly one decoded frame, with no slack.
            outputSlots[i] = new BufferSlot(i, outFrameSize);
            outputBuffers.add(outputSlots[i].data);
        }

        pendingInput = new ArrayBlockingQueue<BufferSlot>(numSlots);
        decodedOutput = new ArrayBlockingQueue<BufferSlot>(numSlots);

        outputFormatPending = true;
    }

    @Override
    public void stop() {
        // Throws IllegalStateException if the thread is not running.
        stopDecodeThread();
    }

    @Override
    public void start() {
        startDecodeThread();
    }

    /**
     * Unlike stop(), does not throw when already stopped.
     */
    @Override
    public void release() {
        if (decodeThread != null) {
            stopDecodeThread();
        }
        if (mNativeHandle != 0) {
            nativeDispose();
        }
    }

    /**
     * Surface and render hooks only log, since decoded audio is returned in ByteBuffers.
     */
    @Override
    public void setVideoScalingMode(int mode) {
        Log.d(TAG, "setVideoScalingMode mode=" + mode);
    }

    @Override
    public void setOutputSurface(Surface surface) {
        Log.d(TAG, "setOutputSurface");
    }

    @Override
    public void setOnFrameRenderedListener(MediaCodec.OnFrameRenderedListener listener, Handler handler) {
        Log.d(TAG, "setOnFrameRenderedListener");
    }

    /**
     * Stops the thread first so no slot is mid-decode, then drops queued input and undelivered
     * output and marks every slot FREE and unclaimed, including buffers the caller still holds,
     * before restarting.
     */
    @Override
    public void flush() {

        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }

        stopDecodeThread();

        synchronized(inputSlots) {

            pendingInput.clear();

            for (int i = 0; i < inputSlots.length; i++) {

                BufferSlot slot = inputSlots[i];

                synchronized(slot) {
                    slot.inUse = false;
                    slot.state = BUFFER_SLOT_STATE_FREE;
                }
            }
        }

        synchronized(outputSlots) {

            decodedOutput.clear();

            for (int i = 0; i < outputSlots.length; i++) {

                BufferSlot slot = outputSlots[i];

                synchronized(slot) {
                    slot.inUse = false;
                    slot.state = BUFFER_SLOT_STATE_FREE;
                }
            }
        }

        startDecodeThread();
    }

    /**
     * render is ignored. Only a slot that was dequeued (inUse and BUSY) is freed; any other index
     * just logs.
     */
    @Override
    public void releaseOutputBuffer(int index, boolean render) {

        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }

        synchronized(outputSlots) {

            BufferSlot slot = outputSlots[index];

            synchronized(slot) {

                if (!slot.inUse || slot.state != BUFFER_SLOT_STATE_BUSY) {

                    Log.e(TAG, "releaseOutputBuffer index=" + index + " has invalid state");
                    return;
                }

                slot.inUse = false;
                slot.state = BUFFER_SLOT_STATE_FREE;
                // Wakes the decode thread if it is waiting for an output slot.
                outputSlots.notify();
            }
        }
    }

    @Override
    public void releaseOutputBuffer(int index, long renderTimestampNs) {
        Log.d(TAG, "releaseOutputBuffer index=" + index + ", renderTimestampNs=" + renderTimestampNs);
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }
    }

    /**
     * timeoutUs 0 polls, a negative value waits indefinitely, and a positive value waits up to
     * that many microseconds; returns a slot index, INFO_OUTPUT_FORMAT_CHANGED once after
     * configure, or INFO_TRY_AGAIN_LATER.
     */
    @Override
    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {

        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }

        if (outputFormatPending) {
            outputFormatPending = false;
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
        }

        try {
            BufferSlot slot = null;

            if (timeoutUs == 0) {
                slot = decodedOutput.poll();
            } else if (timeoutUs < 0) {
                slot = decodedOutput.take();
            } else {
                slot = decodedOutput.poll(timeoutUs, TimeUnit.MICROSECONDS);
            }

            if (slot == null) {
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }

            synchronized(slot) {

                // Example: 16384 decoded bytes from position 0 give offset 0 and size 16384.
                final int outPos = slot.data.position();
                final int outLength = slot.data.limit() - outPos;

                info.set(outPos, outLength, slot.presentationTimeUs, slot.flags);

                // releaseOutputBuffer requires this flag, marking the slot as held by the caller.
                slot.inUse = true;
                return slot.index;
            }

        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return MediaCodec.INFO_TRY_AGAIN_LATER;
    }

    /**
     * Waits at most once and then tries again, so it can still return -1 after a wakeup if the
     * timeout ran out or another caller took the slot first.
     */
    @Override
    public int dequeueInputBuffer(long timeoutUs) {

        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }

        synchronized(inputSlots) {

            int index = findFreeInputSlot();

            if (index != -1) {
                // Got one
                return index;
            }
            if (timeoutUs == 0) {
                // Immediate timeout
                return -1;
            }

            //
            // Else wait
            //
            try {
                if (timeoutUs < 0) {
                    inputSlots.wait();
                } else {
                    // Splits the timeout for wait(ms, ns); 2500 us gives ms = 2 and ns = 500000.
                    final long ms = (timeoutUs / 1000);
                    final int ns = (int) ((timeoutUs - (ms * 1000)) * 1000);
                    inputSlots.wait(ms, ns);
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }

            // And try again
            return findFreeInputSlot();
        }
    }

    /**
     * Accepted only for a slot the caller claimed and has not queued; position and limit are set
     * to offset..offset+size so the decoder reads just that range.
     */
    @Override
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {

        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }

        synchronized(inputSlots) {

            BufferSlot slot = inputSlots[index];

            synchronized(slot) {

                if (!slot.inUse || slot.state != BUFFER_SLOT_STATE_FREE) {

                    Log.e(TAG, "queueInputBuffer index=" + index + " has invalid state");
                    return;
                }

                slot.data.limit(offset + size);
                slot.data.position(offset);
                slot.presentationTimeUs = presentationTimeUs;
                // Keeps only the end-of-stream bit; every other flag is dropped before it is
                // copied to the output.
                slot.flags = flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                slot.state = BUFFER_SLOT_STATE_BUSY;

                // Ownership passes to the decode thread; a BUSY slot is skipped by
                // findFreeInputSlot until the decode thread frees it.
                slot.inUse = false;

                try {
                    pendingInput.put(slot);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public void queueSecureInputBuffer(int index, int offset, MediaCodec.CryptoInfo info, long presentationTimeUs, int flags) {
        Log.d(TAG, "queueSecureInputBuffer index=" + index);
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }
    }

    /**
     * Needs configure() to have run first but not start(); an output depth of 16 maps to 16-bit
     * PCM, 32 to float PCM, and any other depth throws.
     */
    @Override
    public MediaFormat getOutputFormat() {

        int pcmEncoding = -1;

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW,
                                                           config.outSampleRate,
                                                           config.outNumChannels);

        switch (config.outBitDepth) {
        case 16:
            pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
            break;
        case 32:
            pcmEncoding = AudioFormat.ENCODING_PCM_FLOAT;
            break;
        default:
            throw new IllegalStateException("invalid outBitDepth " + config.outBitDepth);
        }

        format.setInteger(MediaFormat.KEY_PCM_ENCODING, pcmEncoding);

        return format;
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {

        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }

        // Index must come from dequeueInputBuffer; an out-of-range index throws from the list
        // lookup.
        return inputBuffers.get(index);
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {

        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }

        return outputBuffers.get(index);
    }

    @Override
    public ByteBuffer[] getInputBuffers() {
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }

        // Returns a new array each call, but its elements are the same buffers the slots hold.
        return inputBuffers.toArray(new ByteBuffer[inputBuffers.size()]);
    }

    @Override
    public ByteBuffer[] getOutputBuffers() {
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }

        return outputBuffers.toArray(new ByteBuffer[outputBuffers.size()]);
    }

}
