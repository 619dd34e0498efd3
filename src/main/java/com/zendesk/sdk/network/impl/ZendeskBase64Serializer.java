/*
 * Wraps another serializer: its text is encoded as UTF-8 bytes in Base64 with NO_WRAP, so the
 * output has no line breaks, and deserialize reverses both steps before delegating.
 */
package com.zendesk.sdk.network.impl;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Another serializer's text as Base64, to travel in a URL query. */
class ZendeskBase64Serializer implements Serializer {

    private final Serializer serializer;

    ZendeskBase64Serializer(Serializer serializer) {
        this.serializer = serializer;
    }

    @Override
    public String serialize(Object object) {
        return Base64.encodeToString(serializer.serialize(object).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Override
    public <E> E deserialize(Object input, Class<E> tClass) {
        // Non-string input yields null without calling the inner serializer.
        return input instanceof String
                ? serializer.deserialize(new String(Base64.decode((String) input, Base64.NO_WRAP), StandardCharsets.UTF_8), tClass)
                : null;
    }
}
