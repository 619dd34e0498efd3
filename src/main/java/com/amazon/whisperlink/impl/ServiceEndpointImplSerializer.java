/*
 * Converts ServiceEndpointImpl values to and from a flat JSON object using one JsonCodec per
 * field. The codecs sit in a map keyed by their JSON name. serialize asks every codec to write its
 * field, and deserialize reads each name, looks up its codec, and lets that codec feed the value
 * into a fresh Builder. Only uuid, sid, accessLevel, security, flags, version and appdata are
 * carried, so serviceName and other extended info do not survive a round trip. Any failure is
 * rethrown unchecked through sneakyThrow.
 */
package com.amazon.whisperlink.impl;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.amazon.whisperlink.impl.ServiceEndpointImpl.Builder;
import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperplay.ServiceEndpoint;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServiceEndpointImplSerializer implements EndpointSerializer {
    /**
     * serialize walks values() in HashMap order, so field order in the output is not fixed.
     * deserialize finds codecs by name and accepts any order.
     */
    private static final Map<String, JsonCodec> ENDPOINT_CODECS = createCodecMap(new UUIDCodec(), new ServiceIdCodec(), new AccessLevelCodec(), new SecurityCodec(), new FlagsCodec(), new VersionCodec(), new AppDataCodec());

    static class AccessLevelCodec implements JsonCodec {
        private AccessLevelCodec() {
        }

        public void encode(ServiceEndpointImpl serviceEndpoint, JsonWriter out) throws IOException {
            // The int is widened to long because JsonWriter has no int overload.
            out.name(getName()).value((long) serviceEndpoint.getAccessLevel());
        }

        public void decode(JsonReader inputPipe, Builder builder) throws IOException {
            builder.accessLevel(inputPipe.nextInt());
        }

        public String getName() {
            return "accessLevel";
        }
    }

    /**
     * Moves the JSON name "appdata" to and from the extended-info key "appData". A missing value
     * is written as JSON null and read back through getNullableString.
     */
    static class AppDataCodec implements JsonCodec {
        private AppDataCodec() {
        }

        public void encode(ServiceEndpointImpl serviceEndpoint, JsonWriter out) throws IOException {
            out.name(getName()).value(serviceEndpoint.getExtendedInfo().getValue("appData"));
        }

        public void decode(JsonReader inputPipe, Builder builder) throws IOException {
            builder.extendedInfo("appData", ServiceEndpointImplSerializer.getNullableString(inputPipe));
        }

        public String getName() {
            return "appdata";
        }
    }

    static class FlagsCodec implements JsonCodec {
        private FlagsCodec() {
        }

        public void encode(ServiceEndpointImpl serviceEndpoint, JsonWriter out) throws IOException {
            out.name(getName()).value((long) serviceEndpoint.getFlags());
        }

        public void decode(JsonReader inputPipe, Builder builder) throws IOException {
            builder.flags(inputPipe.nextInt());
        }

        public String getName() {
            return "flags";
        }
    }

    /**
     * encode writes both the name and the value, while decode reads only the value, because
     * deserialize has already consumed the name.
     */
    interface JsonCodec {
        void decode(JsonReader jsonReader, Builder builder) throws IOException;

        void encode(ServiceEndpointImpl serviceEndpointImpl, JsonWriter jsonWriter) throws IOException;

        String getName();
    }

    static class SecurityCodec implements JsonCodec {
        private SecurityCodec() {
        }

        public void encode(ServiceEndpointImpl serviceEndpoint, JsonWriter out) throws IOException {
            out.name(getName()).value((long) serviceEndpoint.getSecurity());
        }

        public void decode(JsonReader inputPipe, Builder builder) throws IOException {
            builder.security(inputPipe.nextInt());
        }

        public String getName() {
            return "security";
        }
    }

    static class ServiceIdCodec implements JsonCodec {
        private ServiceIdCodec() {
        }

        public void encode(ServiceEndpointImpl serviceEndpoint, JsonWriter out) throws IOException {
            out.name(getName()).value(serviceEndpoint.getServiceId());
        }

        public void decode(JsonReader inputPipe, Builder builder) throws IOException {
            builder.serviceId(inputPipe.nextString());
        }

        public String getName() {
            return "sid";
        }
    }

    static class UUIDCodec implements JsonCodec {
        private UUIDCodec() {
        }

        public void encode(ServiceEndpointImpl serviceEndpoint, JsonWriter out) throws IOException {
            out.name(getName()).value(serviceEndpoint.getUuid());
        }

        public void decode(JsonReader inputPipe, Builder builder) throws IOException {
            builder.uuid(inputPipe.nextString());
        }

        public String getName() {
            return "uuid";
        }
    }

    static class VersionCodec implements JsonCodec {
        private VersionCodec() {
        }

        public void encode(ServiceEndpointImpl serviceEndpoint, JsonWriter out) throws IOException {
            out.name(getName()).value((long) serviceEndpoint.getVersion());
        }

        public void decode(JsonReader inputPipe, Builder builder) throws IOException {
            // Narrowed to short, so an input of 70000 becomes 4464.
            builder.version((short) inputPipe.nextInt());
        }

        public String getName() {
            return "version";
        }
    }

    /**
     * Codecs are keyed by getName(); if two shared a name, the later one would replace the
     * earlier.
     */
    private static Map<String, JsonCodec> createCodecMap(JsonCodec... codecs) {
        Map<String, JsonCodec> map = new HashMap();
        for (JsonCodec codec : codecs) {
            map.put(codec.getName(), codec);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * A JSON null token must be consumed with nextNull, because nextString accepts only strings
     * and numbers.
     */
    private static String getNullableString(JsonReader in) throws IOException {
        if (!in.peek().equals(JsonToken.NULL)) {
            return in.nextString();
        }
        in.nextNull();
        return null;
    }

    /**
     * Each call writes a new JSON object with one member per codec.
     */
    public String serialize(ServiceEndpoint endpoint) {
        try {
            StringWriter writer = new StringWriter();
            JsonWriter out = new JsonWriter(writer);
            if (endpoint instanceof ServiceEndpointImpl) {
                ServiceEndpointImpl serviceEndpointImpl = (ServiceEndpointImpl) endpoint;
                out.beginObject();
                for (JsonCodec c : ENDPOINT_CODECS.values()) {
                    c.encode(serviceEndpointImpl, out);
                }
                out.endObject();
                // Closing a StringWriter has no effect, so toString still returns the written
                // text.
                out.close();
                return writer.toString();
            }
            // The exception is thrown inside the try, caught below and passed through sneakyThrow,
            // so it reaches the caller as an IOException that the method does not declare.
            throw new IOException("No mechanism to serialize non ServiceEndpointImpl objects");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A fresh Builder is used, so fields absent from the JSON keep the Builder defaults of 0 or
     * null.
     */
    public ServiceEndpoint deserialize(String json) {
        try {
            Builder builder = new Builder();
            JsonReader in = new JsonReader(new StringReader(json));
            // The input must be a single top-level JSON object.
            in.beginObject();
            while (in.hasNext()) {
                ((JsonCodec) ENDPOINT_CODECS.get(in.nextName())).decode(in, builder);
            }
            in.close();
            return builder.build();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable passes through unchanged; at
        // call sites T is inferred as RuntimeException.
        throw (T) thrown;
    }
}
