/*
 * Session is a serializable record describing one data-transfer session: an int id, a data key, a
 * total byte count, a DeviceCallback for the exporter and an optional MIME type. Each field
 * carries a wire id and type code, used by read and write to move the record through a Protocol,
 * with unknown or mistyped fields skipped. The two primitive fields cannot be null, so a two-slot
 * boolean array records whether they were set; the three object fields count as unset when null.
 * Copying, comparison, equality and hashing all visit the fields in the same order: id, key,
 * bytes, exporter, MIME type.
 */
package com.amazon.whisperlink.service.data;

import com.amazon.whisperlink.service.DeviceCallback;

import java.io.Serializable;

import unnamed.HashCodeBuilder;
import unnamed.ThriftBase;
import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;

public class Session implements ThriftBase, Serializable {
    /**
     * Wire descriptors pairing each field's name with its type code and field id; write emits them
     * in id order 1 to 5, not in the order declared here.
     */
    private static final FieldDesc DATA_EXPORTER_FIELD_DESC = new FieldDesc("dataExporter", (byte) 12, (short) 4);
    private static final FieldDesc DATA_KEY_FIELD_DESC = new FieldDesc("dataKey", (byte) 11, (short) 2);
    private static final FieldDesc MIME_TYPE_FIELD_DESC = new FieldDesc("mimeType", (byte) 11, (short) 5);
    private static final FieldDesc SESSION_ID_FIELD_DESC = new FieldDesc("sessionId", (byte) 8, (short) 1);
    private static final FieldDesc TOTAL_BYTES_FIELD_DESC = new FieldDesc("totalBytes", (byte) 10, (short) 3);
    /**
     * Slot indexes into __isset_vector; index 0 tracks sessionId and index 1 tracks totalBytes.
     */
    private static final int __SESSIONID_ISSET_ID = 0;
    private static final int __TOTALBYTES_ISSET_ID = 1;
    private boolean[] __isset_vector;
    public DeviceCallback dataExporter;
    public String dataKey;
    public String mimeType;
    public int sessionId;
    public long totalBytes;

    public Session() {
        this.__isset_vector = new boolean[2];
    }

    /**
     * mimeType is not a parameter, so it stays null and is left out by write and toString until
     * setMimeType is called.
     */
    public Session(int sessionId, String dataKey, long totalBytes, DeviceCallback dataExporter) {
        this();
        this.sessionId = sessionId;
        this.__isset_vector[0] = true;
        this.dataKey = dataKey;
        this.totalBytes = totalBytes;
        this.__isset_vector[1] = true;
        this.dataExporter = dataExporter;
    }

    /**
     * Builds an independent copy: flags are copied slot by slot, strings are shared since they are
     * immutable, and the exporter is rebuilt through DeviceCallback's own constructor so the two
     * Sessions do not hold the same callback object.
     */
    public Session(Session __this__session) {
        this.__isset_vector = new boolean[2];
        System.arraycopy(__this__session.__isset_vector, 0, this.__isset_vector, 0, __this__session.__isset_vector.length);
        this.sessionId = __this__session.sessionId;
        if (__this__session.dataKey != null) {
            this.dataKey = __this__session.dataKey;
        }
        this.totalBytes = __this__session.totalBytes;
        if (__this__session.dataExporter != null) {
            this.dataExporter = new DeviceCallback(__this__session.dataExporter);
        }
        if (__this__session.mimeType != null) {
            this.mimeType = __this__session.mimeType;
        }
    }

    /**
     * Drops the set flags as well as zeroing the primitives, so isSetSessionId and isSetTotalBytes
     * report false afterwards.
     */
    public void clear() {
        setSessionIdIsSet(false);
        this.sessionId = 0;
        this.dataKey = null;
        setTotalBytesIsSet(false);
        this.totalBytes = 0;
        this.dataExporter = null;
        this.mimeType = null;
    }

