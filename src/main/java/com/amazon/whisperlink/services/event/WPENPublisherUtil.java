/*
 * Static helpers that let a publisher register, update or deregister its event properties with a
 * property broker service. Overloads without a device fill in
 * WhisperLinkUtil.getLocalDevice(false). Overloads taking an instance check the publisher first,
 * then put a new sid, built by WhisperLinkUtil.getWPENId from the old sid and the instance, on a
 * new Description made from the caller's one rather than on the argument itself. Single-property
 * and name-based forms wrap their input in a list. Every path ends in one of four core methods
 * that validate, open a fresh broker Connection, make one call, turn transport failures into
 * UNSUCCESSFUL and close the connection; no state is kept between calls.
 */
package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertyBroker;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WPENValidationUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.RegistrarTransportException;

public class WPENPublisherUtil {
    private static final String TAG = "WPENPublisherUtil";

    /**
     * Same as the two-argument form below, with the device taken from
     * WhisperLinkUtil.getLocalDevice(false).
     */
    public static ResultCode deregisterAllProperties(Description description) {
        return deregisterAllProperties(description, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Core of deregistration: device and publisher are both checked before any connection is made,
     * so invalid input returns UNSUCCESSFUL_INVALID_PARAMS without contacting the broker.
     * Otherwise the broker's own ResultCode is returned unchanged, and only the two caught
     * exception types are turned into UNSUCCESSFUL.
     */
    public static ResultCode deregisterAllProperties(Description description, Device device) {
        ResultCode result;
        if (!WPENValidationUtil.isDeviceValid(device) || !WPENValidationUtil.isPublisherValid(description)) {
            Log.error(TAG, "registerProperties: Invalid parameter(s). All Params : Device :" + WhisperLinkUtil.printDeviceUuid(device) + ": Publisher :" + description);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        // A new Connection is built for each call and never reused; the finally block below closes
        // it on the success path and on both failure paths.
        Connection connection = new Connection(getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            // connect() hands back a client, cast here to PropertyBroker.Iface, so the broker call
            // goes over the connection opened just now.
            result = ((PropertyBroker.Iface) connection.connect()).deregisterAllProperties(description, device);
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when deregister properties from service, service=" + description.sid + ", reason=" + e.getType());
            result = ResultCode.UNSUCCESSFUL;
        } catch (RegistrarTransportException e2) {
            Log.error(TAG, "Failed to deregister properties from service, service=" + description.sid);
            result = ResultCode.UNSUCCESSFUL;
        } finally {
            connection.close();
        }
        return result;
    }

    public static ResultCode deregisterAllProperties(Description description, String instance) {
        return deregisterAllProperties(description, instance, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * The publisher is validated here before its sid is read for getWPENId; the device is
     * validated later, inside the core deregistration method.
     */
    public static ResultCode deregisterAllProperties(Description description, String instance, Device device) {
        if (WPENValidationUtil.isPublisherValid(description)) {
            Description d = new Description(description);
            d.sid = WhisperLinkUtil.getWPENId(d.sid, instance);
            return deregisterAllProperties(d, device);
        }
        Log.error(TAG, "deregisterAllProperties: Invalid Publisher :" + description);
        return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
    }

    /**
     * A new Description is built on each call, so a caller changing the returned object does not
     * affect later connections. Its sid is fixed and its access level is the numeric value of
     * AccessLevel.LOCAL.
     */
    public static Description getPropertyBrokerServiceDescription() {
        Description description = new Description();
        description.sid = "amzn.wpen.brok";
        description.accessLevel = AccessLevel.LOCAL.getValue();
        return description;
    }

    public static ResultCode propertiesChanged(Description publisher, String instance, List<Property> properties) {
        return propertiesChanged(publisher, instance, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Instance form: after the publisher check, a copy carrying the instance-derived sid is passed
     * to the core propertiesChanged, which then checks the device and the properties.
     */
    public static ResultCode propertiesChanged(Description publisher, String instance, List<Property> properties, Device publisherDevice) {
        if (WPENValidationUtil.isPublisherValid(publisher)) {
            Description d = new Description(publisher);
            d.sid = WhisperLinkUtil.getWPENId(d.sid, instance);
            return propertiesChanged(d, properties, publisherDevice);
        }
        Log.error(TAG, "propertiesChanged: Invalid Publisher :" + publisher);
        return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
    }

    public static ResultCode propertiesChanged(Description publisher, List<Property> properties) {
        return propertiesChanged(publisher, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Core of change reporting: the device, the publisher and the property list must all pass
     * validation, and the checks stop at the first failure. Invalid input is logged at debug level
     * here, not error, and no connection is opened. On success the broker's ResultCode from
     * publisherPropertiesChanged is returned as is.
     */
    public static ResultCode propertiesChanged(Description publisher, List<Property> properties, Device publisherDevice) {
        ResultCode resultCode;
        if (!WPENValidationUtil.isDeviceValid(publisherDevice) || !WPENValidationUtil.isPublisherValid(publisher) || !WPENValidationUtil.arePropertiesValid(properties)) {
            Log.debug(TAG, "publisherPropertiesChanged: Invalid parameter(s). All Params : Device :" + WhisperLinkUtil.printDeviceUuid(publisherDevice) + ": Publisher :" + publisher + ": Properties :" + properties);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Connection connection = new Connection(getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            resultCode = ((PropertyBroker.Iface) connection.connect()).publisherPropertiesChanged(publisher, properties, publisherDevice);
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when connecting to Property Broker when updating properties, reason=" + e.getType());
            resultCode = ResultCode.UNSUCCESSFUL;
        } catch (RegistrarTransportException e2) {
            Log.error(TAG, "Exception when connecting to Property Broker to update properties, service=" + publisher.sid);
            resultCode = ResultCode.UNSUCCESSFUL;
        } finally {
            connection.close();
        }
        return resultCode;
    }

    public static ResultCode propertyChanged(Description publisher, Property property) {
        return propertyChanged(publisher, property, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * The single property goes into a one-element list; a null property is still added and is left
     * for arePropertiesValid in the core method to judge.
     */
    public static ResultCode propertyChanged(Description publisher, Property property, Device publisherDevice) {
        ArrayList<Property> properties = new ArrayList<Property>(1);
        properties.add(property);
        return propertiesChanged(publisher, properties, publisherDevice);
    }

    public static ResultCode propertyChanged(Description publisher, String instance, Property property) {
        return propertyChanged(publisher, instance, property, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * The publisher is checked before getWPENId reads its sid. The rebuilt description then goes
     * straight to the core propertiesChanged, not through the three-argument propertyChanged.
     */
    public static ResultCode propertyChanged(Description publisher, String instance, Property property, Device publisherDevice) {
        if (!WPENValidationUtil.isPublisherValid(publisher)) {
            Log.error(TAG, "propertyChanged: Invalid Publisher :" + publisher);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description d = new Description(publisher);
        d.sid = WhisperLinkUtil.getWPENId(d.sid, instance);
        ArrayList<Property> properties = new ArrayList(1);
        properties.add(property);
        return propertiesChanged(d, properties, publisherDevice);
    }

    public static ResultCode registerExtendedProperties(Description publisher, String instance, List<Property> properties) {
        return registerExtendedProperties(publisher, instance, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * The instance sid is applied to a new Description, and the core registerExtendedProperties
     * below validates the device and the properties.
     */
    public static ResultCode registerExtendedProperties(Description publisher, String instance, List<Property> properties, Device publisherDevice) {
        if (WPENValidationUtil.isPublisherValid(publisher)) {
            Description d = new Description(publisher);
            d.sid = WhisperLinkUtil.getWPENId(d.sid, instance);
            return registerExtendedProperties(d, properties, publisherDevice);
        }
        Log.error(TAG, "registerExtendedProperties: Invalid Publisher :" + publisher);
        return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
    }

    public static ResultCode registerExtendedProperties(Description publisher, List<Property> properties) {
        return registerExtendedProperties(publisher, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Core of extended registration. It follows the same steps as the other core methods: validate
     * all three inputs, open a broker connection, call registerExtendedProperties once, map
     * WPTException and RegistrarTransportException to UNSUCCESSFUL, and close in finally.
     */
    public static ResultCode registerExtendedProperties(Description publisher, List<Property> properties, Device publisherDevice) {
        ResultCode resultCode;
        if (!WPENValidationUtil.isDeviceValid(publisherDevice) || !WPENValidationUtil.isPublisherValid(publisher) || !WPENValidationUtil.arePropertiesValid(properties)) {
            Log.debug(TAG, "registerProperties: Invalid parameter(s). All Params : Device :" + WhisperLinkUtil.printDeviceUuid(publisherDevice) + ": Publisher :" + publisher + ": Properties :" + properties);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Connection connection = new Connection(getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            resultCode = ((PropertyBroker.Iface) connection.connect()).registerExtendedProperties(publisher, properties, publisherDevice);
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when register properties from service, service=" + publisher.sid + ", reason=" + e.getType());
            resultCode = ResultCode.UNSUCCESSFUL;
        } catch (RegistrarTransportException e2) {
            Log.error(TAG, "Failed to register properties from service, service=" + publisher.sid);
            resultCode = ResultCode.UNSUCCESSFUL;
        } finally {
            connection.close();
        }
        return resultCode;
    }

    public static ResultCode registerExtendedPropertiesWithName(Description publisher, String instance, List<String> propertyNames) {
        return registerExtendedPropertiesWithName(publisher, instance, propertyNames, WhisperLinkUtil.getLocalDevice(false));
    }

    public static ResultCode registerExtendedPropertiesWithName(Description publisher, String instance, List<String> propertyNames, Device publisherDevice) {
        if (WPENValidationUtil.isPublisherValid(publisher)) {
            Description d = new Description(publisher);
            d.sid = WhisperLinkUtil.getWPENId(d.sid, instance);
            return registerExtendedPropertiesWithName(d, propertyNames, publisherDevice);
        }
        Log.error(TAG, "registerExtendedPropertiesWithName: Invalid Publisher :" + publisher);
        return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
    }

    public static ResultCode registerExtendedPropertiesWithName(Description publisher, List<String> propertyNames) {
        return registerExtendedPropertiesWithName(publisher, propertyNames, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * A null list is rejected before anything else. Null names are skipped, and each remaining
     * name becomes a Property with a null value: ["a", null] yields one Property("a", null). An
     * empty or all-null list gives an empty list, which is left for arePropertiesValid to accept
     * or reject.
     */
    public static ResultCode registerExtendedPropertiesWithName(Description publisher, List<String> propertyNames, Device publisherDevice) {
        List<Property> properties = new ArrayList();
        if (propertyNames == null) {
            Log.warning(TAG, "Property Names are null");
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        for (String pn : propertyNames) {
            if (pn != null) {
                properties.add(new Property(pn, null));
            }
        }
        return registerExtendedProperties(publisher, properties, publisherDevice);
    }

    public static ResultCode registerExtendedProperty(Description publisher, String instance, Property property) {
        return registerExtendedProperty(publisher, instance, property, WhisperLinkUtil.getLocalDevice(false));
    }

    public static ResultCode registerExtendedProperty(Description publisher, String instance, Property property, Device publisherDevice) {
        if (!WPENValidationUtil.isPublisherValid(publisher)) {
            Log.error(TAG, "registerExtendedProperty: Invalid Publisher :" + publisher);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description d = new Description(publisher);
        d.sid = WhisperLinkUtil.getWPENId(d.sid, instance);
        List<Property> properties = new ArrayList(1);
        properties.add(property);
        return registerExtendedProperties(d, properties, publisherDevice);
    }

    public static ResultCode registerExtendedPropertyWithName(Description publisher, String propertyName) {
        return registerExtendedPropertyWithName(publisher, propertyName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * A null name is rejected here, so the list passed on always holds exactly one non-null name.
     */
    public static ResultCode registerExtendedPropertyWithName(Description publisher, String propertyName, Device publisherDevice) {
        if (propertyName == null) {
            Log.warning(TAG, "Property Name cannot be null");
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        List<String> propertyNames = new ArrayList(1);
        propertyNames.add(propertyName);
        return registerExtendedPropertiesWithName(publisher, propertyNames, publisherDevice);
    }

    public static ResultCode registerExtendedPropertyWithName(Description publisher, String instance, String propertyName) {
        return registerExtendedPropertyWithName(publisher, instance, propertyName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Only the publisher is checked before the sid is rebuilt; the name check and the other
     * validation happen in the overloads this delegates to.
     */
    public static ResultCode registerExtendedPropertyWithName(Description publisher, String instance, String propertyName, Device publisherDevice) {
        if (!WPENValidationUtil.isPublisherValid(publisher)) {
            Log.error(TAG, "registerExtendedPropertyWithName: Invalid Publisher :" + publisher);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description d = new Description(publisher);
        d.sid = WhisperLinkUtil.getWPENId(d.sid, instance);
        return registerExtendedPropertyWithName(d, propertyName, publisherDevice);
    }

    public static ResultCode registerProperties(Description publisher, String instance, List<Property> properties) {
        return registerProperties(publisher, instance, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * The instance sid is applied to a new Description, and the core registerProperties below
     * validates the device and the properties.
     */
    public static ResultCode registerProperties(Description publisher, String instance, List<Property> properties, Device publisherDevice) {
        if (WPENValidationUtil.isPublisherValid(publisher)) {
            Description d = new Description(publisher);
            d.sid = WhisperLinkUtil.getWPENId(d.sid, instance);
            return registerProperties(d, properties, publisherDevice);
        }
        Log.error(TAG, "registerProperties: Invalid Publisher :" + publisher);
        return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
    }

    public static ResultCode registerProperties(Description publisher, List<Property> properties) {
        return registerProperties(publisher, properties, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Core of plain registration. It differs from the extended core only in the broker method
     * called, registerProperties. Invalid input returns UNSUCCESSFUL_INVALID_PARAMS before any
     * connection is opened.
     */
    public static ResultCode registerProperties(Description publisher, List<Property> properties, Device publisherDevice) {
        ResultCode resultCode;
        if (!WPENValidationUtil.isDeviceValid(publisherDevice) || !WPENValidationUtil.isPublisherValid(publisher) || !WPENValidationUtil.arePropertiesValid(properties)) {
            Log.debug(TAG, "registerProperties: Invalid parameter(s). All Params : Device :" + WhisperLinkUtil.printDeviceUuid(publisherDevice) + ": Publisher :" + publisher + ": Properties :" + properties);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Connection connection = new Connection(getPropertyBrokerServiceDescription(), new PropertyBroker.Client.Factory());
        try {
            resultCode = ((PropertyBroker.Iface) connection.connect()).registerProperties(publisher, properties, publisherDevice);
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when register properties from service, service=" + publisher.sid + ", reason=" + e.getType());
            resultCode = ResultCode.UNSUCCESSFUL;
        } catch (RegistrarTransportException e2) {
            Log.error(TAG, "Failed to register properties from service, service=" + publisher.sid);
            resultCode = ResultCode.UNSUCCESSFUL;
        } finally {
            connection.close();
        }
        return resultCode;
    }

    public static ResultCode registerPropertiesWithName(Description publisher, String instance, List<String> propertyNames) {
        return registerPropertiesWithName(publisher, instance, propertyNames, WhisperLinkUtil.getLocalDevice(false));
    }

    public static ResultCode registerPropertiesWithName(Description publisher, String instance, List<String> propertyNames, Device publisherDevice) {
        if (WPENValidationUtil.isPublisherValid(publisher)) {
            Description d = new Description(publisher);
            d.sid = WhisperLinkUtil.getWPENId(d.sid, instance);
            return registerPropertiesWithName(d, propertyNames, publisherDevice);
        }
        Log.error(TAG, "registerPropertiesWithName: Invalid Publisher :" + publisher);
        return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
    }

    public static ResultCode registerPropertiesWithName(Description publisher, List<String> propertyNames) {
        return registerPropertiesWithName(publisher, propertyNames, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Unlike registerExtendedPropertiesWithName, null entries are not skipped: each name, null
     * included, becomes Property(name, null). So ["a", null] yields two properties, and the
     * null-named one is left for arePropertiesValid in registerProperties to judge.
     */
    public static ResultCode registerPropertiesWithName(Description publisher, List<String> propertyNames, Device publisherDevice) {
        List<Property> properties = new ArrayList();
        if (propertyNames == null) {
            Log.warning(TAG, "Property Names are null");
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        // The list is built in the same order as the names, so the broker receives the properties
        // in the caller's order.
        for (String pn : propertyNames) {
            properties.add(new Property(pn, null));
        }
        return registerProperties(publisher, properties, publisherDevice);
    }

    public static ResultCode registerProperty(Description publisher, Property property) {
        return registerProperty(publisher, property, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * A null property is still wrapped and passed on, and validation of it is left to
     * registerProperties.
     */
    public static ResultCode registerProperty(Description publisher, Property property, Device publisherDevice) {
        List<Property> properties = new ArrayList();
        properties.add(property);
        return registerProperties(publisher, properties, publisherDevice);
    }

    public static ResultCode registerProperty(Description publisher, String instance, Property property) {
        return registerProperty(publisher, instance, property, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * The publisher is checked before its sid is rebuilt for the instance; the one-element list
     * then goes to the core registerProperties.
     */
    public static ResultCode registerProperty(Description publisher, String instance, Property property, Device publisherDevice) {
        if (!WPENValidationUtil.isPublisherValid(publisher)) {
            Log.error(TAG, "registerProperty: Invalid Publisher :" + publisher);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description d = new Description(publisher);
        d.sid = WhisperLinkUtil.getWPENId(d.sid, instance);
        List<Property> properties = new ArrayList(1);
        properties.add(property);
        return registerProperties(d, properties, publisherDevice);
    }

    public static ResultCode registerPropertyWithName(Description publisher, String propertyName) {
        return registerPropertyWithName(publisher, propertyName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * A null name is rejected here, before the one-name list is built and passed to
     * registerPropertiesWithName.
     */
    public static ResultCode registerPropertyWithName(Description publisher, String propertyName, Device publisherDevice) {
        if (propertyName == null) {
            Log.warning(TAG, "Property Name cannot be null");
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        List<String> propertyNames = new ArrayList(1);
        propertyNames.add(propertyName);
        return registerPropertiesWithName(publisher, propertyNames, publisherDevice);
    }

    public static ResultCode registerPropertyWithName(Description publisher, String instance, String propertyName) {
        return registerPropertyWithName(publisher, instance, propertyName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Only the publisher is checked before the sid is rebuilt; the null-name check happens in the
     * three-argument overload called below.
     */
    public static ResultCode registerPropertyWithName(Description publisher, String instance, String propertyName, Device publisherDevice) {
        if (!WPENValidationUtil.isPublisherValid(publisher)) {
            Log.error(TAG, "registerPropertyWithName: Invalid Publisher :" + publisher);
            return ResultCode.UNSUCCESSFUL_INVALID_PARAMS;
        }
        Description d = new Description(publisher);
        d.sid = WhisperLinkUtil.getWPENId(d.sid, instance);
        return registerPropertyWithName(d, propertyName, publisherDevice);
    }
}
