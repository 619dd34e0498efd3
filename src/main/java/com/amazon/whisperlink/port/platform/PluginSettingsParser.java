/*
 * Parses a settings XML stream into a map from lowercased namespace to a name-to-value map.
 * loadSettings returns null for null input, turns parse and read failures into null, and closes
 * the stream. parse walks the root's children, and skip consumes each child's whole subtree, so
 * the loop only ever sees direct children.
 */
package com.amazon.whisperlink.port.platform;

import android.content.Context;
import android.util.Xml;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginSettingsParser {

    private static final String NAME_SPACE = null;
    private static final String TAG = "PluginSettingsParser";
    private static final String TAG_ROOT = "whisperplay-component-settings";
    private static final String TAG_SETTING = "setting";
    private static final String ATTR_NAMESPACE = "namespace";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_VALUE = "value";

    /**
     * Takes ownership of input and closes it on every path after the null check; null means no
     * settings, as distinct from an empty map.
     */
    public static Map<String, Map<String, String>> loadSettings(Context context, InputStream input) {
        if (input == null) {
            return null;
        }
        try {
            return parse(input);
        } catch (XmlPullParserException e) {
            Log.error(TAG, "Fail to parse settings file.", e);
            return null;
        } catch (IOException e) {
            Log.error(TAG, "Error reading settings file", e);
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    private static Map<String, Map<String, String>> parse(InputStream input) throws XmlPullParserException, IOException {

        Map<String, Map<String, String>> settings = new HashMap<String, Map<String, String>>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(input, null);
        parser.nextTag();

        // Throws XmlPullParserException unless the first tag is the expected root, and
        // loadSettings turns that into null.
        parser.require(XmlPullParser.START_TAG, NAME_SPACE, TAG_ROOT);

        // Because skip consumes each child up to its own end tag, the first END_TAG seen here is
        // the root's, which ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(TAG_SETTING)) {
                String namespace = parser.getAttributeValue(null, ATTR_NAMESPACE);
                // A missing or empty namespace defaults to applocal, and keys are lowercased, so
                // namespace="DeviceGlobal" is stored as "deviceglobal".
                if (StringUtil.isEmpty(namespace)) {
                    namespace = "applocal";
                }
                namespace = namespace.toLowerCase();
                Map<String, String> values = settings.get(namespace);
                if (values == null) {
                    values = new HashMap<String, String>();
                    settings.put(namespace, values);
                }
                // A later setting with the same name in the same namespace overwrites the earlier
                // one; a missing name or value attribute stores null.
                values.put(parser.getAttributeValue(null, ATTR_NAME),
                        parser.getAttributeValue(null, ATTR_VALUE));
                skip(parser);
            } else {
                skip(parser);
            }
        }
        return settings;
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // For <setting><x/></setting> depth goes 1, then 2 at x's start, 1 at x's end and 0 at
        // setting's end, leaving the parser on setting's END_TAG.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
            }
        }
    }
}