    /**
     * Orders field by field in id order, comparing set-ness first and the value only when this
     * side is set; the first nonzero result decides. Example: ids 3 and 5, both set, return the
     * result of comparing 3 with 5 and no later field is examined. Objects of different classes
     * are ordered by class name.
     */
    public int compareTo(Object other) {
        if (getClass().equals(other.getClass())) {
            int lastComparison2;
            Session otherTypedObj = (Session) other;
            lastComparison2 = CompareUtils.compare(this.__isset_vector[0], otherTypedObj.__isset_vector[0]);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
            if (this.__isset_vector[0] && (lastComparison2 = CompareUtils.compare(this.sessionId, otherTypedObj.sessionId)) != 0) {
                return lastComparison2;
            }
            lastComparison2 = CompareUtils.compare(this.dataKey != null, otherTypedObj.dataKey != null);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
            // Reached only when both sides agree on presence, so a non-null key here means the
            // other key is non-null too.
            if (!(this.dataKey == null || (lastComparison2 = CompareUtils.compare(this.dataKey, otherTypedObj.dataKey)) == 0)) {
                return lastComparison2;
            }
            lastComparison2 = CompareUtils.compare(this.__isset_vector[1], otherTypedObj.__isset_vector[1]);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
            if (this.__isset_vector[1] && (lastComparison2 = CompareUtils.compare(this.totalBytes, otherTypedObj.totalBytes)) != 0) {
                return lastComparison2;
            }
            lastComparison2 = CompareUtils.compare(this.dataExporter != null, otherTypedObj.dataExporter != null);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
            // Delegates to DeviceCallback's own ordering once both exporters are known to be
            // present.
            if (!(this.dataExporter == null || (lastComparison2 = this.dataExporter.compareTo(otherTypedObj.dataExporter)) == 0)) {
                return lastComparison2;
            }
            lastComparison2 = CompareUtils.compare(this.mimeType != null, otherTypedObj.mimeType != null);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
            if (this.mimeType != null && (lastComparison2 = CompareUtils.compare(this.mimeType, otherTypedObj.mimeType)) != 0) {
                return lastComparison2;
            }
            return 0;
        }
        return getClass().getName().compareTo(other.getClass().getName());
    }

    public Session deepCopy() {
        return new Session(this);
    }

    /**
     * Primitives are compared by value alone, without their set flags, while each object field
     * must be null on both sides or equal on both sides.
     */
    public boolean equals(Session that) {
        if (that == null || this.sessionId != that.sessionId) {
            return false;
        }
        boolean this_present_dataKey = this.dataKey != null;
        boolean that_present_dataKey = that.dataKey != null;
        if ((this_present_dataKey || that_present_dataKey) && (!this_present_dataKey || !that_present_dataKey || !this.dataKey.equals(that.dataKey))) {
            return false;
        }
        if (this.totalBytes != that.totalBytes) {
            return false;
        }
        boolean this_present_dataExporter = this.dataExporter != null;
        boolean that_present_dataExporter = that.dataExporter != null;
        if ((this_present_dataExporter || that_present_dataExporter) && (!this_present_dataExporter || !that_present_dataExporter || !this.dataExporter.equals(that.dataExporter))) {
            return false;
        }
        boolean this_present_mimeType = this.mimeType != null;
        boolean that_present_mimeType = that.mimeType != null;
        if ((this_present_mimeType || that_present_mimeType) && (!this_present_mimeType || !that_present_mimeType || !this.mimeType.equals(that.mimeType))) {
            return false;
        }
        return true;
    }

    /**
     * Routes any Session to the typed overload; anything else, including null, is unequal.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof Session)) {
            return false;
        }
        return equals((Session) that);
    }

    public DeviceCallback getDataExporter() {
        return this.dataExporter;
    }

    public String getDataKey() {
        return this.dataKey;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    /**
     * Mixes fields in the same order as equals, appending true as the presence marker for both
     * primitives so the hash ignores their set flags just as equals does.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(true);
        builder.append(this.sessionId);
        boolean present_dataKey2 = this.dataKey != null;
        builder.append(present_dataKey2);
        if (present_dataKey2) {
            builder.append(this.dataKey);
        }
        builder.append(true);
        builder.append(this.totalBytes);
        boolean present_dataExporter2 = this.dataExporter != null;
        builder.append(present_dataExporter2);
        if (present_dataExporter2) {
            builder.append(this.dataExporter);
        }
        boolean present_mimeType2 = this.mimeType != null;
        builder.append(present_mimeType2);
        if (present_mimeType2) {
            builder.append(this.mimeType);
        }
        return builder.toHashCode();
    }

    public boolean isSetDataExporter() {
        return this.dataExporter != null;
    }

    public boolean isSetDataKey() {
        return this.dataKey != null;
    }

    public boolean isSetMimeType() {
        return this.mimeType != null;
    }

    /**
     * Primitive fields answer from the flag array rather than the value, because 0 is a valid id.
     */
    public boolean isSetSessionId() {
        return this.__isset_vector[0];
    }

    public boolean isSetTotalBytes() {
        return this.__isset_vector[1];
    }

