/*
 * Converts objects to a String and back into a requested class.
 */
package com.zendesk.sdk.network.impl;

interface Serializer {
    String serialize(Object object);

    <E> E deserialize(Object input, Class<E> tClass);
}
