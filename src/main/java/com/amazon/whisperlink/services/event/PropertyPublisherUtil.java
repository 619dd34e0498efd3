package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertyBroker;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.RegistrarTransportException;

/**
 * This class will contain Utility functions for Publishers of Notifications
 */
public class PropertyPublisherUtil {
    /**
     * This tag prefixes every warning and error logged by this class, since failures here are
     * reported only through the log.
     */
    private static final String TAG = "WPEN.PropertyPublisherUtil";

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Interface functions for WPT services
    // ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Deregister all of the properties from the service. If the broker has received any requests for properties on this service and 
     * not yet responded to them, they will be immediately answered with not found
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     */
    public static void deregisterAllProperties(Description serviceDesc) {
        // By default origin is the local device. The two-argument overload does the actual broker
        // call.
        deregisterAllProperties(serviceDesc, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Called on a remote device to deregister all of the properties from the service. If the broker has received any requests for 
     * properties on this service and not yet responded to them, they will be immediately answered with not found
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param origin
     *            Device Object for the remote device
     */
    public static void deregisterAllProperties(Description serviceDesc, Device origin) {
        // A new Connection to the local broker is made on every call and closed in the finally
        // block. Nothing is shared between calls, so each publisher call pays for one connect.
        Connection connection = new Connection(getPropertyBrokerServiceDescription(),
            new PropertyBroker.Client.Factory());
        // Broker and transport failures are only logged. The method returns normally, and the
        // caller cannot tell whether the deregistration reached the broker.
        try {
            // connect() returns the client built by the factory passed above, which is why it is
            // cast to the broker interface.
            PropertyBroker.Iface broker = (PropertyBroker.Iface) connection.connect();
            broker.deregisterAllProperties(serviceDesc, origin);
        } catch (WPTException e) {
            // For WPTException the reason code from getType() is logged together with the sid. The
            // transport branch below logs only the sid.
            Log.error(TAG, "Connection failed when deregister properties from service, service=" + serviceDesc.sid + ", reason=" + e.getType());
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Failed to deregister properties from service, service=" + serviceDesc.sid);
        } finally {
            // close() runs on success, after either caught failure, and also when connect() itself
            // threw. Any other exception type still propagates, but only after the close.
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Deregister all of the properties from the service with WPEN id 'spid'. If the broker has received any requests for properties on 
     * this service and not yet responded to them, they will be immediately answered with not found
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * 
     */
    public static void deregisterAllProperties(Description serviceDesc, String spid) {
        // By default origin is the local device. The spid overload with origin derives the WPEN
        // sid before deregistering.
        deregisterAllProperties(serviceDesc, spid, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Called on a remote device to deregister all of the properties from the service with WPEN id 'spid'. If the broker has received any
     * requests for properties on this service and not yet responded to them, they will be immediately answered with not found
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param origin
     *            Device Object for the remote device
     */
    public static void deregisterAllProperties(Description serviceDesc, String spid, Device origin) {
        // A new Description is built from serviceDesc and only its sid is reassigned, so the
        // caller's serviceDesc keeps its own sid after this call. The broker receives the copy
        // carrying the WPEN id.
        Description wpenServiceDesc = new Description(serviceDesc);
        // The sid sent to the broker is derived from both the service sid and spid. The overloads
        // without spid send serviceDesc.sid as given, so the sid the broker sees depends on which
        // overload family a publisher uses.
        wpenServiceDesc.sid = WhisperLinkUtil.getWPENId(wpenServiceDesc.sid, spid);
        deregisterAllProperties(wpenServiceDesc, origin);
    }

    /**
     * Builds the Description used to reach the property broker, with a fixed sid and LOCAL access
     * level. A new instance is returned on each call, so a caller that changes its fields does not
     * affect later connections.
     */
    public static Description getPropertyBrokerServiceDescription() {
        // This method only creates a Description to connect to PropertyBroker on localhost.
        Description description = new Description();
        // Every connection opened by this class uses this sid. Changing it redirects all register,
        // change and deregister calls at once.
        description.sid = "amzn.wpen.brok";
        // The access level is LOCAL, so the connection always targets the broker on this device,
        // even when origin names a remote device. origin reaches the broker only as a call
        // argument.
        description.accessLevel = AccessLevel.LOCAL.getValue();
        return description;
    }

    /**
     * To notify the broker that the value of a property has changed. This should be called anytime the process of a publisher caches a
     * value of a property from some other source and the source of that property causes the value to change.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param props
     *            List<Property> List of the properties whose values have changed
     */
    public static void propertiesChanged(Description serviceDesc, String spid, List<Property> props) {
        // By default origin is the local device. The origin overload derives the WPEN sid from
        // spid.
        propertiesChanged(serviceDesc, spid, props, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * To notify the broker that the value of a property has changed. This should be called on a remote device anytime the process of a
     * publisher caches a value of a property from some other source and the source of that property causes the value to change.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param props
     *            List<Property> List of the properties whose values have changed
     * @param origin
     *            Device Object for the remote device
     */
    public static void propertiesChanged(Description serviceDesc, String spid, List<Property> props, Device origin) {
        Description wpenServiceDesc = new Description(serviceDesc);
        wpenServiceDesc.sid = WhisperLinkUtil.getWPENId(wpenServiceDesc.sid, spid);
        // The broker call happens in the list overload without spid, which sends the derived sid
        // unchanged.
        propertiesChanged(wpenServiceDesc, props, origin);
    }

    /**
     * To notify the broker that the value of a property has changed. This should be called anytime the process of a publisher caches a
     * value of a property from some other source and the source of that property causes the value to change.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param props
     *            List<Property> List of the properties whose values have changed
     */
    public static void propertiesChanged(Description serviceDesc, List<Property> props) {
        // By default origin is the local device. The sid is sent to the broker unchanged.
        propertiesChanged(serviceDesc, props, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * To notify the broker that the value of a property has changed. This should be called on a remote device anytime the process of a
     * publisher caches a value of a property from some other source and the source of that property causes the value to change.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param props
     *            List<Property> List of the properties whose values have changed
     * @param origin
     *            Device Object for the remote device
     */
    public static void propertiesChanged(Description serviceDesc, List<Property> props, Device origin) {
        if (props == null || props.size() == 0) {
            Log.error(TAG, "Properties are present. Skipping update.");
            return;
        }
        Connection connection = new Connection(getPropertyBrokerServiceDescription(),
            new PropertyBroker.Client.Factory());
        try {
            PropertyBroker.Iface broker = (PropertyBroker.Iface) connection.connect();
            broker.publisherPropertiesChanged(serviceDesc, props, origin);
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when connecting to Property Broker when updating properties, reason=" + e.getType());
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Exception when connecting to Property Broker to update properties, service=" + serviceDesc.sid);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * To notify the broker that the value of a property has changed. This should be called anytime the process of a publisher caches a
     * value of a property from some other source and the source of that property causes the value to change.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param prop
     *            Property The single property that has changed.
     */
    public static void propertyChanged(Description serviceDesc, Property prop) {
        // By default origin is the local device. The prop is wrapped in a list by the origin
        // overload.
        propertyChanged(serviceDesc, prop, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * To notify the broker that the value of a property has changed. This should be called on a remote device anytime the process of a
     * publisher caches a value of a property from some other source and the source of that property causes the value to change.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param prop
     *            Property The single property that has changed.
     * @param origin
     *            Device Object for the remote device
     */
    public static void propertyChanged(Description serviceDesc, Property prop, Device origin) {
        // This is a one-element list. A null prop is not rejected here: ArrayList accepts null, so
        // it is sent to the broker as the only element.
        List<Property> props = new ArrayList<Property>(1);
        props.add(prop);
        propertiesChanged(serviceDesc, props, origin);
    }

    /**
     * To notify the broker that the value of a property has changed. This should be called anytime the process of a publisher caches a
     * value of a property from some other source and the source of that property causes the value to change.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param prop
     *            Property The single property that has changed.
     */
    public static void propertyChanged(Description serviceDesc, String spid, Property prop) {
        propertyChanged(serviceDesc, spid, prop, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * To notify the broker that the value of a property has changed. This should be called on a remote device anytime the process of a
     * publisher caches a value of a property from some other source and the source of that property causes the value to change.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param prop
     *            Property The single property that has changed.
     * @param origin
     *            Device Object for the remote device
     */
    public static void propertyChanged(Description serviceDesc, String spid, Property prop, Device origin) {
        Description wpenServiceDesc = new Description(serviceDesc);
        wpenServiceDesc.sid = WhisperLinkUtil.getWPENId(wpenServiceDesc.sid, spid);
        // The WPEN sid is derived before the property is wrapped. The overload without spid then
        // sends it unchanged, so the sid is derived only once.
        List<Property> props = new ArrayList<Property>(1);
        props.add(prop);
        propertiesChanged(wpenServiceDesc, props, origin);
    }

    /**
     * Tell the broker there is a service with a list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param props
     *            List<Property> List of properties that will be associated with the service
     */
    public static void registerExtendedProperties(Description serviceDesc, String spid, List<Property> props) {
        registerExtendedProperties(serviceDesc, spid, props, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a list of properties. This can be called on a remote device to tell the broker that a
     * service on that device has a specific list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param props
     *            List<Property> List of properties that will be associated with the service
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerExtendedProperties(Description serviceDesc, String spid, List<Property> props, Device origin) {
        Description wpenServiceDesc = new Description(serviceDesc);
        wpenServiceDesc.sid = WhisperLinkUtil.getWPENId(wpenServiceDesc.sid, spid);
        // The derived sid is passed to the overload without spid, which makes the broker call with
        // it unchanged.
        registerExtendedProperties(wpenServiceDesc, props, origin);
    }

    /**
     * Tell the broker there is a service with a list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param props
     *            List<Property> List of properties that will be associated with the service
     */
    public static void registerExtendedProperties(Description serviceDesc, List<Property> props) {
        // By default origin is the local device. The sid is sent to the broker unchanged.
        registerExtendedProperties(serviceDesc, props, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a list of properties. This can be called on a remote device to tell the broker that a
     * service on that device has a specific list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param props
     *            List<Property> List of properties that will be associated with the service
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerExtendedProperties(Description serviceDesc, List<Property> props, Device origin) {
        Connection connection = new Connection(getPropertyBrokerServiceDescription(),
            new PropertyBroker.Client.Factory());
        try {
            PropertyBroker.Iface broker = (PropertyBroker.Iface) connection.connect();
            // This calls the broker's registerExtendedProperties. registerProperties below calls
            // the broker's registerProperties instead, so the two families reach different broker
            // operations.
            broker.registerExtendedProperties(serviceDesc, props, origin);
        } catch (WPTException e) {
            // The failure is logged and swallowed, so callers of every registerExtended* overload
            // get no signal that registration failed.
            Log.error(TAG, "Connection failed when register properties from service, service=" + serviceDesc.sid + ", reason=" + e.getType());
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Failed to register properties from service, service=" + serviceDesc.sid);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Tell the broker there is a service with a list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param propName
     *            List<String> Names of the registering properties
     */
    public static void registerExtendedPropertiesWithName(Description serviceDesc, String spid, List<String> propName) {
        registerExtendedPropertiesWithName(serviceDesc, spid, propName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a list of properties. This can be called on a remote device to tell the broker that a
     * service on that device has a specific list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param propNames
     *            List<String> Names of the registering properties
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerExtendedPropertiesWithName(Description serviceDesc, String spid, List<String> propNames, Device origin) {
        Description wpenServiceDesc = new Description(serviceDesc);
        wpenServiceDesc.sid = WhisperLinkUtil.getWPENId(wpenServiceDesc.sid, spid);
        // The derived sid is passed on. Filtering of null names and building each Property happen
        // in the overload without spid.
        registerExtendedPropertiesWithName(wpenServiceDesc, propNames, origin);
    }

    /**
     * Tell the broker there is a service with a list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param propNames
     *            List<String> Names of the registering properties
     */
    public static void registerExtendedPropertiesWithName(Description serviceDesc, List<String> propNames) {
        registerExtendedPropertiesWithName(serviceDesc, propNames, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a list of properties. This can be called on a remote device to tell the broker that a
     * service on that device has a specific list of properties. Null names are skipped.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param propNames
     *            List<String> Names of the registering properties
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerExtendedPropertiesWithName(Description serviceDesc, List<String> propNames, Device origin) {
        List<Property> props = new ArrayList<Property>();
        // A null list logs a warning and returns without any broker call. An empty list, or one
        // holding only null names, still reaches the broker as an empty registration.
        if (propNames == null) {
            Log.warning(TAG, "Property Names are null");
            return;
        }
        for (String propName : propNames) {
            // Null names are dropped rather than registered. Non-null names keep their order from
            // propNames.
            if (propName != null) {
                // The property is registered by name only. Its value is null, so the broker gets
                // no initial value for it.
                props.add(new Property(propName, null));
            }
        }
        // This goes through the extended registration path, not registerProperties, so the
        // WithName variants reach the same broker operation as their Property-based counterparts.
        registerExtendedProperties(serviceDesc, props, origin);
    }

    /**
     * Tell the broker there is a service with a property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param prop
     *            Property that will be associated with the service
     */
    public static void registerExtendedProperty(Description serviceDesc, String spid, Property prop) {
        registerExtendedProperty(serviceDesc, spid, prop, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a property. This can be called on a remote device to tell the broker that a service on 
     * that device has a specific property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param prop
     *            Property that will be associated with the service
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerExtendedProperty(Description serviceDesc, String spid, Property prop, Device origin) {
        Description wpenServiceDesc = new Description(serviceDesc);
        wpenServiceDesc.sid = WhisperLinkUtil.getWPENId(wpenServiceDesc.sid, spid);
        // The WPEN sid is derived first, then the single property is sent through the extended
        // list overload with that sid.
        List<Property> props = new ArrayList<Property>(1);
        props.add(prop);
        registerExtendedProperties(wpenServiceDesc, props, origin);
    }

    /**
     * Tell the broker there is a service with a property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param propName
     *            String Name of the registered property
     */
    public static void registerExtendedPropertyWithName(Description serviceDesc, String propName) {
        registerExtendedPropertyWithName(serviceDesc, propName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a property. This can be called on a remote device to tell the broker that a service on 
     * that device has a specific property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param propName
     *            String Name of the registered property
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerExtendedPropertyWithName(Description serviceDesc, String propName, Device origin) {
        // A null name returns before any broker call. When this is reached through the spid
        // overload, the WPEN sid has already been derived by then, but nothing is sent.
        if (propName == null) {
            Log.warning(TAG, "Property Name cannot be null");
            return;
        }
        // The single name is wrapped in a one-element list so that the list overload builds the
        // Property and makes the broker call.
        List<String> props = new ArrayList<String>(1);
        props.add(propName);
        registerExtendedPropertiesWithName(serviceDesc, props, origin);
    }

    /**
     * Tell the broker there is a service with a property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param propName
     *            String Name of the registered property
     */
    public static void registerExtendedPropertyWithName(Description serviceDesc, String spid, String propName) {
        registerExtendedPropertyWithName(serviceDesc, spid, propName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a property. This can be called on a remote device to tell the broker that a service on 
     * that device has a specific property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param propName
     *            String Name of the registered property
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerExtendedPropertyWithName(Description serviceDesc, String spid, String propName, Device origin) {
        Description wpenServiceDesc = new Description(serviceDesc);
        wpenServiceDesc.sid = WhisperLinkUtil.getWPENId(wpenServiceDesc.sid, spid);
        // The sid is derived even when propName is null. The null check happens in the overload
        // called here.
        registerExtendedPropertyWithName(wpenServiceDesc, propName, origin);
    }

    /**
     * Tell the broker there is a service with a list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param props
     *            List<Property> List of properties that will be associated with the service
     */
    public static void registerProperties(Description serviceDesc, String spid, List<Property> props) {
        registerProperties(serviceDesc, spid, props, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a list of properties. This can be called on a remote device to tell the broker that a 
     * service on that device has a specific list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param props
     *            List<Property> List of properties that will be associated with the service
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerProperties(Description serviceDesc, String spid, List<Property> props, Device origin) {
        Description wpenServiceDesc = new Description(serviceDesc);
        wpenServiceDesc.sid = WhisperLinkUtil.getWPENId(wpenServiceDesc.sid, spid);
        // The derived sid is passed to the overload without spid, which makes the broker call.
        registerProperties(wpenServiceDesc, props, origin);
    }

    /**
     * Tell the broker there is a service with a list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param props
     *            List<Property> List of properties that will be associated with the service
     */
    public static void registerProperties(Description serviceDesc, List<Property> props) {
        // By default origin is the local device. The sid is sent to the broker unchanged.
        registerProperties(serviceDesc, props, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a list of properties. This can be called on a remote device to tell the broker that a 
     * service on that device has a specific list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param props
     *            List<Property> List of properties that will be associated with the service
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerProperties(Description serviceDesc, List<Property> props, Device origin) {
        Connection connection = new Connection(getPropertyBrokerServiceDescription(),
            new PropertyBroker.Client.Factory());
        try {
            PropertyBroker.Iface broker = (PropertyBroker.Iface) connection.connect();
            // This calls the broker's registerProperties, not the extended operation. Failures are
            // logged and swallowed, as in the other broker calls.
            broker.registerProperties(serviceDesc, props, origin);
        } catch (WPTException e) {
            Log.error(TAG, "Connection failed when register properties from service, service=" + serviceDesc.sid + ", reason=" + e.getType());
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Failed to register properties from service, service=" + serviceDesc.sid);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Tell the broker there is a service with a list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param propNames
     *            List<String> List of properties names that will be associated with the service
     */
    public static void registerPropertiesWithName(Description serviceDesc, String spid, List<String> propNames) {
        registerPropertiesWithName(serviceDesc, spid, propNames, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a list of properties. This can be called on a remote device to tell the broker that a 
     * service on that device has a specific list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param propNames
     *            List<String> List of properties names that will be associated with the service
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerPropertiesWithName(Description serviceDesc, String spid, List<String> propNames, Device origin) {
        Description wpenServiceDesc = new Description(serviceDesc);
        wpenServiceDesc.sid = WhisperLinkUtil.getWPENId(wpenServiceDesc.sid, spid);
        // The derived sid is passed on. Null names in propNames are not filtered on this path.
        registerPropertiesWithName(wpenServiceDesc, propNames, origin);
    }

    /**
     * Tell the broker there is a service with a list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param propNames
     *            List<String> List of properties names that will be associated with the service
     */
    public static void registerPropertiesWithName(Description serviceDesc, List<String> propNames) {
        registerPropertiesWithName(serviceDesc, propNames, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a list of properties. This can be called on a remote device to tell the broker that a 
     * service on that device has a specific list of properties.
     *
     * @param serviceDesc
     *            Description of the service registering the properties
     * @param propNames
     *            List<String> List of properties names that will be associated with the service
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerPropertiesWithName(Description serviceDesc, List<String> propNames, Device origin) {
        List<Property> props = new ArrayList<Property>();
        // A null list logs a warning and returns without any broker call. An empty list still goes
        // to the broker as an empty registration.
        if (propNames == null) {
            Log.warning(TAG, "Property Names are null");
            return;
        }
        // Unlike the extended variant, this loop keeps null entries. Each one becomes a Property
        // with a null name and is sent to the broker.
        for (String propName : propNames) {
            props.add(new Property(propName, null));
        }
        registerProperties(serviceDesc, props, origin);
    }

    /**
     * Tell the broker there is a service with a property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param prop
     *            Property that will be associated with the service
     */
    public static void registerProperty(Description serviceDesc, Property prop) {
        registerProperty(serviceDesc, prop, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a property. This can be called on a remote device to tell the broker that a service on 
     * that device has a specific property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param prop
     *            Property that will be associated with the service
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerProperty(Description serviceDesc, Property prop, Device origin) {
        // The list holds just prop. A null prop is added as an element and sent to the broker as
        // it is.
        List<Property> props = new ArrayList<Property>();
        props.add(prop);
        registerProperties(serviceDesc, props, origin);
    }

    /**
     * Tell the broker there is a service with a property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param prop
     *            Property that will be associated with the service
     */
    public static void registerProperty(Description serviceDesc, String spid, Property prop) {
        registerProperty(serviceDesc, spid, prop, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a property. This can be called on a remote device to tell the broker that a service on 
     * that device has a specific property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param prop
     *            Property that will be associated with the service
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerProperty(Description serviceDesc, String spid, Property prop, Device origin) {
        Description wpenServiceDesc = new Description(serviceDesc);
        wpenServiceDesc.sid = WhisperLinkUtil.getWPENId(wpenServiceDesc.sid, spid);
        // The WPEN sid is derived first, then the single property is sent through the plain
        // registerProperties overload with that sid.
        List<Property> props = new ArrayList<Property>(1);
        props.add(prop);
        registerProperties(wpenServiceDesc, props, origin);
    }

    /**
     * Tell the broker there is a service with a property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param propName
     *            String Name of the registered property
     */
    public static void registerPropertyWithName(Description serviceDesc, String propName) {
        registerPropertyWithName(serviceDesc, propName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a service with a property. This can be called on a remote device to tell the broker that a service on 
     * that device has a specific property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param propName
     *            String Name of the registered property
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerPropertyWithName(Description serviceDesc, String propName, Device origin) {
        // A null name returns before any broker call. When this is reached through the spid
        // overload, the WPEN sid has already been derived by then, but nothing is sent.
        if (propName == null) {
            Log.warning(TAG, "Property Name cannot be null");
            return;
        }
        // The single name is wrapped in a one-element list so that the list overload builds the
        // Property and makes the broker call.
        List<String> props = new ArrayList<String>(1);
        props.add(propName);
        registerPropertiesWithName(serviceDesc, props, origin);
    }

    /**
     * Tell the broker there is a WPEN service with a property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param propName
     *            String Name of the registered property
     */
    public static void registerPropertyWithName(Description serviceDesc, String spid, String propName) {
        registerPropertyWithName(serviceDesc, spid, propName, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Tell the broker there is a WPEN service with a property. This can be called on a remote device to tell the broker that a service 
     * on that device has a specific property.
     *
     * @param serviceDesc
     *            Description of the service registering the property
     * @param spid
     *            SPID of the registering PropertePublisherService
     * @param propName
     *            String Name of the registered property
     * @param origin
     *            Device Object for the remote device
     */
    public static void registerPropertyWithName(Description serviceDesc, String spid, String propName, Device origin) {
        Description wpenServiceDesc = new Description(serviceDesc);
        wpenServiceDesc.sid = WhisperLinkUtil.getWPENId(wpenServiceDesc.sid, spid);
        // The sid is derived even when propName is null. The null check happens in the overload
        // called here.
        registerPropertyWithName(wpenServiceDesc, propName, origin);
    }
}
