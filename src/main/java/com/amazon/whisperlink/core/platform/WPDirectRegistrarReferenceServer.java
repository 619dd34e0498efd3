/*
 * Server whose registrar is a fixed in-process instance instead of one reached over a connection.
 * Opening a registrar connection yields null, closing does nothing, and getRegistrar ignores the
 * connection and returns the stored instance.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Connection;

public class WPDirectRegistrarReferenceServer extends WPServer {
    private Registrar.Iface mReg;

    public WPDirectRegistrarReferenceServer(WPServer.Args args, Registrar.Iface reg) {
        super(args);
        this.mReg = reg;
    }

    protected boolean restartServicesOnExit() {
        return true;
    }

    protected Registrar.Iface getRegistrar(Connection<Registrar.Iface, Registrar.Client> conn) {
        return this.mReg;
    }

    protected Connection<Registrar.Iface, Registrar.Client> openRegistarConn() {
        return null;
    }

    protected void closeRegistarConn(Connection<Registrar.Iface, Registrar.Client> conn) {
    }
}
