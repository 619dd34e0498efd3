// Stand-in for the Platinum UPnP library's control point (its native library, loaded by LibLoader,
// can't be had): finds UPnP media renderers with an SSDP search and drives one through its
// AVTransport service with plain SOAP over HTTP. The SSDP search goes to 239.255.255.250:1900
// unless the system property "platinum.ssdp.address" (host:port) points it elsewhere.
package com.lanbevex.platinum;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * search collects the distinct LOCATION headers from the answers until a receive times out. It
 * then fetches each description and keeps the renderers that have an AVTransport control URL,
 * resolved against their location. Every action goes through call, which sends the name/value
 * arguments in a SOAP envelope for instance 0 and throws on any status other than 200. Positions
 * are sent as H:MM:SS: 3725000 ms becomes "1:02:05". When a position is read back, any fraction of
 * a second is dropped.
 */
public class MediaRenderer {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    public final String udn;
    public final String friendlyName;
    private final URL controlUrl;
    private final URL renderingControlUrl;

    private MediaRenderer(String udn, String friendlyName, URL controlUrl, URL renderingControlUrl) {
        this.udn = udn;
        this.friendlyName = friendlyName;
        this.controlUrl = controlUrl;
        this.renderingControlUrl = renderingControlUrl;
    }

    /** The renderers that answer an SSDP search for AVTransport within the timeout. */
    public static List<MediaRenderer> search(int timeoutMs) throws IOException {
        String[] target = System.getProperty("platinum.ssdp.address", "239.255.255.250:1900").split(":");
        String request = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + AV_TRANSPORT + "\r\n\r\n";
        List<MediaRenderer> renderers = new ArrayList<>();
        List<String> locations = new ArrayList<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(target[0]), Integer.parseInt(target[1])));
            socket.setSoTimeout(timeoutMs);
            byte[] buffer = new byte[2048];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                Matcher m = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)").matcher(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII));
                if (m.find() && !locations.contains(m.group(1))) locations.add(m.group(1));
            }
        }
        for (String location : locations) {
            try {
                renderers.add(describe(new URL(location)));
            } catch (IOException e) {
                // a renderer whose description can't be read is left out
            }
        }
        return renderers;
    }

    private static MediaRenderer describe(URL location) throws IOException {
        String xml = new String(read(location.openStream()), StandardCharsets.UTF_8);
        URL transport = controlUrl(location, xml, AV_TRANSPORT);
        if (transport == null) throw new IOException("no AVTransport service at " + location);
        return new MediaRenderer(tag(xml, "UDN"), tag(xml, "friendlyName"), transport, controlUrl(location, xml, RENDERING_CONTROL));
    }

    private static URL controlUrl(URL location, String xml, String serviceType) throws IOException {
        Matcher service = Pattern.compile("<serviceType>" + Pattern.quote(serviceType) + "</serviceType>.*?<controlURL>(.*?)</controlURL>", Pattern.DOTALL).matcher(xml);
        return service.find() ? new URL(location, service.group(1).trim()) : null;
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Calls an AVTransport action with its arguments (name, value, ...) and returns the response body. */
    private String call(String action, String... args) throws IOException {
        return call(controlUrl, AV_TRANSPORT, action, args);
    }

    private static String call(URL controlUrl, String serviceType, String action, String... args) throws IOException {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:")
                .append(action).append(" xmlns:u=\"").append(serviceType).append("\"><InstanceID>0</InstanceID>");
        for (int i = 0; i < args.length; i += 2) body.append('<').append(args[i]).append('>').append(escape(args[i + 1])).append("</").append(args[i]).append('>');
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        HttpURLConnection connection = (HttpURLConnection) controlUrl.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        connection.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) throw new IOException(action + " refused: " + connection.getResponseCode());
        return new String(read(connection.getInputStream()), StandardCharsets.UTF_8);
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    public void setUri(String uri, String metadata) throws IOException {
        call("SetAVTransportURI", "CurrentURI", uri, "CurrentURIMetaData", metadata);
    }

    public void play() throws IOException {
        call("Play", "Speed", "1");
    }

    public void pause() throws IOException {
        call("Pause");
    }

    public void stop() throws IOException {
        call("Stop");
    }

    public void seek(long positionMs) throws IOException {
        call("Seek", "Unit", "REL_TIME", "Target", time(positionMs));
    }

    /** Sets the master volume (0-100) through RenderingControl, when the renderer has it. */
    public void setVolume(int volume) throws IOException {
        if (renderingControlUrl == null) throw new IOException("no RenderingControl service");
        call(renderingControlUrl, RENDERING_CONTROL, "SetVolume", "Channel", "Master", "DesiredVolume", String.valueOf(volume));
    }

    /** The transport state: PLAYING, PAUSED_PLAYBACK, STOPPED, TRANSITIONING, NO_MEDIA_PRESENT. */
    public String getTransportState() throws IOException {
        return tag(call("GetTransportInfo"), "CurrentTransportState");
    }

    public long getPosition() throws IOException {
        String[] parts = tag(call("GetPositionInfo"), "RelTime").split("[:.]");
        if (parts.length < 3) return 0;
        return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2])) * 1000;
    }
}
