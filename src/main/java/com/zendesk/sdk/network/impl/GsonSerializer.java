/*
 * Turns objects into JSON text and back through the injected Gson; deserialize returns null for
 * any input that is not a String.
 */
package com.zendesk.sdk.network.impl;

import com.google.gson.Gson;

/** JSON through the SDK's Gson. */
class GsonSerializer implements Serializer {

    private final Gson gson;

    GsonSerializer(Gson gson) {
        this.gson = gson;
    }

    @Override
    public String serialize(Object object) {
        return gson.toJson(object);
    }

    @Override
    public <E> E deserialize(Object input, Class<E> tClass) {
        return input instanceof String ? gson.fromJson((String) input, tClass) : null;
    }
}
