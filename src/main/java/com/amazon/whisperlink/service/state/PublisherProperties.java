/*
 * Pairs a publisher Description with a list of PropertySubscribers and serializes both through a
 * Protocol, reusing PropertySubscribers' own read and write for each list element. As in
 * PropertySubscribers, a field is set exactly when it is non-null, and equals, hashCode, compareTo
 * and write all follow that rule. read accepts fields 1 and 2 in any order and skips anything
 * else; write emits the non-null fields and then a stop marker. The copy constructor builds a new
 * Description and a new PropertySubscribers for every list element.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.Description;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.ListDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class PublisherProperties implements ThriftBase, Serializable {

    /**
     * The ids 1 and 2 here must match the case labels in read, and the field name is written
     * exactly as spelled.
     */
    private static final FieldDesc PUBLISHER_FIELD_DESC = new FieldDesc("publisher", (byte) 12, (short) 1);
    private static final FieldDesc PROPERTY_SUBCRIBERS_FIELD_DESC = new FieldDesc("propertySubcribers", (byte) 15, (short) 2);
    /**
     * Null means unset; entries are stored and written in list order.
     */
    public List<PropertySubscribers> propertySubcribers;
    public Description publisher;

    public PublisherProperties() {
    }

    /**
     * Keeps the given references without copying; the caller's list stays shared with this
     * instance.
     */
    public PublisherProperties(Description publisher, List<PropertySubscribers> propertySubcribers) {
        this();
        this.publisher = publisher;
        this.propertySubcribers = propertySubcribers;
    }

    /**
     * Each nested PropertySubscribers copy also rebuilds its own property and callback lists;
     * unset fields stay null.
     */
    public PublisherProperties(PublisherProperties other) {
        if (other.isSetPublisher()) {
            this.publisher = new Description(other.publisher);
        }
        if (other.isSetPropertySubcribers()) {
            List<PropertySubscribers> propertySubcribersCopy = new ArrayList();
            for (PropertySubscribers other_element : other.propertySubcribers) {
                propertySubcribersCopy.add(new PropertySubscribers(other_element));
            }
            this.propertySubcribers = propertySubcribersCopy;
        }
    }

    /**
     * Creates the list on first add, which turns the field from unset to set.
     */
    public void addToPropertySubcribers(PropertySubscribers obj) {
        if (this.propertySubcribers == null) {
            this.propertySubcribers = new ArrayList();
        }
        this.propertySubcribers.add(obj);
    }

    public void clear() {
        this.publisher = null;
        this.propertySubcribers = null;
    }

    /**
     * Compares publisher presence and value first, then the list's presence and contents, stopping
     * at the first nonzero result. For example, an instance with a publisher and one without are
     * ordered by CompareUtils on true versus false before any list is examined. Objects of a
     * different class are ordered by class name.
     */
    public int compareTo(Object other) {
        if (getClass().equals(other.getClass())) {
            PublisherProperties typedOther = (PublisherProperties) other;
            int lastComparison = CompareUtils.compare(isSetPublisher(), typedOther.isSetPublisher());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetPublisher()) {
                lastComparison = this.publisher.compareTo(typedOther.publisher);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(isSetPropertySubcribers(), typedOther.isSetPropertySubcribers());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (!isSetPropertySubcribers()) {
                return 0;
            }
            lastComparison = CompareUtils.compare(this.propertySubcribers, typedOther.propertySubcribers);
            if (lastComparison != 0) {
                return lastComparison;
            }
            return 0;
        }
        return getClass().getName().compareTo(other.getClass().getName());
    }

    public PublisherProperties deepCopy() {
        return new PublisherProperties(this);
    }

    /**
     * Equal when each field is unset on both sides or set and equal on both; list equality uses
     * each element's equals, which for PropertySubscribers compares the property and both
     * subscriber lists.
     */
    public boolean equals(PublisherProperties that) {
        if (that == null) {
            return false;
        }
        boolean this_present_publisher = isSetPublisher();
        boolean that_present_publisher = that.isSetPublisher();
        if (this_present_publisher || that_present_publisher) {
            if (!this_present_publisher || !that_present_publisher) {
                return false;
            }
            if (!this.publisher.equals(that.publisher)) {
                return false;
            }
        }
        boolean this_present_propertySubcribers = isSetPropertySubcribers();
        boolean that_present_propertySubcribers = that.isSetPropertySubcribers();
        if (this_present_propertySubcribers || that_present_propertySubcribers) {
            if (!this_present_propertySubcribers || !that_present_propertySubcribers) {
                return false;
            }
            if (!this.propertySubcribers.equals(that.propertySubcribers)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object that) {
        if (that == null || !(that instanceof PublisherProperties)) {
            return false;
        }
        return equals((PublisherProperties) that);
    }

    public List<PropertySubscribers> getPropertySubcribers() {
        return this.propertySubcribers;
    }

    /**
     * Returns null, not an empty iterator, when the list is unset.
     */
    public Iterator<PropertySubscribers> getPropertySubcribersIterator() {
        if (this.propertySubcribers == null) {
            return null;
        }
        return this.propertySubcribers.iterator();
    }

    /**
     * An unset list and an empty one both report 0.
     */
    public int getPropertySubcribersSize() {
        if (this.propertySubcribers == null) {
            return 0;
        }
        return this.propertySubcribers.size();
    }

    public Description getPublisher() {
        return this.publisher;
    }

    /**
     * Hashes a presence flag before each set value, matching equals so that equal instances share
     * a hash.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_publisher = isSetPublisher();
        builder.append(present_publisher);
        if (present_publisher) {
            builder.append(this.publisher);
        }
        boolean present_propertySubcribers = isSetPropertySubcribers();
        builder.append(present_propertySubcribers);
        if (present_propertySubcribers) {
            builder.append(this.propertySubcribers);
        }
        return builder.toHashCode();
    }

    public boolean isSetPropertySubcribers() {
        if (this.propertySubcribers != null) {
            return true;
        }
        return false;
    }

    public boolean isSetPublisher() {
        if (this.publisher != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads until a field of type 0 ends the struct, then runs validate; a mismatched type or an
     * unknown id is skipped. Each list element is parsed by a fresh PropertySubscribers.read,
     * which consumes its nested fields up to its own stop marker before this loop continues.
     */
    public void read(Protocol iprot) {
        iprot.readStructBegin();
        while (true) {
            FieldDesc field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            ListDesc _list;
            switch (field.id) {
                case (short) 1:
                    if (field.type != (byte) 12) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.publisher = new Description();
                    this.publisher.read(iprot);
                    break;
                case (short) 2:
                    if (field.type != (byte) 15) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    _list = iprot.readListBegin();
                    this.propertySubcribers = new ArrayList(_list.size);
                    for (int i = 0; i < _list.size; i++) {
                        PropertySubscribers subscribers = new PropertySubscribers();
                        subscribers.read(iprot);
                        this.propertySubcribers.add(subscribers);
                    }
                    iprot.readListEnd();
                    break;
                default:
                    ProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every field, skipped ones included, to keep the protocol in step.
            iprot.readFieldEnd();
        }
    }

    public void setPropertySubcribers(List<PropertySubscribers> propertySubcribers) {
        this.propertySubcribers = propertySubcribers;
    }

    /**
     * Passing true has no effect; only false changes state, by clearing the list.
     */
    public void setPropertySubcribersIsSet(boolean value) {
        if (!value) {
            this.propertySubcribers = null;
        }
    }

    public void setPublisher(Description publisher) {
        this.publisher = publisher;
    }

    public void setPublisherIsSet(boolean value) {
        if (!value) {
            this.publisher = null;
        }
    }

    /**
     * Both fields always appear, printed as null when unset; the list prints through each
     * element's toString.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("PublisherProperties(");
        stringBuffer.append("publisher:");
        if (this.publisher == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.publisher);
        }
        stringBuffer.append(", ");
        stringBuffer.append("propertySubcribers:");
        if (this.propertySubcribers == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.propertySubcribers);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public void unsetPropertySubcribers() {
        this.propertySubcribers = null;
    }

    public void unsetPublisher() {
        this.publisher = null;
    }

    /**
     * Checks nothing, so any mix of set and unset fields can be read or written.
     */
    public void validate() {
    }

    /**
     * Writes the publisher, then the list as a header with an element type code and count followed
     * by each PropertySubscribers' full encoding, then the stop marker.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("PublisherProperties"));
        if (this.publisher != null) {
            oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
            this.publisher.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.propertySubcribers != null) {
            oprot.writeFieldBegin(PROPERTY_SUBCRIBERS_FIELD_DESC);
            oprot.writeListBegin(new ListDesc((byte) 12, this.propertySubcribers.size()));
            for (PropertySubscribers subscribers : this.propertySubcribers) {
                subscribers.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
