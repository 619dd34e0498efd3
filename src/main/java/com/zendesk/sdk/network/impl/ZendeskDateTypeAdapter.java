/*
 * Gson adapter that writes and reads Date values as fixed-pattern UTC strings and maps JSON null
 * to a null Date in both directions.
 */
package com.zendesk.sdk.network.impl;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates as the Zendesk API writes them: ISO 8601 in UTC, "2017-01-31T12:00:00Z". */
class ZendeskDateTypeAdapter extends TypeAdapter<Date> {

    /**
     * A new formatter per call, because SimpleDateFormat is not thread-safe; Locale.US keeps the
     * digits ASCII whatever the device locale.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(format().format(value));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // A string off the pattern, such as one with milliseconds, raises ParseException,
            // which is rethrown as IOException to fit Gson's read signature.
            return format().parse(in.nextString());
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }
}
