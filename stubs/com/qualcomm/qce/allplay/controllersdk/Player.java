// Stand-in for the AllPlay controller SDK's player (the SDK is not served): a speaker that
// PlayerManager found on the network. Speakers are not rebuilt; the SDK's own protocol (AllJoyn) runs
// on its native library, which can't be had, so the stand-in talks plainly to a speaker: one request
// a line over TCP ("INFO", "PLAY <ms> <url>", "PAUSE", "RESUME", "STOP", "SEEK <ms>", "VOLUME <0-100>",
// "STATUS"), each answered by one line, "OK" with its values or "ERROR" with a reason. The speaker
// fetches the media URL itself.
package com.qualcomm.qce.allplay.controllersdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Player {
    public enum PlayState { STOPPED, TRANSITIONING, BUFFERING, PLAYING, PAUSED }

    private final String host;
    private final int port;
    private final String id;
    private final String name;

    private Player(String host, int port, String id, String name) {
        this.host = host;
        this.port = port;
        this.id = id;
        this.name = name;
    }

    /** The speaker at host:port, or null when none answers there. */
    static Player find(String host, int port) {
        try {
            String[] info = request(host, port, "INFO").split(" ", 2);
            return new Player(host, port, info[0], info.length > 1 ? info[1] : info[0]);
        } catch (IOException e) {
            return null;
        }
    }

    /** Sends one request; returns what follows "OK" in the answer. */
    private static String request(String host, int port, String request) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 2000);
            socket.setSoTimeout(10000);
            socket.getOutputStream().write((request + "\n").getBytes(StandardCharsets.UTF_8));
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (answer == null || !answer.startsWith("OK")) throw new IOException(request + " refused: " + answer);
            return answer.substring(2).trim();
        }
    }

    private Error send(String request) {
        try {
            request(host, port, request);
            return Error.NONE;
        } catch (IOException e) {
            return Error.NETWORK;
        }
    }

    public String getID() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }

    /** Plays the item at the URL from the position. */
    public Error playItem(String url, long positionMs) {
        return send("PLAY " + positionMs + " " + url);
    }

    public Error pause() {
        return send("PAUSE");
    }

    public Error resume() {
        return send("RESUME");
    }

    public Error stop() {
        return send("STOP");
    }

    public Error setPosition(long positionMs) {
        return send("SEEK " + positionMs);
    }

    public Error setVolume(int volume) {
        return send("VOLUME " + volume);
    }

    /** The speaker's play state; null when it doesn't answer. */
    public PlayState getPlayState() {
        String[] status = status();
        return status != null ? PlayState.valueOf(status[0]) : null;
    }

    /** The playing item's position (ms); -1 when the speaker doesn't answer. */
    public long getPlayingItemPosition() {
        String[] status = status();
        return status != null ? Long.parseLong(status[1]) : -1;
    }

    /** The STATUS answer: the play state and the position. */
    private String[] status() {
        try {
            return request(host, port, "STATUS").split(" ");
        } catch (IOException e) {
            return null;
        }
    }
}
