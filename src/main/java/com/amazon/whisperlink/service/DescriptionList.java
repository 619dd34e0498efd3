/*
 * Wraps an optional list of Description entries and moves it to and from a Protocol stream as
 * field 1. The field is encoded as a list header with an element type code and count, followed by
 * each entry. Presence is the list's non-null state, so a null list and an empty list are
 * distinct: an empty one is still written as a zero-length list and compares as present. Helpers
 * create the list on first add and report a size of zero when it is absent.
 */
package com.amazon.whisperlink.service;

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

public class DescriptionList
implements ThriftBase,
Serializable {
    /**
     * Field id 1 with type code 15 must match the check in read, which decodes the list only under
     * that type.
     */
    private static final FieldDesc SERVICES_FIELD_DESC = new FieldDesc("services", (byte)15, (short)1);
    public List<Description> services;

    public DescriptionList() {
    }

    /**
     * Builds a new ArrayList whose entries are each a new Description built from the source's, so
     * adding to or removing from the source's list does not affect this one; a null source list
     * stays null.
     */
    public DescriptionList(DescriptionList descriptionList) {
        if (descriptionList.services != null) {
            ArrayList<Description> arrayList = new ArrayList<Description>();
            Iterator<Description> iterator = descriptionList.services.iterator();
            while (iterator.hasNext()) {
                arrayList.add(new Description(iterator.next()));
            }
            this.services = arrayList;
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through this object.
     */
    public DescriptionList(List<Description> services) {
        this();
        this.services = services;
    }

    /**
     * Creates an ArrayList on first use. If the list came from the caller through the constructor
     * or setServices, the element goes into that same list, and the add throws if that list is
     * unmodifiable.
     */
    public void addToServices(Description description) {
        if (this.services == null) {
            this.services = new ArrayList<Description>();
        }
        this.services.add(description);
    }

    public void clear() {
        this.services = null;
    }

    /**
     * Presence is compared first, then the lists themselves through CompareUtils; an object of
     * another class is ordered by class name.
     */
    public int compareTo(Object object) {
        int n;
        if (this.getClass().equals(object.getClass())) {
            boolean thisHasServices = this.services != null;
            boolean otherHasServices = ((DescriptionList)object).services != null;
            int lastComparison = CompareUtils.compare(thisHasServices, otherHasServices);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (thisHasServices && (lastComparison = CompareUtils.compare(this.services, ((DescriptionList)object).services)) != 0) {
                return lastComparison;
            }
            n = 0;
        } else {
            n = this.getClass().getName().compareTo(object.getClass().getName());
        }
        return n;
    }

    public DescriptionList deepCopy() {
        return new DescriptionList(this);
    }

    public boolean equals(DescriptionList descriptionList) {
        if (descriptionList == null) {
            return false;
        }
        boolean thisHasServices = this.services != null;
        boolean otherHasServices = descriptionList.services != null;
        // Equal when both lists are null, or when both exist and List.equals holds, which compares
        // elements in order; a null list never equals an empty one.
        return !thisHasServices && !otherHasServices || thisHasServices && otherHasServices && this.services.equals(descriptionList.services);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (!(object instanceof DescriptionList)) return false;
        return this.equals((DescriptionList)object);
    }

    public List<Description> getServices() {
        return this.services;
    }

    /**
     * Returns null rather than an empty iterator when there is no list, so callers must check
     * before iterating.
     */
    public Iterator<Description> getServicesIterator() {
        if (this.services == null) {
            return null;
        }
        return this.services.iterator();
    }

    public int getServicesSize() {
        if (this.services == null) {
            return 0;
        }
        return this.services.size();
    }

    @Override
    public int hashCode() {
        // The presence flag is fed before the list, matching how equals treats a null list.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        boolean present = this.services != null;
        hashCodeBuilder.append(present);
        if (present) {
            hashCodeBuilder.append(this.services);
        }
        return hashCodeBuilder.toHashCode();
    }

    public boolean isSetServices() {
        boolean present = this.services != null;
        return present;
    }

    /**
     * A list field replaces any existing list with a new ArrayList holding exactly the number of
     * entries the header announces, each filled by Description.read; a field 1 with another type
     * code is skipped and the old list kept.
     */
    public void read(Protocol protocol) {
        protocol.readStructBegin();
        do {
            FieldDesc fieldDesc;
            // a field of type 0 marks the end of the struct
            if ((fieldDesc = protocol.readFieldBegin()).type == 0) {
                protocol.readStructEnd();
                this.validate();
                return;
            }
            switch (fieldDesc.id) {
                case 1: {
                    if (fieldDesc.type == 15) {
                        ListDesc listDesc = protocol.readListBegin();
                        this.services = new ArrayList<Description>();
                        for (int i = 0; i < listDesc.size; ++i) {
                            Description description = new Description();
                            description.read(protocol);
                            this.services.add(description);
                        }
                        protocol.readListEnd();
                    } else {
                        ProtocolUtil.skip(protocol, fieldDesc.type);
                    }
                    protocol.readFieldEnd();
                    continue;
                }
            }
            // unknown field ids are skipped
            ProtocolUtil.skip(protocol, fieldDesc.type);
            protocol.readFieldEnd();
        } while (true);
    }

    public void setServices(List<Description> services) {
        this.services = services;
    }

    public void setServicesIsSet(boolean value) {
        if (!value) {
            this.services = null;
        }
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("DescriptionList(");
        stringBuffer.append("services:");
        if (this.services == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.services);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public void unsetServices() {
        this.services = null;
    }

    public void validate() {
    }

    /**
     * The header's count comes from size() before iterating, and every element must be non-null
     * because its write is called directly. With no list, only the stop field is written, and read
     * then leaves services unchanged.
     */
    public void write(Protocol protocol) {
        this.validate();
        protocol.writeStructBegin(new StructDesc("DescriptionList"));
        if (this.services != null) {
            protocol.writeFieldBegin(SERVICES_FIELD_DESC);
            protocol.writeListBegin(new ListDesc((byte)12, this.services.size()));
            Iterator<Description> iterator = this.services.iterator();
            while (iterator.hasNext()) {
                Description description = iterator.next();
                description.write(protocol);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
