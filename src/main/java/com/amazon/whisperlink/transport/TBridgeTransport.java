package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;

import unnamed.BinaryProtocol;
import unnamed.Protocol;
import unnamed.RegistrarTransportException;
import unnamed.Transport;
import unnamed.TransportException;

/**
 *
 * The following protocol is used in this transport.
 *
 * On open, the client writes a bool flag using the binary protocol, and if
 * that bool flag is true, then a serialized target device.
 *
 * The server reads the flag and, if it is true, reads the target device.
 */

public class TBridgeTransport extends TLayeredTransport {
    private static final String TAG = "TBridgeTransport";
    /**
     * On the client, null means no device is sent. On the server, it stays null unless the
     * client's flag was true.
     */
    private Device mTargetDevice;
    /**
     * mFirstWrite and mFirstRead make the header exchange happen once, even if open is called
     * again.
     */
    private boolean mFirstWrite;
    private boolean mFirstRead;
    private boolean mIsServer;

    /**
     * Creates a server-side bridge transport.
     *
     * @param baseTrans underlying transport
     */
    public TBridgeTransport(Transport baseTrans) {
        this(baseTrans, null, true);
    }

    /**
     * @param baseTrans WhisperLinkTransport
     * @param targetDevice Registrar Target
     */
    public TBridgeTransport(Transport baseTrans, Device targetDevice) {
        this(baseTrans, targetDevice, false);
    }

    /**
     * @param baseTrans WhisperLinkTransport
     * @param targetDevice Registrar Target
     * @param isServer server side
     */
    public TBridgeTransport(Transport baseTrans,
            Device targetDevice,
            boolean isServer) {
        super(baseTrans);
        mTargetDevice = targetDevice;
        mIsServer = isServer;
    }

    /**
     * Writes the flag and then the device, in the same order that openServer reads them.
     */
    private void openClient() {
        if (!mFirstWrite) {
            try {
                Protocol binProtocol = new BinaryProtocol(delegate);
                binProtocol.writeBool(mTargetDevice != null);

                if (mTargetDevice != null) {
                    mTargetDevice.write(binProtocol);
                }

                mFirstWrite = true;
            } catch (RegistrarTransportException regTransExc) {
                Log.error(TAG, "Open Client Error:", regTransExc);
                throw new TransportException("Bad write of Device",
                        regTransExc);
            }
        }
    }

    /**
     * Reads the header written by openClient. A read failure surfaces as TransportException and
     * leaves mFirstRead unset.
     */
    private void openServer() {
        if (!mFirstRead) {
            try {
                Protocol binProtocol = new BinaryProtocol(delegate);
                if (binProtocol.readBool()) {
                    mTargetDevice = new Device();
                    mTargetDevice.read(binProtocol);
                }

                mFirstRead = true;
            } catch (RegistrarTransportException regTransExc) {
                Log.error(TAG, "Open Server Error:", regTransExc);
                throw new TransportException("Bad read of Device",
                        regTransExc);
            }
        }
    }

    public Device getTargetDevice() {
        return mTargetDevice;
    }

    @Override
    public void open() {
        // Only the client opens its delegate; the server side gets its delegate from accept, so it
        // is never opened here.
        if (!delegate.isOpen()) {
            if (mIsServer) {
                // Server side: the delegate is not opened here
            } else {
                // Client-Side: open the transport
                delegate.open();
            }
        }

        if (mIsServer) {            
            openServer();
        } else {            
            openClient();
        }
    }
}
