/*
 * Translates between explorer ids and transport ids, and reads or writes fixed-width big-endian
 * integers and length-prefixed strings on a Transport. The string methods call toInt and toByteArr
 * to handle the 4-byte length prefix, and large payloads are read in chunks through readBytes.
 * Callers that pass their own scratch arrays must size them as each method expects, because toInt
 * reads the whole array.
 */
package com.amazon.whisperlink.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Transport;

public class TransportUtil {
    private static final String TAG = "TransportUtil";
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * The mapping is mdns to inet, tcomm to cloud, and bt and dial to themselves. Any other id, or
     * an empty one, gives null.
     */
    public static String getTransportIdByExplorerId(String explorerId) {
        if (!StringUtil.isEmpty(explorerId)) {
            if ("mdns".equals(explorerId)) {
                return "inet";
            }
            if ("tcomm".equals(explorerId)) {
                return "cloud";
            }
            if ("bt".equals(explorerId)) {
                return "bt";
            }
            if ("dial".equals(explorerId)) {
                return "dial";
            }
        }
        return null;
    }

    /**
     * The result has the same size and order as the input. An unknown transport id becomes a null
     * entry instead of being dropped.
     */
    public static List<String> getExplorerIdsByTransportIds(List<String> transportIds) {
        if (transportIds == null || transportIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> explorerIds = new ArrayList(transportIds.size());
        for (String transportId : transportIds) {
            explorerIds.add(getExplorerIdByTransportId(transportId));
        }
        return explorerIds;
    }

    /**
     * This is the inverse of getTransportIdByExplorerId, and it also returns null for unknown or
     * empty ids.
     */
    public static String getExplorerIdByTransportId(String transportId) {
        if (!StringUtil.isEmpty(transportId)) {
            if ("inet".equals(transportId)) {
                return "mdns";
            }
            if ("cloud".equals(transportId)) {
                return "tcomm";
            }
            if ("bt".equals(transportId)) {
                return "bt";
            }
            if ("dial".equals(transportId)) {
                return "dial";
            }
        }
        return null;
    }

    public static int readInt(Transport transport) {
        return toInt(transport, new byte[4]);
    }

    public static void writeInt(int value, Transport transport) {
        transport.write(toByteArr(new byte[4], value));
    }

    public static String readString(Transport transport) {
        return readString(transport, null);
    }

    /**
     * Reads a 4-byte big-endian length followed by that many bytes. A length of 0 gives null, so
     * both null and "" written by writeString read back as null. A supplied buffer is read to its
     * full length, so it should hold exactly 4 bytes.
     */
    public static String readString(Transport transport, byte[] buffer) {
        if (buffer == null) {
            buffer = new byte[4];
        }
        int length = toInt(transport, buffer);
        if (length == 0) {
            return null;
        }
        if (length < 0) {
            throw new IllegalArgumentException("Invalid string length: " + length);
        }
        byte[] s = readBytes(transport, length);
        return WhisperLinkUtil.newUTF8String(s);
    }

    /**
     * Payloads of up to 8192 bytes are read in one call. Longer ones are read in 8192-byte chunks
     * into a stream that grows as data arrives, so a large declared length does not allocate its
     * full array up front. For example, 20000 bytes are read as 8192, 8192 and 3616.
     */
    private static byte[] readBytes(Transport transport, int length) {
        if (length <= READ_CHUNK_SIZE) {
            byte[] bytes = new byte[length];
            transport.readAll(bytes, 0, length);
            return bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
        byte[] chunk = new byte[READ_CHUNK_SIZE];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            transport.readAll(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public static void writeString(String s, Transport transport) {
        writeString(s, transport, null);
    }

    /**
     * Writes the byte count as 4 big-endian bytes and then the bytes themselves. For "hi" this is
     * 00 00 00 02 followed by two bytes, and a null string writes only a zero length.
     */
    public static void writeString(String s, Transport transport, byte[] buffer) {
        if (buffer == null) {
            buffer = new byte[4];
        }
        byte[] bytes = s == null ? null : WhisperLinkUtil.getBytes(s);
        transport.write(toByteArr(buffer, bytes == null ? 0 : bytes.length));
        if (bytes != null) {
            transport.write(bytes);
        }
    }

    public static byte readByte(Transport transport, byte[] buffer) {
        return toByte(transport, buffer);
    }

    public static void writeByte(byte value, Transport transport, byte[] buffer) {
        buffer[0] = value;
        transport.write(buffer, 0, 1);
    }

    public static final byte toByte(Transport transport, byte[] scratch) {
        transport.read(scratch, 0, 1);
        return scratch[0];
    }

    /**
     * Reads scratch.length bytes but decodes only the first four, so a longer scratch array
     * consumes extra stream bytes.
     */
    public static final int toInt(Transport transport, byte[] scratch) {
        transport.readAll(scratch, 0, scratch.length);
        return toInt(scratch);
    }

    /**
     * Big-endian decoding. Only b[0] keeps its sign, so 80 00 00 01 decodes to Integer.MIN_VALUE +
     * 1.
     */
    public static final int toInt(byte[] b) {
        return (((b[0] << 24) + ((b[1] & 255) << 16)) + ((b[2] & 255) << 8)) + ((b[3] & 255) << 0);
    }

    public static final byte[] toByteArr(byte[] dest, byte v) {
        dest[0] = v;
        return dest;
    }

    /**
     * Writes the four big-endian bytes of num into the first four slots of buffer and returns the
     * same array.
     */
    public static final byte[] toByteArr(byte[] buffer, int num) {
        buffer[0] = (byte) (num >>> 24);
        buffer[1] = (byte) (num >>> 16);
        buffer[2] = (byte) (num >>> 8);
        buffer[3] = (byte) num;
        return buffer;
    }

    public static final long toLong(Transport transport, byte[] scratch) {
        transport.readAll(scratch, 0, 8);
        return toLong(scratch);
    }

    /**
     * This is the 8-byte big-endian counterpart of toInt(byte[]), and the scratch array used with
     * it needs at least 8 slots.
     */
    public static final long toLong(byte[] b) {
        return ((long) b[0] << 56) + ((long) (b[1] & 255) << 48) + ((long) (b[2] & 255) << 40)
                + ((long) (b[3] & 255) << 32) + ((long) (b[4] & 255) << 24) + ((b[5] & 255) << 16)
                + ((b[6] & 255) << 8) + ((b[7] & 255) << 0);
    }

    public static byte[] toByteArr(byte[] buffer, long num) {
        buffer[0] = (byte) ((int) (num >>> 56));
        buffer[1] = (byte) ((int) (num >>> 48));
        buffer[2] = (byte) ((int) (num >>> 40));
        buffer[3] = (byte) ((int) (num >>> 32));
        buffer[4] = (byte) ((int) (num >>> 24));
        buffer[5] = (byte) ((int) (num >>> 16));
        buffer[6] = (byte) ((int) (num >>> 8));
        buffer[7] = (byte) ((int) (num >>> 0));
        return buffer;
    }
}