    /**
     * Reads fields until the type-0 stop marker, then runs validate. Fields absent from the input
     * keep whatever value this object already held, so call clear first when reusing an instance.
     */
    public void read(Protocol iprot) {
        iprot.readStructBegin();
        while (true) {
            FieldDesc field = iprot.readFieldBegin();
            // Type 0 ends the struct; field.id is not consulted in that case.
            if (field.type == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    // A field whose wire type does not match the expected one (type 8, read as a
                    // 32-bit int) is skipped rather than read, leaving sessionId and its flag
                    // untouched.
                    if (field.type != (byte) 8) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.sessionId = iprot.readI32();
                    this.__isset_vector[0] = true;
                    break;
                case 2:
                    if (field.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.dataKey = iprot.readString();
                    break;
                case 3:
                    if (field.type != (byte) 10) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Type 10 is read as a 64-bit value, and only a successful read marks
                    // totalBytes as set.
                    this.totalBytes = iprot.readI64();
                    this.__isset_vector[1] = true;
                    break;
                case 4:
                    if (field.type != (byte) 12) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // A fresh DeviceCallback is created and filled from the stream, replacing any
                    // exporter held before.
                    this.dataExporter = new DeviceCallback();
                    this.dataExporter.read(iprot);
                    break;
                case 5:
                    if (field.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.mimeType = iprot.readString();
                    break;
                // Unknown field ids are skipped so that input carrying extra fields still parses.
                default:
                    ProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Each handled or skipped field is closed before the loop reads the next header.
            iprot.readFieldEnd();
        }
    }

    public void setDataExporter(DeviceCallback dataExporter) {
        this.dataExporter = dataExporter;
    }

    /**
     * Passing true has no effect, since presence of an object field is defined by its being
     * non-null; only false changes state.
     */
    public void setDataExporterIsSet(boolean value) {
        if (!value) {
            this.dataExporter = null;
        }
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public void setDataKeyIsSet(boolean value) {
        if (!value) {
            this.dataKey = null;
        }
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setMimeTypeIsSet(boolean value) {
        if (!value) {
            this.mimeType = null;
        }
    }

    /**
     * Setting a primitive value also marks it set, which keeps isSetSessionId in step with the
     * stored value.
     */
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
        this.__isset_vector[0] = true;
    }

    /**
     * Changes only the flag, not the value, so the old id is still returned by getSessionId.
     */
    public void setSessionIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
        this.__isset_vector[1] = true;
    }

    public void setTotalBytesIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Always prints id, key, bytes and exporter, writing null for missing objects, but leaves out
     * the MIME type part entirely when it is null.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Session(");
        sb.append("sessionId:");
        sb.append(this.sessionId);
        sb.append(", ");
        sb.append("dataKey:");
        if (this.dataKey == null) {
            sb.append("null");
        } else {
            sb.append(this.dataKey);
        }
        sb.append(", ");
        sb.append("totalBytes:");
        sb.append(this.totalBytes);
        sb.append(", ");
        sb.append("dataExporter:");
        if (this.dataExporter == null) {
            sb.append("null");
        } else {
            sb.append(this.dataExporter);
        }
        if (this.mimeType != null) {
            sb.append(", ");
            sb.append("mimeType:");
            if (this.mimeType == null) {
                sb.append("null");
            } else {
                sb.append(this.mimeType);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetDataExporter() {
        this.dataExporter = null;
    }

    public void unsetDataKey() {
        this.dataKey = null;
    }

    public void unsetMimeType() {
        this.mimeType = null;
    }

    /**
     * Clears only the flag; the stored number remains and is still written by write.
     */
    public void unsetSessionId() {
        this.__isset_vector[0] = false;
    }

    public void unsetTotalBytes() {
        this.__isset_vector[1] = false;
    }

    /**
     * Performs no checks, so read and write accept any combination of present and absent fields.
     */
    public void validate() {
    }

    /**
     * Writes fields in id order; sessionId and totalBytes are always emitted whatever their flags
     * say, while each null object field is left out.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("Session"));
        oprot.writeFieldBegin(SESSION_ID_FIELD_DESC);
        oprot.writeI32(this.sessionId);
        oprot.writeFieldEnd();
        if (this.dataKey != null) {
            oprot.writeFieldBegin(DATA_KEY_FIELD_DESC);
            oprot.writeString(this.dataKey);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(TOTAL_BYTES_FIELD_DESC);
        oprot.writeI64(this.totalBytes);
        oprot.writeFieldEnd();
        if (this.dataExporter != null) {
            oprot.writeFieldBegin(DATA_EXPORTER_FIELD_DESC);
            // The nested exporter writes its own struct inside this field's begin and end markers.
            this.dataExporter.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.mimeType != null && this.mimeType != null) {
            oprot.writeFieldBegin(MIME_TYPE_FIELD_DESC);
            oprot.writeString(this.mimeType);
            oprot.writeFieldEnd();
        }
        // The stop marker is what lets read's loop end on the receiving side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
