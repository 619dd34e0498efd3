// Stand-in for Google Play services' Cast route provider (Google Cast is not served). The system's
// router finds it beside the app's own providers (MediaRouteManager starts it and asks it again on each
// discovery request). It publishes each Cast device named in the system property "cast.devices"
// (host:port, comma-separated) that answers and isn't published yet, with the device in the route's
// extras (CastDevice.a reads it), and its route controller is the cast session: it launches the
// receiver app that START_SESSION names, then loads (the device fetches the media URL), plays, pauses,
// seeks and reads the status. The Cast protocol is kept plain: one JSON
// message a line over TCP, each answered by one line. A device that stops answering is withdrawn.
package com.google.android.gms.cast.media;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import unnamed.MediaRouteManager;

public class CastMediaRouteProviderService extends Service {
    public static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    public static void register(final MediaRouteManager router) {
        String devices = System.getProperty("cast.devices");
        if (devices == null) return;
        final ComponentName component = new ComponentName("com.google.android.gms", CastMediaRouteProviderService.class.getName());
        for (final String device : devices.split(",")) {
            if (router.getRoutes().stream().anyMatch(r -> r.getProvider().getComponentName().equals(component) && r.getId().equals(device))) continue;
            Thread probe = new Thread(() -> {
                String host = device.substring(0, device.lastIndexOf(':'));
                int port = Integer.parseInt(device.substring(device.lastIndexOf(':') + 1));
                Session session = new Session(router, component, device, host, port);
                try {
                    JSONObject info = session.send("GET_DEVICE_INFO", null);
                    session.close();
                    Bundle cast = new Bundle();
                    cast.putString("host", host);
                    cast.putInt("port", port);
                    cast.putString("model", info.optString("modelName"));
                    Bundle extras = new Bundle();
                    extras.putBundle(EXTRA_CAST_DEVICE, cast);
                    router.publishRoute(new MediaRouteManager.Route(new MediaRouteManager.Provider(component), device,
                            info.optString("friendlyName", device), Collections.singletonList(controlFilter()), extras, session));
                } catch (IOException e) {
                    Log.w("CastMediaRouteProvider", "no Cast device at " + device, e);
                }
            }, "CastMediaRouteProvider");
            probe.setDaemon(true);
            probe.start();
        }
    }

    /** Remote playback of http(s) media in sessions. */
    private static IntentFilter controlFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addCategory("android.media.intent.category.REMOTE_PLAYBACK");
        for (String action : new String[] { "PLAY", "SEEK", "GET_STATUS", "PAUSE", "RESUME", "STOP", "START_SESSION", "END_SESSION" }) filter.addAction("android.media.intent.action." + action);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        return filter;
    }

    /** The cast session with one device, on one connection opened on the first message. */
    private static final class Session implements MediaRouteManager.RouteController {
        private final MediaRouteManager router;
        private final ComponentName component;
        private final String id;
        private final String host;
        private final int port;
        private Socket socket;
        private BufferedReader in;

        Session(MediaRouteManager router, ComponentName component, String id, String host, int port) {
            this.router = router;
            this.component = component;
            this.id = id;
            this.host = host;
            this.port = port;
        }

        synchronized JSONObject send(String type, JSONObject message) throws IOException {
            try {
                if (socket == null) {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    socket.setSoTimeout(10000);
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                }
                OutputStream out = socket.getOutputStream();
                out.write(((message != null ? message : new JSONObject()).put("type", type) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                String reply = in.readLine();
                if (reply == null) throw new IOException("Cast device closed the session");
                JSONObject answer = new JSONObject(reply);
                if ("ERROR".equals(answer.optString("type"))) throw new IOException(type + " refused: " + answer.optString("reason"));
                return answer;
            } catch (JSONException e) {
                throw new IOException(e);
            } catch (IOException e) {
                close();
                if (router.getRoutes().stream().anyMatch(r -> r.getController() == this)) router.removeRoute(component, id);
                throw e;
            }
        }

        /** The route is left: the connection is closed (the next message opens one again). */
        public void onRelease() {
            close();
        }

        synchronized void close() {
            if (socket == null) return;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }

        private static JSONObject message(String key, Object value) throws IOException {
            try {
                return new JSONObject().put(key, value);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        public void startSession(Bundle extras) throws IOException {
            send("LAUNCH", message("appId", extras != null ? extras.getString("com.google.android.gms.cast.EXTRA_CAST_APPLICATION_ID") : null));
        }

        public void play(Uri uri, String mimeType, long positionMs) throws IOException {
            JSONObject load = message("currentTime", positionMs / 1000.0);
            try {
                load.put("media", new JSONObject().put("contentId", uri.toString()).put("contentType", mimeType));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            send("LOAD", load);
        }

        public void seek(long positionMs) throws IOException {
            send("SEEK", message("currentTime", positionMs / 1000.0));
        }

        public void pause() throws IOException {
            send("PAUSE", null);
        }

        public void resume() throws IOException {
            send("PLAY", null);
        }

        public void stop() throws IOException {
            send("STOP", null);
        }

        public void setVolume(int volume) throws IOException {
            send("SET_VOLUME", message("level", volume / 100.0));
        }

        /** PLAYING 1, PAUSED 2, BUFFERING 3; IDLE after the end 4, after a stop 5, after an error 7, else 0. */
        public long[] getStatus() throws IOException {
            JSONObject status = send("GET_STATUS", null);
            String state = status.optString("playerState");
            String idle = status.optString("idleReason");
            int code = "PLAYING".equals(state) ? 1 : "PAUSED".equals(state) ? 2 : "BUFFERING".equals(state) ? 3
                    : "FINISHED".equals(idle) ? 4 : "CANCELLED".equals(idle) ? 5 : "ERROR".equals(idle) ? 7 : 0;
            return new long[] { code, (long) (status.optDouble("currentTime", 0) * 1000) };
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
