/*
 * Represents one discovered mDNS service whose instance name packs four colon-separated fields:
 * sid, uuid, hash and an integer sequence. compileAvahiServiceName builds such a name from its
 * parts, and getInstance parses one back. Both reject empty parts or a sequence that
 * AndroidMdnsUtil.hasValidSequence refuses. Parsed records keep the raw name so a store can key
 * them by it. Most field accessors lock on the instance, so one record can be read and updated
 * from several threads.
 */
package com.amazon.whisperlink.core.android.explorers;

import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

/**
 * A mapping for service name and device details.
 */
public class AndroidMdnsRecord {
    /**
     * Separates the four fields; because getInstance splits on it, a field that itself contains a
     * colon makes the name unparseable.
     */
    public static final String DELIMITER = ":";
    private static final String TAG = "AndroidMdnsRecord";

    /**
     * Positions of the fields after splitting: "s:u:h:3" gives sid s at 0, uuid u at 1, hash h at
     * 2 and sequence 3 at 3. FIELDS_COUNT is the exact token count getInstance accepts.
     */
    private static final int HASH_INDEX = 2;
    private static final int UUID_INDEX = 1;
    private static final int FIELDS_COUNT = 4;
    private static final int SID_INDEX = 0;
    private static final int SEQUENCE_INDEX = 3;

    private String avahiServiceName;
    private String sid;
    private String uuid;
    private String hash;
    private boolean completed;
    private int sequence;
    /**
     * New records start as COMPLETED, including those built by getInstance; callers move them to
     * NEED_RESOLVE or NEED_CONNECT through setResolveState.
     */
    private ResolveState resolveState = ResolveState.COMPLETED;

    /**
     * Creates a record holding only the sid, with uuid, hash and name null and sequence -1; the
     * other fields are left for the setters to fill.
     */
    public AndroidMdnsRecord(String sid) {
        this(sid, null, null, -1, null);
    }

    private AndroidMdnsRecord(String sid, String uuid, String hash, int sequence, String avahiServiceName) {
        this.sid = sid;
        this.uuid = uuid;
        this.hash = hash;
        this.sequence = sequence;
        this.avahiServiceName = avahiServiceName;
    }

    /**
     * Builds the avahi service name in the form {sid}:{uuid}:{hash}:{sequence}.
     *
     * @return the service name, or null if any part is invalid
     */
    public static String compileAvahiServiceName(String sid, String uuid, String hash, int sequence) {
        // All four checks must pass; any empty part or rejected sequence yields null rather than a
        // partial name.
        if (StringUtil.isEmpty(sid) || StringUtil.isEmpty(hash) || StringUtil.isEmpty(uuid)
                || (!AndroidMdnsUtil.hasValidSequence(sequence))) {
            Log.debug(TAG, "Fail to compile avahi service name using:"
                    + sid + "," + uuid + "," + hash + "," + sequence);
            return null;
        }
        // Example: sid s, uuid u, hash h and sequence 3 produce "s:u:h:3", the same shape
        // getInstance splits back into its fields.
        StringBuffer result = new StringBuffer();
        result.append(sid);
        result.append(DELIMITER);
        result.append(uuid);
        result.append(DELIMITER);
        result.append(hash);
        result.append(DELIMITER);
        result.append(sequence);
        return result.toString();
    }

