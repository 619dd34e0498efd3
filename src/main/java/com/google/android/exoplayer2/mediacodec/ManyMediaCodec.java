/*
 * Audio decoder behind a MediaCodec-style buffer API, with decoding done by native calls on a
 * background thread. configure creates the native state, four direct input slots, four direct
 * output slots and two queues; start launches the decode thread. The caller dequeues a free input
 * slot, fills it and queues it to pendingInputs. The thread takes it, waits for a free output
 * slot, calls nativeDecode, frees the input slot and posts the output slot to pendingOutputs.
 * dequeueOutputBuffer hands that slot out until releaseOutputBuffer frees it, and an existing
 * decode thread is what counts as started.
 */
package com.google.android.exoplayer2.mediacodec;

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

public class ManyMediaCodec extends ApiMediaCodec {

    /**
     * Set only when the library loaded and nativeInitialize returned without an
     * UnsatisfiedLinkError, so callers can check it before creating a codec.
     */
    private static boolean nativeLoaded = false;

    static {
        // Runs once at class load; a link failure is logged rather than thrown, which leaves
        // nativeLoaded false.
        try {
            if (NativeLibLoader.load()) {
                nativeInitialize();
                nativeLoaded = true;
            }
        } catch (final UnsatisfiedLinkError e) {
            Log.e("ManyMediaCodec", "error loading native library", e);
        }
    }

    public static boolean isNativeLoaded() {
        return nativeLoaded;
    }

    /**
     * A fixed-capacity direct buffer with its bookkeeping; index is the slot's position in its
     * array and is the number handed to callers.
     */
    static class BufferSlot {
        protected int index;
        protected boolean busy;
        /**
         * 0 means free and 1 means holding queued data (input awaiting decode, or output awaiting
         * the caller); busy separately marks a slot held by the caller.
         */
        protected int state;
        protected ByteBuffer buffer;
        protected long timestampUs;
        protected int flags;

        public BufferSlot(final int index, final int capacity) {
            this.index = index;
            this.buffer = ByteBuffer.allocateDirect(capacity);
        }
    }
    /**
     * Non-zero means native state exists; configure and release test it before calling
     * nativeDispose.
     */
    private long mNativeHandle = 0;
    ArrayList<ByteBuffer> inputBuffers = null;
    ArrayList<ByteBuffer> outputBuffers = null;
    private BufferSlot[] inputSlots = null;
    private BufferSlot[] outputSlots = null;
    /**
     * Each slot is in a queue at most once while its state is 1, so with capacity four a put does
     * not block.
     */
    private ArrayBlockingQueue<BufferSlot> pendingInputs = null;
    private ArrayBlockingQueue<BufferSlot> pendingOutputs = null;

    /**
     * Set by configure so the first dequeueOutputBuffer afterwards reports
     * INFO_OUTPUT_FORMAT_CHANGED before any buffer.
     */
    private boolean outputFormatChanged = false;
    private Thread decodeThread = null;
    private int channelCount = 2;
    /**
     * 0 means no rate chosen yet; a rate given through setSampleRate before the first configure
     * overrides the format's rate.
     */
    private int sampleRate = 0;

    /**
     * Claims the first slot that is neither held by the caller nor queued and marks it busy,
     * returning its index, or -1 when all four are taken.
     */
    private int acquireInputSlot() {
        for (int i = 0; i < inputSlots.length; i++) {
            final BufferSlot slot = inputSlots[i];
            synchronized (slot) {
                if (slot.busy == true) continue;
                if (slot.state != 0) continue;
                slot.busy = true;
            }
            return i;
        }
        return -1;
    }

