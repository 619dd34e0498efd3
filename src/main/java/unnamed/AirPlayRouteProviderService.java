/*
 * Starts mDNS discovery at most once at a time, on a background thread. Each resolved receiver
 * becomes a published route whose Controller drives that receiver over plain HTTP, and the route
 * is removed when the service goes away. The static jmdns and registering fields, guarded by the
 * class lock, stop a second register call from starting another discovery while one is starting or
 * after one succeeded. A failed start clears registering, so a later call can try again. The
 * Service itself offers no binding.
 */
package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Publishes the AirPlay receivers advertised over mDNS (_airplay._tcp) as remote playback routes, with
 * the receiver's model in the route's extras, and withdraws them when they leave. The receiver gets
 * the media URL and fetches it itself (/play), and takes /rate (pause, resume), /scrub (seek, position)
 * and /stop. mDNS runs on the address in the system property "airplay.mdns.address", else on this
 * host's address.
 */
public class AirPlayRouteProviderService extends Service {
    private static final String TAG = "AirPlayRouteProvider";
    private static final String SERVICE_TYPE = "_airplay._tcp.local.";

    /**
     * Set once discovery has started and never cleared here; it and registering are read and
     * written only under the class lock.
     */
    private static JmDNS jmdns;
    private static boolean registering;

    public static synchronized void register(final Context context) {
        // Returns at once when a discovery exists or is being created, so repeated calls never
        // start a second thread while one is pending.
        if (jmdns != null || registering) return;
        registering = true;
        final MediaRouteManager router = MediaRouteManager.getInstance(context);
        final ComponentName component = new ComponentName(context, AirPlayRouteProviderService.class);
        // JmDNS.create does network I/O and may block, so it runs off the calling thread; register
        // returns right after starting that thread.
        new Thread(() -> {
            try {
                String address = System.getProperty("airplay.mdns.address");
                // A null address lets JmDNS choose this host's address; getByName can throw
                // UnknownHostException, which is an IOException and so reaches the catch below.
                JmDNS dns = JmDNS.create(address != null ? InetAddress.getByName(address) : null);
                // Setting the instance and clearing the flag together under the lock means
                // register never sees both unset mid-start and launches a second discovery.
                synchronized (AirPlayRouteProviderService.class) {
                    jmdns = dns;
                    registering = false;
                }
                dns.addServiceListener(SERVICE_TYPE, new ServiceListener() {
                    public void serviceAdded(ServiceEvent event) {
                        // An added event carries only the name, so the address and port are
                        // requested here and arrive later through serviceResolved, with a 1000 ms
                        // timeout.
                        event.getDNS().requestServiceInfo(event.getType(), event.getName(), 1000);
                    }

                    public void serviceRemoved(ServiceEvent event) {
                        // The route is removed by the service name, the same name serviceResolved
                        // passes when it publishes.
                        router.removeRoute(component, event.getName());
                    }

                    public void serviceResolved(ServiceEvent event) {
                        ServiceInfo info = event.getInfo();
                        // The base URL is built from the first IPv4 address, so a receiver
                        // offering only other addresses is skipped.
                        if (info.getInet4Addresses().length == 0) return;
                        Bundle extras = new Bundle();
                        if (info.getPropertyString("model") != null) extras.putString("model", info.getPropertyString("model"));
                        String base = "http://" + info.getInet4Addresses()[0].getHostAddress() + ":" + info.getPort();
                        // The service name fills both of the route's name arguments, and the
                        // control filter is the one DlnaRouteProviderService builds.
                        router.publishRoute(new MediaRouteManager.Route(new MediaRouteManager.Provider(component), event.getName(), event.getName(),
                                Collections.singletonList(DlnaRouteProviderService.controlFilter()), extras, new Controller(base)));
                    }
                });
            } catch (IOException e) {
                Log.w(TAG, "mDNS not available", e);
                synchronized (AirPlayRouteProviderService.class) {
                    registering = false;
                }
            }
        }, "AirPlayRouteProvider").start();
    }

    private static final class Controller implements MediaRouteManager.RouteController {
        private final String base;
        /**
         * Records only what this controller last requested, because the /scrub reply that
         * getStatus reads carries no paused state.
         */
        private boolean paused;

        Controller(String base) {
            this.base = base;
        }

        /**
         * Any status other than 200 becomes an IOException naming the path and code. On 200 the
         * whole body is read as UTF-8 and returned; getStatus parses it and the other calls ignore
         * it.
         */
        private String request(String method, String path, String body) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("User-Agent", "MediaControl/1.0");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/parameters");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code != 200) {
                connection.disconnect();
                throw new IOException(path + " refused: " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Stops when read returns -1 at end of stream; with a 1024-byte buffer, read does
                // not return 0.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        }

        public void play(Uri uri, String mimeType, long positionMs) throws IOException {
            // The receiver fetches the URL itself and always starts at 0, so a later start
            // position is reached by a separate seek after the play request succeeds.
            request("POST", "/play", "Content-Location: " + uri + "\nStart-Position: 0\n");
            paused = false;
            if (positionMs > 0) seek(positionMs);
        }

        public void seek(long positionMs) throws IOException {
            // Seconds with three decimals, formatted in the US locale so the decimal mark is a
            // dot: 90500 ms becomes position=90.500.
            request("POST", String.format(Locale.US, "/scrub?position=%.3f", positionMs / 1000.0), null);
        }

        public void pause() throws IOException {
            // A rate of 0 pauses and 1 resumes. paused changes only after the request succeeds, so
            // a refused request leaves it unchanged.
            request("POST", "/rate?value=0.000000", null);
            paused = true;
        }

        public void resume() throws IOException {
            request("POST", "/rate?value=1.000000", null);
            paused = false;
        }

        public void stop() throws IOException {
            request("POST", "/stop", null);
        }

        /** Left for another route: the receiver stops. */
        public void onUnselect(int reason) throws IOException {
            stop();
        }

        /** The receiver keeps its own volume. */
        public void setVolume(int volume) throws IOException {
            throw new IOException("AirPlay receivers take no volume requests");
        }

        /** From /scrub's "duration: d\nposition: p" (seconds); a position at the end is finished (4). */
        public long[] getStatus() throws IOException {
            String scrub = request("GET", "/scrub", null);
            Matcher duration = Pattern.compile("duration:\\s*([\\d.]+)").matcher(scrub);
            Matcher position = Pattern.compile("position:\\s*([\\d.]+)").matcher(scrub);
            // A missing field counts as 0, so a reply with no duration is never reported as
            // finished.
            double d = duration.find() ? Double.parseDouble(duration.group(1)) : 0;
            double p = position.find() ? Double.parseDouble(position.group(1)) : 0;
            // For example, duration 200.0 and position 200.0 give {4, 200000}, and position 75.25
            // after pause() gives {2, 75250}; otherwise the state is 1.
            int state = d > 0 && p >= d ? 4 : paused ? 2 : 1;
            return new long[] { state, Math.round(p * 1000) };
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Discovery runs through the static register method rather than through binding, so no
        // binder is returned.
        return null;
    }
}