    /**
     * Parse the Avahi service name to compute the device details of the following format:
     * {sid}:{uuid}:{hash value}:{sequence} e.g com.amazon.ssap:c32a9f373300ef1c:
     * 0056f0b49d0115829ddb46e8dc9f79500c27756a1d946a0a1fa3353f9c17bc33
     *
     * @param avahiServiceName Avahi service name to parse
     * @return {@link AndroidMdnsRecord} instance if the service name is valid, null otherwise
     */
    public static AndroidMdnsRecord getInstance(String avahiServiceName) {
        // An empty or null name is a caller error and throws, while a non-empty but malformed name
        // only returns null.
        if (StringUtil.isEmpty(avahiServiceName)) {
            throw new IllegalArgumentException("Invalid avahi service name=" + avahiServiceName);
        }

        int sequence = -1;
        // String.split drops trailing empty tokens, so "s:u:h:" yields three tokens and fails the
        // count check, as does any name with an extra colon.
        String[] tokens = avahiServiceName.split(DELIMITER);
        boolean valid = true;
        if (tokens == null || tokens.length != FIELDS_COUNT) {
            valid = false;
        }
        if (valid) {
            String sequenceStr = tokens[SEQUENCE_INDEX];
            try {
                // On a parse error sequence stays -1, and the record is accepted only if
                // hasValidSequence accepts that value.
                sequence = Integer.parseInt(sequenceStr);
            } catch (NumberFormatException nfe) {
                Log.error(TAG, "Fail to parse version str=" + sequenceStr);
            }
        }
        if (valid) {
            String sid = tokens[SID_INDEX];
            String uuid = tokens[UUID_INDEX];
            String hash = tokens[HASH_INDEX];
            // An empty field between delimiters, such as the uuid in "s::h:3", produces an empty
            // token and rejects the name.
            if (StringUtil.isEmpty(sid) || StringUtil.isEmpty(uuid) || StringUtil.isEmpty(hash)
                    || (!AndroidMdnsUtil.hasValidSequence(sequence))) {
                valid = false;
            }
        }

        if (valid) {
            // The record stores the exact input string as its service name, so a store lookup by
            // that name finds it.
            return new AndroidMdnsRecord(tokens[SID_INDEX], tokens[UUID_INDEX], tokens[HASH_INDEX],
                    sequence, avahiServiceName);
        } else {
            return null;
        }
    }

    public String getAvahiServiceName() {
        synchronized (this) {
            return avahiServiceName;
        }
    }

    public String getHash() {
        synchronized (this) {
            return hash;
        }
    }

    public ResolveState getResolveState() {
        return resolveState;
    }

    public int getSequence() {
        synchronized (this) {
            return sequence;
        }
    }

    public String getSid() {
        synchronized (this) {
            return sid;
        }
    }

    public String getUuid() {
        synchronized (this) {
            return uuid;
        }
    }

    /**
     * True only when the sequence is exactly 0; a record built from just a sid holds -1 and so
     * reports false.
     */
    public boolean hasDefaultSequence() {
        synchronized (this) {
            return sequence == 0;
        }
    }

    public boolean isCompleted() {
        synchronized (this) {
            return completed;
        }
    }

    public void setAvahiServiceName(String avahiServiceName) {
        synchronized (this) {
            this.avahiServiceName = avahiServiceName;
        }
    }

    public void setCompleted(boolean completed) {
        synchronized (this) {
            this.completed = completed;
        }
    }

    public void setHash(String hash) {
        synchronized (this) {
            this.hash = hash;
        }
    }

    public void setResolveState(ResolveState resolveState) {
        this.resolveState = resolveState;
    }

    public void setSequence(int sequence) {
        synchronized (this) {
            this.sequence = sequence;
        }
    }

    public void setSid(String sid) {
        synchronized (this) {
            this.sid = sid;
        }
    }

    public void setUuid(String uuid) {
        synchronized (this) {
            this.uuid = uuid;
        }
    }

    @Override
    public String toString() {
        synchronized (this) {
            StringBuilder result = new StringBuilder();
            result.append("avahi service name=").append(avahiServiceName);
            result.append(" sid=").append(sid);
            result.append(" uuid=").append(uuid);
            result.append(" hash=").append(hash);
            result.append(" sequence=").append(sequence);
            result.append(" completed=").append(completed);
            return result.toString();
        }
    }

    /**
     * Tells the caller what remains to do for this record: nothing, a resolve of the service, or a
     * connection.
     */
    public enum ResolveState {
        COMPLETED,
        NEED_RESOLVE,
        NEED_CONNECT,
    }
}
