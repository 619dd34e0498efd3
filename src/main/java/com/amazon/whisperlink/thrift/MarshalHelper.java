/*
 * Converts between Java values and a Thrift-style wire protocol by reflection, picking the wire
 * type code from the declared Java Type rather than from the runtime value. classToTType maps a
 * Type to a code, and readElement and writeElement switch on that code, recursing through the
 * list, map, set and struct helpers for nested values. Structs are handled by finding
 * TFieldMetadata-annotated declared fields by field id and keeping an optional boolean
 * __isset_vector in step. Errors that must stop marshaling surface as RegistrarTransportException
 * through sneakyThrow.
 */
package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.FieldDesc;
import unnamed.ListDesc;
import unnamed.MapDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.SetDesc;
import unnamed.StructDesc;
import unnamed.RegistrarTransportException;

/**
 * This Class helps serializers and deserializers handle various recurring types in marshaling:
 * <ul>
 *     <li>primitive
 *     <li>autoboxed primitives
 *     <li>collections
 *     <li>byte arrays
 *     <li>enums
 *     <li>structs
 * </ul>
 *
 * It will NOT handle legacy collections that do not use generics, this class must be passed the exact
 * Type as defined by the .thrift defitions to preserve the types of the data inside all the collections
 *
 */
public final class MarshalHelper {

    private static final String TAG = "MarshalHelper";

