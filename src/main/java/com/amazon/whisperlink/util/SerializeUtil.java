/*
 * Converts Thrift objects, and lists of Description in particular, to and from bytes with one
 * shared binary-protocol serializer and one shared deserializer. Each shared instance has its own
 * lock, so only one thread uses it at a time, while a serialize and a deserialize can run at once.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionList;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.BinaryProtocolFactory;
import unnamed.ThriftBase;
import unnamed.ThriftDeserializer;
import unnamed.ThriftSerializer;

public class SerializeUtil {
    private static final ThriftDeserializer DESERIALIZER = new ThriftDeserializer(new BinaryProtocolFactory());
    private static final Lock deserializeLock = new ReentrantLock();
    private static final ThriftSerializer SERIALIZER = new ThriftSerializer(new BinaryProtocolFactory());
    private static final Lock serializeLock = new ReentrantLock();

    public static void deserialize(ThriftBase object, byte[] data) {
        // Locks before the call and unlocks in finally, so a failing deserialize still releases
        // the lock.
        deserializeLock.lock();
        try {
            DESERIALIZER.deserialize(object, data);
        } finally {
            deserializeLock.unlock();
        }
    }

    public static List<Description> deserializeServices(byte[] data) {
        // The wrapper is new on each call, so the lock only has to guard the shared deserializer;
        // the returned list comes from this wrapper.
        DescriptionList descriptionList = new DescriptionList();
        deserializeLock.lock();
        try {
            DESERIALIZER.deserialize(descriptionList, data);
            List<Description> services = descriptionList.getServices();
            return services;
        } finally {
            deserializeLock.unlock();
        }
    }

    public static byte[] serialize(ThriftBase descriptionList) {
        serializeLock.lock();
        try {
            byte[] serialize = SERIALIZER.serialize(descriptionList);
            return serialize;
        } finally {
            serializeLock.unlock();
        }
    }

    public static byte[] serializeServices(List<Description> services) {
        DescriptionList descList;
        serializeLock.lock();
        try {
            // Wraps the services in a DescriptionList so the bytes match what deserializeServices
            // reads back.
            descList = new DescriptionList(services);
            byte[] serialize = SERIALIZER.serialize(descList);
            return serialize;
        } finally {
            serializeLock.unlock();
        }
    }
}