    @Override
    public int dequeueInputBuffer(final long timeoutUs) {
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }
        synchronized (inputSlots) {
            int slotIndex = acquireInputSlot();
            if (slotIndex != -1 || timeoutUs == 0) {
                return slotIndex;
            }
            try {
                if (timeoutUs < 0) {
                    inputSlots.wait();
                } else {
                    // For example, 2500 µs gives ms = 2 and 500 µs left over, passed as 500000 ns.
                    long ms = timeoutUs / 1000;
                    // remaining microseconds converted to nanoseconds
                    inputSlots.wait(ms, (int) ((timeoutUs - ms * 1000) * 1000));
                }
            } catch (final InterruptedException e) {
                // Keeps the interrupt visible to the caller while still making the final acquire
                // attempt.
                Thread.currentThread().interrupt();
            }
            return acquireInputSlot();
        }
    }

    @Override
    public ByteBuffer getInputBuffer(final int index) {
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }
        // The list holds the slot buffers in slot order, so an index from dequeueInputBuffer maps
        // to that slot's buffer.
        return inputBuffers.get(index);
    }

    @Override
    public ByteBuffer getOutputBuffer(final int index) {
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
        // The returned array holds the same buffer objects the slots use.
        return inputBuffers.toArray(new ByteBuffer[inputBuffers.size()]);
    }

    @Override
    public ByteBuffer[] getOutputBuffers() {
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }
        return outputBuffers.toArray(new ByteBuffer[outputBuffers.size()]);
    }

    @Override
    public void flush() {
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }
        // The thread is stopped first so no decode runs while native state, queues and slots are
        // reset; every slot, including those held by the caller, becomes free, so queueing or
        // releasing an old index afterwards only logs an invalid-state error.
        stopDecodeThread();
        nativeFlush();
        synchronized (inputSlots) {
            pendingInputs.clear();
            for (int i = 0; i < inputSlots.length; i++) {
                final BufferSlot slot = inputSlots[i];
                synchronized (slot) {
                    slot.busy = false;
                    slot.state = 0;
                }
            }
        }
        synchronized (outputSlots) {
            pendingOutputs.clear();
            for (int i = 0; i < outputSlots.length; i++) {
                final BufferSlot slot = outputSlots[i];
                synchronized (slot) {
                    slot.busy = false;
                    slot.state = 0;
                }
            }
        }
        // Restarting the thread keeps isStarted true after the flush.
        startDecodeThread();
    }

    @Override
    public void queueInputBuffer(final int index, final int offset, final int size, final long timestampUs,
            final int flags) {
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }
        synchronized (inputSlots) {
            final BufferSlot slot = inputSlots[index];
            synchronized (slot) {
                // Only a slot handed out by dequeueInputBuffer and not yet queued is accepted;
                // anything else is logged and ignored.
                if (slot.busy != true || slot.state != 0) {
                    Log.e("ManyMediaCodec", "queueInputBuffer" + " index=" + index
                            + " has invalid state");
                    return;
                }
                // The limit is set before the position because ByteBuffer.position throws when the
                // new position exceeds the current limit.
                slot.buffer.limit(offset + size);
                slot.buffer.position(offset);
                slot.timestampUs = timestampUs;
                // Only the end-of-stream bit is kept; any other flag from the caller is dropped
                // here.
                slot.flags = flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                slot.state = 1;
                // busy is cleared because the caller hands the slot over, while state 1 keeps
                // acquireInputSlot from reclaiming it until the decode thread resets it.
                slot.busy = false;
                try {
                    pendingInputs.put(slot);
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public void releaseOutputBuffer(int index, boolean render) {
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }
        synchronized (outputSlots) {
            final BufferSlot slot = outputSlots[index];
            synchronized (slot) {
                // The slot must have been dequeued (busy) and hold output (state 1).
                if (slot.busy != true || slot.state != 1) {
                    Log.e("ManyMediaCodec", "releaseOutputBuffer" + " index=" + index
                            + " has invalid state");
                    return;
                }
                slot.busy = false;
                slot.state = 0;
                // Wakes the decode thread if it is waiting for a free output slot.
                outputSlots.notify();
            }
        }
    }


    @Override
    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }
        // One-shot: cleared here so the next call proceeds to the queue.
        if (outputFormatChanged == true) {
            outputFormatChanged = false;
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
        }
        final BufferSlot slot;
        try {
            // Zero polls once, a negative timeout blocks until output arrives, and a positive one
            // waits up to that many microseconds.
            if (timeoutUs == 0) {
                slot = pendingOutputs.poll();
            } else if (timeoutUs < 0) {
                slot = pendingOutputs.take();
            } else {
                slot = pendingOutputs.poll(timeoutUs, TimeUnit.MICROSECONDS);
            }
            if (slot == null) return MediaCodec.INFO_TRY_AGAIN_LATER;
            synchronized (slot) {
                // The data region is position to limit; for example position 0 and limit 4096 give
                // offset 0 and size 4096. Setting busy keeps the slot out of acquireOutputSlot
                // until it is released.
                int offset = slot.buffer.position();
                info.set(offset, slot.buffer.limit() - offset, slot.timestampUs,
                        slot.flags);
                slot.busy = true;
                return slot.index;
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return MediaCodec.INFO_TRY_AGAIN_LATER;
    }

    @Override
    public void configure(final MediaFormat format, final Surface surface,
            final MediaCrypto crypto, final int flags) {
        // Reconfiguring disposes the earlier native state before creating new state.
        if (mNativeHandle != 0) nativeDispose();// dispose previous resource.
        nativeCreate();
        if (format.containsKey("channel-count")) channelCount = format.getInteger("channel-count");
        // The rate is chosen only once; a format rate of 96000 becomes 48000, 44100 is kept, and
        // later configure calls reuse the first choice.
        if (sampleRate == 0) {
            sampleRate = format.getInteger("sample-rate");
            if (sampleRate >= 48000) sampleRate = 48000;// clamp.
        }
        nativeConfigure(format, channelCount, sampleRate);
        // 80 KiB is 81920 bytes; the wma case gives 114688.
        int capacity = 1024 * 80;
        String codecName = format.getString("codec-name");
        // wma gets a larger output buffer.
        if (codecName != null && codecName.startsWith("wma")) capacity = 1024 * 112;
        // Input slots always hold 1024 * 64 + 32 = 65568 bytes, independent of the codec.
        inputSlots = new BufferSlot[4];
        inputBuffers = new ArrayList<ByteBuffer>();
        for (int i = 0; i < inputSlots.length; i++) {
            inputSlots[i] = new BufferSlot(i, 1024 * 64 + 32);
            inputBuffers.add(inputSlots[i].buffer);
        }
        outputSlots = new BufferSlot[4];
        outputBuffers = new ArrayList<ByteBuffer>();
        for (int i = 0; i < outputSlots.length; i++) {
            outputSlots[i] = new BufferSlot(i, capacity);
            outputBuffers.add(outputSlots[i].buffer);
        }
        // Queue capacity equals the four slots of each side.
        pendingInputs = new ArrayBlockingQueue<BufferSlot>(4);
        pendingOutputs = new ArrayBlockingQueue<BufferSlot>(4);
        outputFormatChanged = true;
    }

    @Override
    public void setOutputSurface(final Surface surface) {
        Log.d("ManyMediaCodec", "setOutputSurface");
    }

    @Override
    public void setOnFrameRenderedListener(MediaCodec.OnFrameRenderedListener listener, Handler handler) {
        Log.d("ManyMediaCodec", "setOnFrameRenderedListener");
    }


    @Override
    public void setVideoScalingMode(final int mode) {
        Log.d("ManyMediaCodec", "setVideoScalingMode" + " mode=" + mode);
    }

    @Override
    public void queueSecureInputBuffer(final int index, final int offset, final MediaCodec.CryptoInfo cryptoInfo, final long presentationTimeUs, final int flags) {
        Log.d("ManyMediaCodec", "queueSecureInputBuffer" + " index=" + index);
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }
    }

    @Override
    public void releaseOutputBuffer(int index, long renderTimestampNs) {
        Log.d("ManyMediaCodec", "releaseOutputBuffer" + " index=" + index + ", renderTimestampNs=" + renderTimestampNs);
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }
    }

    private native void nativeConfigure(MediaFormat format, int channelCount,
            int sampleRate);

    private native void nativeCreate();

    private native void nativeDispose();

    private native void nativeFlush();

    @Override
    public MediaFormat getOutputFormat() {
        // Reports raw PCM at whatever sampleRate and channelCount currently hold, so setSampleRate
        // changes it even without a new configure.
        return MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, sampleRate,
                channelCount);
    }

    private native void nativeDecode(ByteBuffer inputBuffer, ByteBuffer outputBuffer, boolean end);

    private static native void nativeInitialize();

    public void setSampleRate(int newSampleRate) {
        this.sampleRate = newSampleRate;
    }

    /**
     * The codec counts as started exactly while a decode thread exists, which start, stop and
     * flush maintain.
     */
    private boolean isStarted() {
        return decodeThread != null;
    }

    @Override
    public void release() {
        // The thread is checked first because stopDecodeThread throws when none is running.
        if (decodeThread != null) stopDecodeThread();
        if (mNativeHandle != 0) nativeDispose();
    }

    @Override
    public void start() {
        startDecodeThread();
    }

    @Override
    public void stop() {
        stopDecodeThread();
    }

    private Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            Thread current = Thread.currentThread();
            // Runs the decode loop at audio thread priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            while (!current.isInterrupted()) {
                try {
                    // Blocks until the caller queues an input; an interrupt here, in the wait or
                    // in the put lands in the catch below.
                    BufferSlot inputSlot = pendingInputs.take();
                    BufferSlot outputSlot = null;
                    synchronized (outputSlots) {
                        // Waits on outputSlots, which releaseOutputBuffer notifies; the loop
                        // repeats the search after every wakeup.
                        while ((outputSlot = acquireOutputSlot()) == null) {
                            outputSlots.wait();
                        }
                    }
                    // prepare output.
                    outputSlot.buffer.clear();
                    // The output copies the input's timestamp and flags, so end of stream carries
                    // through to the caller.
                    outputSlot.flags = inputSlot.flags;
                    outputSlot.timestampUs = inputSlot.timestampUs;
                    boolean end = (inputSlot.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // An empty input without end of stream skips the native call and leaves the
                    // output empty, so it is not published below.
                    if (inputSlot.buffer.limit() - inputSlot.buffer.position() > 0 || end) {
                        nativeDecode(inputSlot.buffer, outputSlot.buffer, end);
                    } else {
                        outputSlot.buffer.limit(0);
                    }
                    // The input slot is freed only after decoding, and the notify wakes a
                    // dequeueInputBuffer waiting for a slot.
                    synchronized (inputSlots) {
                        synchronized (inputSlot) {
                            inputSlot.state = 0;
                            inputSlots.notify();
                        }
                    }
                    synchronized (outputSlots) {
                        synchronized (outputSlot) {
                            // Only output with a non-zero limit, or the end-of-stream buffer, is
                            // published; otherwise the slot stays at state 0 for the next input.
                            if (outputSlot.buffer.limit() > 0 || end) {
                                outputSlot.state = 1;
                                pendingOutputs.put(outputSlot);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Re-setting the flag makes the while condition end the loop.
                    current.interrupt();
                }
            }
        }
    };

    private void startDecodeThread() {
        // Calling start twice, or flush after stop, throws here.
        if (decodeThread != null) throw new IllegalStateException("already started");
        decodeThread = new Thread(decodeTask);
        decodeThread.start();
    }

    private void stopDecodeThread() {
        if (decodeThread == null) throw new IllegalStateException("already stopped");
        // The interrupt wakes the thread from take, wait or put, and join waits until the loop has
        // exited, so no decode overlaps what the caller does next.
        decodeThread.interrupt();
        try {
            decodeThread.join();
        } catch (final InterruptedException e) {
            Log.e("ManyMediaCodec", "join interrupted", e);
        }
        decodeThread = null;
    }

    /**
     * Returns the first slot neither held by the caller nor holding output, or null when none
     * qualifies.
     */
    private BufferSlot acquireOutputSlot() {
        for (int i = 0; i < outputSlots.length; i++) {
            final BufferSlot slot = outputSlots[i];
            synchronized (slot) {
                if (slot.busy == true) continue;
                if (slot.state != 0) continue;
            }
            return slot;
        }
        return null;
    }
}