    /**
     * The order of the checks matters: byte[] and enums are Class objects too, so they must be
     * tested before the final Class branch, which would otherwise map them to STRUCT (12); a raw,
     * non-parameterized List.class is also a Class and so becomes STRUCT, not LIST.
     */
    public static byte classToTType(Type t) {
        if (Void.class.equals(t) || void.class.equals(t)) {
            return 1; // VOID
        } else if (Boolean.class.equals(t) || boolean.class.equals(t)) {
            return 2; // BOOL
        } else if (Byte.class.equals(t) || byte.class.equals(t)) {
            return 3; // BYTE
        } else if (Double.class.equals(t) || double.class.equals(t)) {
            return 4; // DOUBLE
        } else if (Short.class.equals(t) || short.class.equals(t)) {
            return 6; // I16
        } else if (Integer.class.equals(t) || int.class.equals(t)) {
            return 8; // I32
        } else if (Long.class.equals(t) || long.class.equals(t)) {
            return 10; // I64
        } else if (String.class.equals(t)) {
            return 11; // STRING
        } else if (byte[].class.equals(t)) {
            return 11; // STRING
        } else if (ServiceEndpoint.class.equals(t)) {
            return 11; // STRING
        } else if (t instanceof GenericArrayType && (((GenericArrayType) t).getGenericComponentType().equals(byte.class) || ((GenericArrayType) t).getGenericComponentType().equals(Byte.class))) {
            return 11; // byte[] is handled as binary
        } else if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType().equals(List.class)) {
            return 15; // LIST
        } else if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType().equals(Map.class)) {
            return 13; // MAP
        } else if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType().equals(Set.class)) {
            return 14; // SET
        } else if (t instanceof Class && Enum.class.isAssignableFrom((Class<?>) t)) {
            return 8; // enums are transferred as I32
        } else if (t instanceof Class) {
            return 12; // STRUCT
        }

        // else unknown
        Log.info(TAG, "Unknown Type " + t + " is NOT Class instance, but is:" + t.getClass());
        // Reached for a ParameterizedType whose raw type is not List, Map or Set, or for a type
        // variable or wildcard.
        if (t instanceof ParameterizedType) {
            Log.info(TAG, "Unknown Type " + t + " is a parameterized type with raw type " + ((ParameterizedType) t).getRawType());
        }
        Log.error(TAG, "classToTType: Cannot convert to TType.  Type to convert:" + t);
        // Callers compare against this value, so an unknown type never matches an incoming field
        // type and is skipped on read; on write it falls to the default branch and writes nothing.
        return -1;
    }

    /**
     * Without an endpoint serializer, reading a ServiceEndpoint value throws
     * RegistrarTransportException.
     */
    public static Object readElement(Protocol iprot, int type, Type jType) {
        return readElement(iprot, type, jType, null);
    }

    /**
     * Dispatches on the wire type code already read from the stream, while jType picks the Java
     * form; for example code 11 with jType String gives a String, with ServiceEndpoint a
     * deserialized endpoint, and anything else raw bytes from readBinary.
     */
    public static Object readElement(Protocol iprot, int type, Type jType, EndpointSerializer endpointSerializer) {
        switch (type) {
            case 2: // BOOL
                return iprot.readBool();
            case 3: // BYTE
                return iprot.readByte();
            case 6: // I16
                return Short.valueOf(iprot.readI16());
            case 8: { // I32
                // Plain ints return at once; any other I32 target is assumed to be an enum class
                // with a static findByValue(int).
                if (jType.equals(Integer.TYPE) || jType.equals(Integer.class)) {
                    return Integer.valueOf(iprot.readI32());
                }
                try {
                    // If jType is not a Class or has no findByValue, the exception is logged and
                    // the case breaks, so the method returns null; if getMethod fails before
                    // readI32, the four bytes stay unread.
                    Method m = ((Class<?>) jType).getMethod("findByValue", new Class<?>[]{Integer.TYPE});
                    if (m != null) {
                        return m.invoke(null, new Object[]{Integer.valueOf(iprot.readI32())});
                    }
                } catch (Exception ex) {
                    Log.error(TAG, "Exception reading enum", ex);
                }
                break;
            }
            case 10: // I64
                return Long.valueOf(iprot.readI64());
            case 4: // DOUBLE
                return Double.valueOf(iprot.readDouble());
            case 11: // STRING
                if(jType.equals(ServiceEndpoint.class)) {
                    if (endpointSerializer != null) {
                        try {
                            return endpointSerializer.deserialize(iprot.readString());
                        } catch (IOException ex) {
                            throw sneakyThrow(new RegistrarTransportException("Could not deserialize service endpoint"));
                        }
                    } else {
                        Log.error(TAG, "Trying to deserialize endpoint without providing mechanism");
                        throw sneakyThrow(new RegistrarTransportException("Could not deserialize service endpoint"));
                    }
                }
                else if (jType.equals(String.class)) {
                    return iprot.readString();
                }

                // else byte[]
                return iprot.readBinary();
            // Struct, map, set and list reads pass no endpoint serializer down, so a
            // ServiceEndpoint nested in any of them throws.
            case 12: // STRUCT
                return readStruct(iprot, jType);
            case 13: { // MAP
                return readMap(iprot, jType);
            }
            case 14: { // SET
                return readSet(iprot, jType);
            }
            case 15: { // LIST
                return readList(iprot, jType);
            }
        }
        // Reached for VOID, unknown codes, and failed enum conversions.
        return null;
    }

    /**
     * ids and types are parallel arrays; the result uses the same indexes, and an id missing from
     * the stream leaves null in its slot.
     */
    public static Object[] readFields(Protocol iprot, short[] ids,
                                      Type[] types, EndpointSerializer endpointSerializer) {

        Object ret[] = new Object[ids.length];

        iprot.readStructBegin();
        while (true) {
            FieldDesc field = iprot.readFieldBegin();
            if (field.type == 0) { // STOP
                break;
            }

            // Linear search takes the first matching id, so a duplicate id in ids leaves later
            // slots unused.
            int idIndex = -1;
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == field.id) {
                    idIndex = i;
                    break;
                }
            }
            // Unknown field ids are skipped with ProtocolUtil.skip so the stream stays aligned for
            // the next field.
            if (idIndex == -1) {
                ProtocolUtil.skip(iprot, field.type);
            } else {     // process field

                Type jType = types[idIndex];

                // sanity check:  Cheat and use classToTType to translate jType to TType
                if (field.type == classToTType(jType)) {
                    ret[idIndex] = readElement(iprot, field.type, jType, endpointSerializer);
                } else {
                    // A field whose wire type differs from the declared type is skipped rather
                    // than read, and its slot stays null.
                    ProtocolUtil.skip(iprot, field.type);
                }
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();

        return ret;
    }

    /**
     * Deserializes a thrift:::List.  Thrift lists are Java Collection List
     *
     * @param type  must be a ParameterizedType of List with 1 Type parameter.
     */
    private static List<Object> readList(Protocol iprot, Type type) {
        // The declared type must carry exactly one type argument, which becomes the element type
        // for every readElement call.
        Type tp[] = null;
        if (type instanceof ParameterizedType) {
            tp = ((ParameterizedType) type).getActualTypeArguments();
        }
        if (tp == null || tp.length != 1) {
            throw sneakyThrow(new RegistrarTransportException("List expects too many types, or is not parameterized"));
        }
        ListDesc list = iprot.readListBegin();
        // A negative size from the stream is rejected before any element is read; zero gives an
        // empty list.
        if (list.size < 0) {
            throw sneakyThrow(new RegistrarTransportException("Negative list size: " + list.size));
        }
        ArrayList<Object> ret = new ArrayList<Object>();
        for (int i = 0; i < list.size; ++i) {
            Object element = readElement(iprot, list.elemType, tp[0]);
            ret.add(element);
        }

        iprot.readListEnd();
        return ret;
    }

    /**
     * Keys and values are read alternately, key first, using the first and second type arguments;
     * a repeated key keeps the last value because HashMap.put replaces it.
     */
    private static Map<Object, Object> readMap(Protocol iprot, Type type) {
        Type tp[] = null;
        if (type instanceof ParameterizedType) {
            tp = ((ParameterizedType) type).getActualTypeArguments();
        }
        if (tp == null || tp.length != 2) {
            throw sneakyThrow(new RegistrarTransportException("Map expects too many types, or is not parameterized"));
        }
        MapDesc map = iprot.readMapBegin();
        if (map.size < 0) {
            throw sneakyThrow(new RegistrarTransportException("Negative map size: " + map.size));
        }
        Map<Object, Object> ret = new HashMap<Object, Object>();
        for (int i = 0; i < map.size; i++) {
            Object key = readElement(iprot, map.keyType, tp[0]);
            Object val = readElement(iprot, map.valueType, tp[1]);
            ret.put(key, val);
        }
        iprot.readMapEnd();
        return ret;
    }


    /**
     * Duplicate elements in the stream collapse to one entry in the HashSet, so the result may be
     * smaller than set.size.
     */
    private static Set<Object> readSet(Protocol iprot, Type type) {
        Type tp[] = null;
        if (type instanceof ParameterizedType) {
            tp = ((ParameterizedType) type).getActualTypeArguments();
        }
        if (tp == null || tp.length != 1) {
            throw sneakyThrow(new RegistrarTransportException("Set expects too many types, or is not parameterized"));
        }
        SetDesc set = iprot.readSetBegin();
        if (set.size < 0) {
            throw sneakyThrow(new RegistrarTransportException("Negative set size: " + set.size));
        }
        Set<Object> ret = new HashSet<Object>();
        for (int i = 0; i < set.size; ++i) {
            Object element = readElement(iprot, set.elemType, tp[0]);
            ret.add(element);
        }
        iprot.readSetEnd();
        return ret;
    }

    /**
     * DeviceCallback uses its own read method; every other struct is rebuilt field by field
     * through reflection.
     */
    private static Object readStruct(Protocol iprot, Type jType) {
        if (jType.equals(DeviceCallback.class)) {
            Log.debug(TAG, "legacy DeviceCallback readStruct marshaling");
            DeviceCallback e = new DeviceCallback();
            e.read(iprot);
            return e;
        }

        // jType must be a Class here; the instance is built through a no-argument constructor.
        Class<?> cls = (Class<?>) jType;
        Object o;

        try {
            o = cls.newInstance();
        } catch (Exception ex) {
            Log.error(TAG, "Exception reading struct - cannot create class:" + cls);
            throw sneakyThrow(new RegistrarTransportException("Cannot instanciate " + cls));
        }

        // meta[i] stays null for fields without TFieldMetadata, so those fields are never matched
        // by id.
        Field[] field = cls.getDeclaredFields();
        boolean[] isSet = null;
        TFieldMetadata[] meta = new TFieldMetadata[field.length];

        Field vectorField = null;
        for (int i = 0; i < field.length; i++) {
            meta[i] = field[i].getAnnotation(TFieldMetadata.class);
            // Only the first field named __isset_vector is used; its array is shared by reference,
            // so setting flags in it changes the new instance directly.
            if (vectorField == null && field[i].getName().equals("__isset_vector")) {
                vectorField = field[i];
            }
        }

        if (vectorField != null) {
            vectorField.setAccessible(true);
            try {
                isSet = (boolean[]) vectorField.get(o);
            } catch (Exception ex) {
                Log.error(TAG, "Exception reading struct - cannot get isSet vector");
            }
        }

        iprot.readStructBegin();
        while (true) {
            // Reads fields until the STOP marker (type 0), in whatever order the stream sends
            // them.
            FieldDesc fieldDesc = iprot.readFieldBegin();
            if (fieldDesc.type == 0) { // STOP
                break;
            }

            int fieldIndex = -1;
            for (int i = 0; i < meta.length; i++) {
                if ((meta[i] != null) && (meta[i].id() == fieldDesc.id)) {
                    fieldIndex = i;
                    break;
                }
            }

            // readFieldEnd is called in each branch before the next readFieldBegin, keeping the
            // protocol's begin/end pairs balanced.
            if (fieldIndex == -1) {            // skip field
                ProtocolUtil.skip(iprot, fieldDesc.type);
                iprot.readFieldEnd();
            } else {     // process field
                // sanity check:  Cheat and use classToTType to translate jType to TType
                final Type type = field[fieldIndex].getGenericType();
                // A wire type that disagrees with the Java field's generic type is skipped,
                // leaving the field at its default value.
                if (fieldDesc.type != classToTType(type)) {
                    ProtocolUtil.skip(iprot, fieldDesc.type);
                    iprot.readFieldEnd();
                } else {
                    Object target = readElement(iprot, classToTType(type), type);
                    iprot.readFieldEnd();

                    try {
                        // set is called without setAccessible, so it can only succeed on fields
                        // reflection may already write.
                        field[fieldIndex].set(o, target);
                    } catch (Exception ex) {
                        Log.error(TAG, "Exception reading struct - cannot set field:" + field[fieldIndex].getName());
                        // The field end has already been read, so continuing only skips marking
                        // the isset flag.
                        continue;
                    }

                    // isSetIndex below zero means the field has no flag; for example isSetIndex 2
                    // sets isSet[2] to true once the value is stored.
                    if (meta[fieldIndex].isSetIndex() >= 0 && isSet != null) {
                        isSet[meta[fieldIndex].isSetIndex()] = true;
                    }
                }
            }
        }

        if (isSet != null) {
            try {
                // Writes back the same array obtained earlier, so the flags set above are kept on
                // the instance.
                vectorField.set(o, isSet);
            } catch (Exception ex) {
                Log.error(TAG, "Exception reading struct - cannot set isSet vector");
            }
        }
        iprot.readStructEnd();

        // Runs the struct's own validate after the whole struct is consumed, so a failure there
        // does not leave the stream partly read.
        validateStruct(o, cls);

        return o;
    }


    /**
     * Only a RegistrarTransportException thrown by validate stops marshaling; a missing method,
     * access problems or other exceptions are logged and the data goes through unvalidated.
     */
    private static void validateStruct(Object o, Class<?> cls) {
        try {
            Method validateMethod = cls.getMethod("validate");
            if (validateMethod != null) {
                validateMethod.invoke(o);
            }
        } catch (SecurityException ex) {
            Log.error(TAG, "Exception calling validate.  data unvalidated");
        } catch (NoSuchMethodException ex) {
            Log.warning(TAG, "No validate method, data unvalidated");
        } catch (IllegalArgumentException ex) {
            Log.error(TAG, "Exception calling validate.  data unvalidated", ex);
        } catch (IllegalAccessException ex) {
            Log.error(TAG, "Exception calling validate.  data unvalidated", ex);
        } catch (InvocationTargetException ex) {
            // Reflection wraps whatever validate threw, so the cause is unwrapped to find a
            // RegistrarTransportException.
            Throwable t = ex.getCause();
            if (t instanceof RegistrarTransportException) {
                throw sneakyThrow((RegistrarTransportException) t);
            } else {
                Log.error(TAG, "Exception calling validate.  data unvalidated", ex);
            }
        }
    }


    /**
     * Writes with validation on and no endpoint serializer; list, map and set elements are always
     * written through this overload.
     */
    public static void writeElement(Protocol oprot, Type o, Object val) {
        writeElement(oprot, o, val, true);
    }

    public static void writeElement(Protocol oprot, Type o, Object val, boolean validate) {
        writeElement(oprot, o, val, validate, null);
    }

    /**
     * The declared Type o chooses the encoding and val is cast to match, so a null or mismatched
     * val for a primitive code fails with a runtime cast or unboxing exception; writeField filters
     * out nulls first.
     */
    public static void writeElement(Protocol oprot, Type o, Object val, boolean validate, EndpointSerializer endpointSerializer) {

        final int tType = classToTType(o);
        switch (tType) {
            case 12: // STRUCT
                writeStruct(oprot, o, val, validate);
                break;
            case 13: // MAP
                writeMap(oprot, o, (Map<?, ?>) val);
                break;
            case 14: // SET
                writeSet(oprot, o, (Set<?>) val);
                break;
            case 15: // LIST
                writeList(oprot, o, (List<?>) val);
                break;
            case 2: // BOOL
                oprot.writeBool((Boolean) val);
                break;
            case 3: // BYTE
                oprot.writeByte((Byte) val);
                break;
            case 6: // I16
                oprot.writeI16((Short) val);
                break;
            case 8: { // I32
                // A plain Integer is written directly; any other value is treated as an enum and
                // converted through its public getValue().
                if (val instanceof Integer) {
                    oprot.writeI32((Integer) val);
                    break;
                }
                try {
                    // getValue must return an Integer; any failure is logged and nothing is
                    // written for this element.
                    Method m = ((Class<?>) o).getMethod("getValue", new Class<?>[]{});
                    if (m != null) {
                        oprot.writeI32(((Integer) m.invoke(val, new Object[]{})).intValue());
                    }
                } catch (Exception ex) {
                    Log.error(TAG, "Exception reading enum", ex);
                }
                break;
            }
            case 10: // I64
                oprot.writeI64((Long) val);
                break;
            case 4: // DOUBLE
                oprot.writeDouble((Double) val);
                break;
            case 11: // STRING
                // For STRING the runtime value, not the declared type, decides between binary,
                // endpoint and text encoding.
                if (val instanceof byte[]) {
                    oprot.writeBinary((byte[]) val);
                    break;
                }
                else if(val instanceof ServiceEndpoint) {
                    // The endpoint is first turned into a string by the serializer, then written
                    // as an ordinary string.
                    if (endpointSerializer != null) {
                        try {
                            oprot.writeString(endpointSerializer.serialize((ServiceEndpoint)val));
                        } catch (IOException ex) {
                            Log.error(TAG, "We couldn't write JSON, something went REALLY wrong");
                            throw sneakyThrow(new RegistrarTransportException("Could not serialize service endpoint"));
                        }
                    } else {
                        Log.error(TAG, "Trying to serialize endpoint without providing mechanism");
                        throw sneakyThrow(new RegistrarTransportException("Could not serialize service endpoint"));
                    }
                }
                else {
                    // String
                    oprot.writeString((String) val);
                }
            default:
                break;
        }
    }

    /**
     * Writes with validation on and no endpoint serializer.
     */
    public static void writeField(Protocol oprot, short id, Type o, Object val, String name) {
        writeField(oprot, id, o, val, name, true, null);
    }

    /**
     * A null val writes nothing, not even the field header, so the field is simply absent on the
     * wire.
     */
    public static void writeField(Protocol oprot, short id, Type o, Object val, String name, boolean validate, EndpointSerializer endpointSerializer) {

        // The field name is the given name with the id appended, for example name "count" and id 3
        // give "count3".
        FieldDesc field = new FieldDesc(name + id, classToTType(o), id);
        final int tType = classToTType(o);

        Log.debug(TAG, "Writing Field. Type=" + o + "  TType=" + tType);

        if (val != null) {
            oprot.writeFieldBegin(field);
            writeElement(oprot, o, val, validate, endpointSerializer);
            oprot.writeFieldEnd();
        }
    }


    /**
     * Serializes a List.  Thrift lists are Java Collection Lists
     *
     * @param type  must be a ParameterizedType of List with 1 Type parameter.
     */
    private static void writeList(Protocol oprot, Type type, List<?> l) {
        // Needs exactly one type argument; its type code goes into the list header and every
        // element is written with it.
        Type tp[] = null;
        if (type instanceof ParameterizedType) {
            tp = ((ParameterizedType) type).getActualTypeArguments();
        }
        if (tp == null || tp.length != 1) {
            Log.debug(TAG, "List parameters not preserved");
            throw sneakyThrow(new RegistrarTransportException("List has too many types, or is not parameterized"));
        }

        // The header carries the element type code and the count, which readList later relies on
        // to know how many elements follow.
        ListDesc list = new ListDesc(classToTType(tp[0]), l.size());
        oprot.writeListBegin(list);
        for (Object o : l) {
            writeElement(oprot, tp[0], o);
        }
        oprot.writeListEnd();
    }

    /**
     * Entries are written key then value per entry, matching the order readMap expects.
     */
    private static void writeMap(Protocol oprot, Type type, Map<?, ?> m) {
        Type tp[] = null;
        if (type instanceof ParameterizedType) {
            tp = ((ParameterizedType) type).getActualTypeArguments();
        }
        if (tp == null || tp.length != 2) {
            throw sneakyThrow(new RegistrarTransportException("Map has too many types, or is not parameterized"));
        }

        // Both key and value type codes come from the declared type arguments, not from the
        // runtime entries.
        MapDesc map = new MapDesc(classToTType(tp[0]), classToTType(tp[1]), m.size());
        oprot.writeMapBegin(map);
        for (java.util.Map.Entry<?, ?> e : m.entrySet()) {
            writeElement(oprot, tp[0], e.getKey());
            writeElement(oprot, tp[1], e.getValue());
        }
        oprot.writeMapEnd();
    }

    /**
     * Elements follow the set's own iteration order; the header count comes from set.size().
     */
    private static void writeSet(Protocol oprot, Type type, Set<?> set) {
        Type tp[] = null;
        if (type instanceof ParameterizedType) {
            tp = ((ParameterizedType) type).getActualTypeArguments();
        }
        if (tp == null || tp.length != 1) {
            throw sneakyThrow(new RegistrarTransportException("Set has too many types, or is not parameterized"));
        }

        SetDesc desc = new SetDesc(classToTType(tp[0]), set.size());
        oprot.writeSetBegin(desc);
        for (Object o : set) {
            writeElement(oprot, tp[0], o);
        }
        oprot.writeSetEnd();
    }

    /**
     * The validate flag applies only to this struct; nested structs are written through
     * writeField's default overload, which always validates them.
     */
    private static void writeStruct(Protocol oprot, Type o, Object arg, boolean validate) {
        if (o.equals(DeviceCallback.class)) {
            Log.debug(TAG, "legacy DeviceCallback writeStruct marshaling");
            // Writes a copy built from arg rather than arg itself.
            DeviceCallback d = new DeviceCallback((DeviceCallback) arg);
            d.write(oprot);
            return;
        }

        Class<?> cls = (Class<?>) o;
        Field[] field = cls.getDeclaredFields();
        TFieldMetadata[] meta = new TFieldMetadata[field.length];

        // Validation happens before any bytes of the struct are written, so a failing validate
        // leaves nothing partial from this struct.
        if (validate) {
            validateStruct(arg, cls);
        }

        boolean[] isSet = null;
        Field vectorField = null;

        for (int i = 0; i < field.length; i++) {
            meta[i] = field[i].getAnnotation(TFieldMetadata.class);
            if (vectorField == null && field[i].getName().equals("__isset_vector")) {
                vectorField = field[i];
            }
        }

        // The isset array decides which primitive-style fields are written; without it only fields
        // with no flag (isSetIndex -1) can be written.
        if (vectorField != null) {
            vectorField.setAccessible(true);
            try {
                isSet = (boolean[]) vectorField.get(arg);
            } catch (Exception ex) {
                Log.error(TAG, "Exception writing struct - cannot get isSet vector");
            }
        }

        // The struct name written in the header is the class's simple name.
        oprot.writeStructBegin(new StructDesc(cls.getSimpleName()));
        for (int i = 0; i < field.length; i++) {
            TFieldMetadata mField = meta[i];
            // Fields without TFieldMetadata are internal and never written.
            if (mField == null) {
                continue;
            }

            final int isSetIndex = mField.isSetIndex();
            boolean doSave = false;
            Object target;
            try {
                // A field that cannot be read is treated as null, which drops it from the output.
                target = field[i].get(arg);
            } catch (Exception ex) {
                Log.error(TAG, "Exception writing struct - cannot get field:" + field[i].getName());
                target = null;
            }

            // Fields without a flag are written when non-null; flagged fields are written only
            // when their flag is true, for example isSet[1] false skips the field even if it holds
            // a value.
            if ((isSetIndex == -1) && (target != null)) {
                doSave = true;
            } else if (isSet != null && isSetIndex >= 0 && isSet[isSetIndex]) {
                doSave = true;
            }

            if (doSave) {
                // Nested values go through the overload that validates and has no endpoint
                // serializer.
                writeField(oprot, mField.id(), field[i].getGenericType(), target, field[i].getName());
            }
        }
        // The STOP marker ends the field list that readStruct and readFields loop over.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Throws the given checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics erasure removes the cast at runtime, so a checked exception escapes without a
        // throws clause; the RuntimeException return type lets callers write "throw
        // sneakyThrow(...)" so the compiler sees the path end.
        throw (T) thrown;
    }
}
