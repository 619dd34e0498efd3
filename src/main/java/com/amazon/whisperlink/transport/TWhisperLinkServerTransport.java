package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.util.Log;

import unnamed.ServerTransport;
import unnamed.Transport;
import unnamed.TransportException;

/**
 * TWhisperLinkServerTransport wraps an underlying server transport. Every
 * transport accepted by the underlying server transport is wrapped with
 * TWhisperLinkTransport.
 * 
 */
public class TWhisperLinkServerTransport extends TLayeredServerTransport {
    private final static String TAG = "TWhisperLinkServerTransport";
    /** Connection handler passed on to accepted transports. */
    protected WhisperLinkConnHandler handler;
    /** Indicates the actual underlying transport is already open. */
    protected boolean alreadyOpen;
    /** Same as the channel in {@link TWhisperLinkTransport}. */
    protected String channel;

    /**
     * {@link #canChangeConnectionValues} is the same as in
     * {@link TWhisperLinkTransport}.
     */
    protected boolean canChangeConnectionValues;

    /**
     * Main constructor. The handler may be null, and alreadyOpen stays false unless the
     * four-argument constructor sets it afterwards.
     */
    public TWhisperLinkServerTransport(ServerTransport underlyingTransport,
                              WhisperLinkConnHandler handler, String channel,
                              boolean canChangeConnectionValues) {
        super(underlyingTransport);
        this.handler = handler;
        this.channel = channel;
        this.canChangeConnectionValues = canChangeConnectionValues;
    }

    /**
     * @param underlyingTransport The underlying transport.
     * @param channel             The communication channel used.
     */
    public TWhisperLinkServerTransport(ServerTransport underlyingTransport,
                              String channel) {
        this(underlyingTransport, null, channel, false);
    }

    /**
     * @param underlyingTransport The underlying transport.
     * @param channel             The communication channel used.
     * @param alreadyOpen         Whether the underlying transport is already open or
     *                            not.
     * @param canChangeConnectionValues Whether the connection values may be changed.
     */
    public TWhisperLinkServerTransport(ServerTransport underlyingTransport,
                              String channel, boolean alreadyOpen,
                              boolean canChangeConnectionValues) {
        // The main constructor has no alreadyOpen parameter, so the flag is set after delegating.
        // The two-argument form leaves it false and passes no handler.
        this(underlyingTransport, null, channel, canChangeConnectionValues);
        this.alreadyOpen = alreadyOpen;
    }

    @Override
    protected Transport acceptImpl() {
        Transport rval = null;
        Transport base = null;

        Log.debug(TAG, "WL Transport AcceptImpl chan=" + this.channel);

        try {
            base = this.underlying.accept();
            TWhisperLinkTransport t = new TWhisperLinkTransport(base, this.handler, this.channel, canChangeConnectionValues);
            try {
                t.open(this.alreadyOpen);
            } catch (WPTException e) {
                Log.error(TAG,"Fail to open TWhisperLinkTransport during TWhisperLinkServerTransport accept", e);
                t.close();
                throw new WPTException(e.getType(), e);
            } catch (TransportException e) {
                Log.error(TAG,"Fail to open TWhisperLinkTransport during TWhisperLinkServerTransport accept", e);
                t.close();
                throw new TransportException(e);
            }
            rval = t;
        } catch (WPTException e) {
            throw e;
        } catch (TransportException e) {
            throw e;
        } catch (Exception e) {
            Log.debug(TAG, "Problem accepting connection", e);
            // Any other failure closes the underlying server transport. Errors from that close are
            // dropped so that the original cause is the one thrown.
            try {
                this.underlying.close();
            } catch (Exception ee) {/* */}
            throw new TransportException(e);
        }
        return rval;
    }

    /**
     * @return The channel used.
     */
    public String getChannel() {
        return this.channel;
    }
}
