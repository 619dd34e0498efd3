package unnamed;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * The player's codec as its renderers call it: the shape of android.media.MediaCodec, so that the app's
 * own decoders (ALAC, and the native "Many" decoder) can stand where a platform codec would. The first
 * commit also names it MediaCodecWrapper.
 */
public abstract class ApiMediaCodec {
    public abstract void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags);

    public abstract void start();

    public abstract void stop();

    public abstract void flush();

    public abstract void release();

    public abstract int dequeueInputBuffer(long timeoutUs);

    public abstract ByteBuffer getInputBuffer(int index);

    public abstract ByteBuffer[] getInputBuffers();

    public abstract void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags);

    public abstract void queueSecureInputBuffer(int index, int offset, MediaCodec.CryptoInfo info, long presentationTimeUs, int flags);

    public abstract int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs);

    public abstract ByteBuffer getOutputBuffer(int index);

    public abstract ByteBuffer[] getOutputBuffers();

    public abstract MediaFormat getOutputFormat();

    public abstract void releaseOutputBuffer(int index, boolean render);

    public abstract void releaseOutputBuffer(int index, long renderTimestampNs);

    public abstract void setOutputSurface(Surface surface);

    public abstract void setOnFrameRenderedListener(MediaCodec.OnFrameRenderedListener listener, Handler handler);

    public abstract void setVideoScalingMode(int mode);
}
