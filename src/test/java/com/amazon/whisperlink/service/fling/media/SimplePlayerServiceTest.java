/*
 * Serves a SimplePlayer over the in-memory channel with TThreadPoolServer2 on a background thread,
 * and calls it through a generated Client over the binary protocol. The served player is a dynamic
 * proxy that answers only three methods. This lets the test check a normal round trip, a declared
 * SimplePlayerException carried back to the caller, and a failure the service does not declare.
 * The test then stops the server and expects the serving thread to end.
 */
package com.amazon.whisperlink.service.fling.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.amazon.whisperlink.transport.TThreadPoolServer2;
import com.amazon.whisperlink.transport.memory.TWpMemoryChannelFactory;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApplicationException;
import unnamed.BinaryProtocol;
import unnamed.Transport;

/** A SimplePlayer Client calls its Processor, served by TThreadPoolServer2 over the in-process memory channel. */
@RunWith(RobolectricTestRunner.class)
public class SimplePlayerServiceTest {

    /**
     * This one-slot array lets the proxy lambda change the volume it captures, and it holds the
     * last value set.
     */
    private final double[] volume = {0};

    private final SimplePlayer.Iface player = (SimplePlayer.Iface) Proxy.newProxyInstance(
            SimplePlayer.Iface.class.getClassLoader(), new Class<?>[] {SimplePlayer.Iface.class},
            (proxy, method, args) -> {
                // The proxy dispatches on the method name. setVolume stores the value, getVolume
                // returns it, play throws the declared exception, and any other method throws an
                // undeclared one.
                switch (method.getName()) {
                    case "setVolume":
                        volume[0] = (Double) args[0];
                        return null;
                    case "getVolume":
                        return volume[0];
                    case "play":
                        throw new SimplePlayerException(SimplePlayerError.ILLEGAL_STATE, "nothing to play");
                    default:
                        throw new IllegalStateException(method.getName() + " is not served");
                }
            });

    @Test
    public void clientCallsTheServedPlayerOverTheMemoryChannel() throws Exception {
        TWpMemoryChannelFactory channel = new TWpMemoryChannelFactory();
        TThreadPoolServer2 server = new TThreadPoolServer2(
                new TThreadPoolServer2.Args(channel.getServerTransport("test.simpleplayer", 0))
                        .processor(new SimplePlayer.Processor<SimplePlayer.Iface>(player)));
        Thread serving = new Thread(server::serve);
        serving.start();
        long deadline = System.currentTimeMillis() + 5000;
        // serve() runs on the thread started above. The loop waits up to five seconds, in 10 ms
        // steps, for it to start serving before the client connects.
        while (!server.isServing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }

        // Using the same service name and port as the server transport makes the memory channel
        // connect the two.
        Transport transport = channel.getTransport("test.simpleplayer", 0);
        transport.open();
        SimplePlayer.Client client = new SimplePlayer.Client.Factory().getClient(new BinaryProtocol(transport));
        client.setVolume(0.25);
        // The 0.25 set through the client is stored by the proxy and read back exactly, hence the
        // zero tolerance.
        assertEquals(0.25, client.getVolume(), 0);

        // A declared failure travels back in the result and is thrown again by the Client.
        try {
            client.play();
            fail("play should fail");
        } catch (SimplePlayerException e) {
            assertEquals("nothing to play", e.getMessage());
        }
        // Any other failure becomes an internal-error ApplicationException, and the server ends the connection.
        try {
            // getPosition falls to the proxy's default branch and throws an exception the service
            // does not declare.
            client.getPosition();
            fail("getPosition should fail");
        } catch (ApplicationException e) {
            assertEquals(6, e.getType());
        }
        transport.close();

        server.stop();
        // join waits up to ten seconds. The serving thread ending shows that stop() made serve()
        // return.
        serving.join(10000);
        assertFalse(serving.isAlive());
        assertFalse(server.isServing());
    }
}
