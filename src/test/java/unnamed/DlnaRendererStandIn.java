package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A UPnP media renderer on loopback: answers SSDP searches with its description's location and
 * takes AVTransport actions; on Play it fetches the media URL it was given, as a real renderer does.
 */
public class DlnaRendererStandIn implements AutoCloseable {
    public final DatagramSocket ssdp;
    final HttpServer http;
    public volatile String uri;
    public volatile String state = "NO_MEDIA_PRESENT";
    public volatile long positionSeconds;
    public volatile int fetchedBytes = -1;

    public DlnaRendererStandIn() throws IOException {
        ssdp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/description.xml", this::description);
        http.createContext("/control", this::control);
        http.start();
        Thread responder = new Thread(() -> {
            byte[] buffer = new byte[2048];
            try {
                while (true) {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    ssdp.receive(request);
                    byte[] answer = ("HTTP/1.1 200 OK\r\nST: urn:schemas-upnp-org:service:AVTransport:1\r\nLOCATION: http://127.0.0.1:"
                            + http.getAddress().getPort() + "/description.xml\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                    ssdp.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                }
            } catch (IOException closed) {
            }
        });
        responder.setDaemon(true);
        responder.start();
    }

    public String ssdpAddress() {
        return "127.0.0.1:" + ssdp.getLocalPort();
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void description(HttpExchange exchange) throws IOException {
        reply(exchange, "<root><device><friendlyName>Loopback renderer</friendlyName><UDN>uuid:renderer-1</UDN><serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType><controlURL>/control</controlURL></service></serviceList></device></root>");
    }

    private static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(body);
        return m.find() ? m.group(1).replace("&amp;", "&") : null;
    }

    private void control(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("SOAPACTION").replaceAll(".*#|\"", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String result = "";
        switch (action) {
            case "SetAVTransportURI": uri = arg(body, "CurrentURI"); state = "STOPPED"; positionSeconds = 0; break;
            case "Play":
                try (InputStream in = new URL(uri).openStream()) {
                    fetchedBytes = in.readAllBytes().length;
                }
                state = "PLAYING";
                break;
            case "Pause": state = "PAUSED_PLAYBACK"; break;
            case "Stop": state = "STOPPED"; break;
            case "Seek":
                String[] t = arg(body, "Target").split(":");
                positionSeconds = Long.parseLong(t[0]) * 3600 + Long.parseLong(t[1]) * 60 + Long.parseLong(t[2]);
                break;
            case "GetTransportInfo": result = "<CurrentTransportState>" + state + "</CurrentTransportState>"; break;
            case "GetPositionInfo": result = String.format("<RelTime>0:%02d:%02d</RelTime>", positionSeconds / 60, positionSeconds % 60); break;
            default: exchange.sendResponseHeaders(401, -1); return;
        }
        reply(exchange, "<s:Envelope><s:Body><u:" + action + "Response>" + result + "</u:" + action + "Response></s:Body></s:Envelope>");
    }

    @Override
    public void close() {
        ssdp.close();
        http.stop(0);
    }
}
