/*
 * Holds a media player's status as four optional fields and serializes it field by field through
 * the Protocol interface. The two enum fields count as present when non-null. The primitive mute
 * and volume need the two-slot __isset_vector (slot 0 for mute, slot 1 for volume) because false
 * and 0.0 are legitimate values. Setters, unsetters, read and clear keep that flag vector in step
 * with the values, and equals, compareTo, toString and write all consult it. A value assigned
 * straight to the public mute or volume field without setting its flag is therefore ignored by all
 * four.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class SimplePlayerStatus implements ThriftBase, Serializable {
    /**
     * Each descriptor pairs a field name with a wire type code and a field id; write emits them,
     * and read matches incoming ids 1 to 4 against the same ids and types.
     */
    private static final FieldDesc CONDITION_FIELD_DESC;
    private static final FieldDesc MUTE_FIELD_DESC;
    private static final FieldDesc STATE_FIELD_DESC;
    private static final FieldDesc VOLUME_FIELD_DESC;
    /**
     * Index constants for __isset_vector; the methods below index the array with the literals 0
     * and 1, which match these values.
     */
    private static final int __MUTE_ISSET_ID = 0;
    private static final int __VOLUME_ISSET_ID = 1;
    /**
     * Presence flags for the primitive fields, all false on construction, so a new instance has no
     * mute or volume even though those fields hold false and 0.0.
     */
    private boolean[] __isset_vector = new boolean[2];
    public SimplePlayerCondition condition;
    public boolean mute;
    public SimplePlayerState state;
    public double volume;

    static {
        // The type codes here match what read accepts: 8 for values read with readI32, 2 for
        // readBool and 4 for readDouble.
        STATE_FIELD_DESC = new FieldDesc("state", (byte) 8, (short) 1);
        CONDITION_FIELD_DESC = new FieldDesc("condition", (byte) 8, (short) 2);
        MUTE_FIELD_DESC = new FieldDesc("mute", (byte) 2, (short) 3);
        VOLUME_FIELD_DESC = new FieldDesc("volume", (byte) 4, (short) 4);
    }

    public SimplePlayerStatus() {
    }

    /**
     * Sets only the two enum fields; mute and volume stay unset, so write omits them.
     */
    public SimplePlayerStatus(SimplePlayerState simplePlayerState, SimplePlayerCondition simplePlayerCondition) {
        this();
        this.state = simplePlayerState;
        this.condition = simplePlayerCondition;
    }

    /**
     * Copies the flag vector first so the copy reports the same mute and volume presence; state
     * and condition references are shared rather than duplicated.
     */
    public SimplePlayerStatus(SimplePlayerStatus simplePlayerStatus) {
        System.arraycopy(simplePlayerStatus.__isset_vector, 0, this.__isset_vector, 0, simplePlayerStatus.__isset_vector.length);
        if (simplePlayerStatus.state != null) {
            this.state = simplePlayerStatus.state;
        }
        if (simplePlayerStatus.condition != null) {
            this.condition = simplePlayerStatus.condition;
        }
        this.mute = simplePlayerStatus.mute;
        this.volume = simplePlayerStatus.volume;
    }

    /**
     * Returns the object to the state of the no-argument constructor: both enums null, both flags
     * false and the primitives reset to their defaults.
     */
    public void clear() {
        this.state = null;
        this.condition = null;
        setMuteIsSet(false);
        this.mute = false;
        setVolumeIsSet(false);
        this.volume = 0.0d;
    }

    /**
     * Orders field by field in declaration order: state, condition, mute, volume. For each field,
     * presence is compared before value, and the first difference decides. For example, if both
     * have equal state and condition but only this one has mute set, the mute flag comparison
     * returns nonzero before volume is looked at. Values of unset primitives are never compared.
     */
    public int compareTo(Object obj) {
        if (getClass().equals(obj.getClass())) {
            SimplePlayerStatus simplePlayerStatus = (SimplePlayerStatus) obj;
            int result;
            boolean thisPresent = this.state != null;
            boolean thatPresent = simplePlayerStatus.state != null;
            // Skipped when both are null, so two absent fields count as equal.
            if (thisPresent || thatPresent) {
                result = CompareUtils.compare(thisPresent, thatPresent);
                if (result != 0) {
                    return result;
                }
                // Reaching here with this.state non-null means the other state is non-null too,
                // since differing presence already returned.
                if (this.state != null) {
                    result = CompareUtils.compare(this.state, simplePlayerStatus.state);
                    if (result != 0) {
                        return result;
                    }
                }
            }
            thisPresent = this.condition != null;
            thatPresent = simplePlayerStatus.condition != null;
            if (thisPresent || thatPresent) {
                result = CompareUtils.compare(thisPresent, thatPresent);
                if (result != 0) {
                    return result;
                }
                if (this.condition != null) {
                    result = CompareUtils.compare(this.condition, simplePlayerStatus.condition);
                    if (result != 0) {
                        return result;
                    }
                }
            }
            result = CompareUtils.compare(this.__isset_vector[0], simplePlayerStatus.__isset_vector[0]);
            if (result != 0) {
                return result;
            }
            if (this.__isset_vector[0]) {
                result = CompareUtils.compare(this.mute, simplePlayerStatus.mute);
                if (result != 0) {
                    return result;
                }
            }
            result = CompareUtils.compare(this.__isset_vector[1], simplePlayerStatus.__isset_vector[1]);
            if (result != 0) {
                return result;
            }
            if (this.__isset_vector[1]) {
                result = CompareUtils.compare(this.volume, simplePlayerStatus.volume);
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }
        // Objects of different classes are ordered by their fully qualified class names.
        return getClass().getName().compareTo(obj.getClass().getName());
    }

    public SimplePlayerStatus deepCopy() {
        return new SimplePlayerStatus(this);
    }

    /**
     * Two statuses are equal when every field has the same presence and, where present, the same
     * value. The primitive value of an unset mute or volume is ignored, so an unset volume holding
     * 0.5 equals an unset volume holding 0.0.
     */
    public boolean equals(SimplePlayerStatus simplePlayerStatus) {
        if (simplePlayerStatus == null) {
            return false;
        }
        boolean thisPresent = this.state != null;
        boolean thatPresent = simplePlayerStatus.state != null;
        if (thisPresent || thatPresent) {
            if (!(thisPresent && thatPresent)) {
                return false;
            }
            if (!this.state.equals(simplePlayerStatus.state)) {
                return false;
            }
        }
        thisPresent = this.condition != null;
        thatPresent = simplePlayerStatus.condition != null;
        if (thisPresent || thatPresent) {
            if (!(thisPresent && thatPresent)) {
                return false;
            }
            if (!this.condition.equals(simplePlayerStatus.condition)) {
                return false;
            }
        }
        thisPresent = this.__isset_vector[0];
        thatPresent = simplePlayerStatus.__isset_vector[0];
        if (thisPresent || thatPresent) {
            if (!(thisPresent && thatPresent)) {
                return false;
            }
            if (this.mute != simplePlayerStatus.mute) {
                return false;
            }
        }
        thisPresent = this.__isset_vector[1];
        thatPresent = simplePlayerStatus.__isset_vector[1];
        if (thisPresent || thatPresent) {
            if (!(thisPresent && thatPresent)) {
                return false;
            }
            // Compared with !=, so two NaN volumes make the objects unequal, while 0.0 and -0.0
            // count as equal.
            if (this.volume != simplePlayerStatus.volume) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SimplePlayerStatus)) {
            return false;
        }
        return equals((SimplePlayerStatus) obj);
    }

    public SimplePlayerCondition getCondition() {
        return this.condition;
    }

    public SimplePlayerState getState() {
        return this.state;
    }

    public double getVolume() {
        return this.volume;
    }

    /**
     * A constant hash keeps hashCode consistent with equals, since equal instances always hash
     * alike.
     */
    public int hashCode() {
        return 0;
    }

    public boolean isMute() {
        return this.mute;
    }

    public boolean isSetCondition() {
        return this.condition != null;
    }

    public boolean isSetMute() {
        return this.__isset_vector[0];
    }

    public boolean isSetState() {
        return this.state != null;
    }

    public boolean isSetVolume() {
        return this.__isset_vector[1];
    }

    /**
     * Reads fields until the stop marker, which arrives as a field of type 0, then runs validate.
     * A field with an unknown id, or a known id whose wire type differs from the one declared
     * above, is skipped rather than rejected. Only fields that arrive are assigned, so values
     * already set on this instance survive when the stream lacks them.
     */
    public void read(Protocol protocol) {
        protocol.readStructBegin();
        while (true) {
            FieldDesc readFieldBegin = protocol.readFieldBegin();
            if (readFieldBegin.type == (byte) 0) {
                protocol.readStructEnd();
                validate();
                return;
            }
            switch (readFieldBegin.id) {
                case 1:
                    if (readFieldBegin.type != (byte) 8) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    // The integer that write produces with getValue is mapped back to an enum
                    // through findByValue.
                    this.state = SimplePlayerState.findByValue(protocol.readI32());
                    break;
                case 2:
                    if (readFieldBegin.type != (byte) 8) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    this.condition = SimplePlayerCondition.findByValue(protocol.readI32());
                    break;
                case 3:
                    if (readFieldBegin.type != (byte) 2) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    this.mute = protocol.readBool();
                    // Setting the flag alongside the value is what lets write, equals and toString
                    // see a mute that came off the wire.
                    this.__isset_vector[0] = true;
                    break;
                case 4:
                    if (readFieldBegin.type != (byte) 4) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    this.volume = protocol.readDouble();
                    this.__isset_vector[1] = true;
                    break;
                default:
                    ProtocolUtil.skip(protocol, readFieldBegin.type);
                    break;
            }
            protocol.readFieldEnd();
        }
    }

    public void setCondition(SimplePlayerCondition simplePlayerCondition) {
        this.condition = simplePlayerCondition;
    }

    /**
     * Presence of condition is its non-null value, so only false has an effect, clearing the
     * field; true leaves it unchanged.
     */
    public void setConditionIsSet(boolean value) {
        if (!value) {
            this.condition = null;
        }
    }

    /**
     * Also marks mute present, unlike a direct assignment to the public field.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        this.__isset_vector[0] = true;
    }

    /**
     * Changes only the flag; mute keeps its value, which comes back into use if the flag is set
     * again.
     */
    public void setMuteIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setState(SimplePlayerState simplePlayerState) {
        this.state = simplePlayerState;
    }

    public void setStateIsSet(boolean value) {
        if (!value) {
            this.state = null;
        }
    }

    public void setVolume(double volume) {
        this.volume = volume;
        this.__isset_vector[1] = true;
    }

    public void setVolumeIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Always prints state and condition, using null when absent, while mute and volume appear only
     * when flagged, e.g. SimplePlayerStatus(state:null, condition:null, volume:0.5).
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("SimplePlayerStatus(");
        stringBuffer.append("state:");
        if (this.state == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.state);
        }
        stringBuffer.append(", ");
        stringBuffer.append("condition:");
        if (this.condition == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.condition);
        }
        if (this.__isset_vector[0]) {
            stringBuffer.append(", ");
            stringBuffer.append("mute:");
            stringBuffer.append(this.mute);
        }
        if (this.__isset_vector[1]) {
            stringBuffer.append(", ");
            stringBuffer.append("volume:");
            stringBuffer.append(this.volume);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public void unsetCondition() {
        this.condition = null;
    }

    public void unsetMute() {
        this.__isset_vector[0] = false;
    }

    public void unsetState() {
        this.state = null;
    }

    public void unsetVolume() {
        this.__isset_vector[1] = false;
    }

    /**
     * Performs no checks, so read and write accept any combination of present fields.
     */
    public void validate() {
    }

    /**
     * Writes only present fields, in id order 1 to 4, then the stop marker that ends read's loop;
     * absent fields are left out of the stream.
     */
    public void write(Protocol protocol) {
        validate();
        protocol.writeStructBegin(new StructDesc("SimplePlayerStatus"));
        if (this.state != null) {
            protocol.writeFieldBegin(STATE_FIELD_DESC);
            protocol.writeI32(this.state.getValue());
            protocol.writeFieldEnd();
        }
        if (this.condition != null) {
            protocol.writeFieldBegin(CONDITION_FIELD_DESC);
            protocol.writeI32(this.condition.getValue());
            protocol.writeFieldEnd();
        }
        if (this.__isset_vector[0]) {
            protocol.writeFieldBegin(MUTE_FIELD_DESC);
            protocol.writeBool(this.mute);
            protocol.writeFieldEnd();
        }
        if (this.__isset_vector[1]) {
            protocol.writeFieldBegin(VOLUME_FIELD_DESC);
            protocol.writeDouble(this.volume);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
