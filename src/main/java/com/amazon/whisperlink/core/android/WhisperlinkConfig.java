/*
 * Reads a compiled XML resource whose root is whisperplay. Each service element under services
 * becomes a LazyStartableServiceDescription, and each application element under dial becomes a
 * LazyStartable; the DescriptionFactory builds both. processConfigs is the entry point: it stores
 * the target package that both element parsers copy into every description, then walks the
 * document with parseXML and closes the parser even on error. Results are appended to the public
 * services and dialServices lists, which this code never clears, so repeated calls accumulate
 * entries, and a rejected element is still appended as null.
 */
package com.amazon.whisperlink.core.android;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.amazon.whisperlink.internal.LazyStartable;
import com.amazon.whisperlink.internal.LazyStartableServiceDescription;
import com.amazon.whisperlink.platform.DescriptionFactory;
import com.amazon.whisperlink.platform.ServiceDescriptionParameters;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WhisperlinkConfig {
    private final Context baseContext;

    /**
     * Set by processConfigs before parsing starts; null until then.
     */
    private String targetPackage;

    /**
     * Public and mutable; parseXML fills it in document order.
     */
    public List<LazyStartable> dialServices;
    public List<LazyStartableServiceDescription> services = new LinkedList<>();
    private final DescriptionFactory descriptionFactory;

    /**
     * Holds the same value as the private root tag name WP_TAG.
     */
    public static final String WP_METADATA_TAG = "whisperplay";

    private static final String TAG = "WhisperlinkConfig";

    private static final String SERVICE_TAG = "service";
    private static final String WP_TAG = "whisperplay";
    private static final String SID_TAG = "sid";

    private static final String SERVICES_TAG = "services";
    private static final String DIAL_TAG = "dial";
    private static final String ACCESS_LEVELS_TAG = "accessLevels";
    private static final String SECURITIES_TAG = "securities";
    private static final String FLAGS_TAG = "flags";

    private static final String ACCESS_LEVEL_TAG = "accessLevel";
    private static final String APP_DATA_TAG = "appData";
    private static final String SECURITY_TAG = "security";
    private static final String START_ACTION_TAG = "startAction";
    private static final String START_SERVICE_TAG = "startService";
    private static final String VERSION_TAG = "version";

    private static final String APPLICATION_TAG = "application";
    private static final String DIAL_ID_TAG = "dialid";
    private static final String OPTIONAL_INFO_TAG = "optionalInfo";
    private static final String STOP_ACTION_TAG = "stopAction";
    private static final String AUTHORIZED_TAG = "authorizedDomain";

    public WhisperlinkConfig(Context c, DescriptionFactory descripFactory) {
        dialServices = new LinkedList<>();
        baseContext = c;
        descriptionFactory = descripFactory;
    }

    /**
     * Reads the children of one application element into a string map keyed TargetPackage, DialId,
     * StartAction, StopAction and AuthorizedDomain, where a repeated child overwrites the earlier
     * value. Returns null when StringUtil.isEmpty reports the DialId empty.
     */
    private LazyStartable parseDialServiceTag(XmlResourceParser parser) throws XmlPullParserException, IOException {

        Map<String, String> params = new HashMap<>();
        params.put("TargetPackage", targetPackage);

        // nextText leaves the parser on the child's end tag, so next() reaches either the
        // following child's start tag or, normally, this element's end tag, which ends the loop.
        while (parser.next() == XmlPullParser.START_TAG) {
            String name = parser.getName();

            if (name.equals(DIAL_ID_TAG)) {
                // nextText throws XmlPullParserException if the child holds nested elements
                // instead of text.
                params.put("DialId", parser.nextText());
            } else if (name.equals(START_ACTION_TAG)) {
                params.put("StartAction", parser.nextText());
            } else if (name.equals(STOP_ACTION_TAG)) {
                params.put("StopAction", parser.nextText());
            } else if (name.equals(AUTHORIZED_TAG)) {
                params.put("AuthorizedDomain", parser.nextText());
            } else {
                // Unrecognised tags are logged and skipped with their content.
                Log.error(TAG, "Imparseable Tag " + name);
                skipTag(parser);
            }
        }

        if (StringUtil.isEmpty(params.get("DialId"))) {
            Log.error(TAG, "Invalid Whisperplay XML, Dial application name must be specified");
            return null;
        }

        return descriptionFactory.createLazyStartableDialApplicationDescription(baseContext, params);
    }

    /**
     * Builds ServiceDescriptionParameters from one service element. A single accessLevel or
     * security child adds one value, while accessLevels, securities and flags wrap lists of
     * values; any other child goes through skipTag.
     */
    private LazyStartableServiceDescription parseServiceTag(XmlResourceParser parser) throws XmlPullParserException, IOException {

        ServiceDescriptionParameters serviceDescriptionParams = new ServiceDescriptionParameters();

        serviceDescriptionParams.baseContext = baseContext;
        serviceDescriptionParams.targetPackage = targetPackage;

        while (parser.next() == XmlPullParser.START_TAG) {
            String name = parser.getName();

            if (name.equals(SID_TAG)) {
                serviceDescriptionParams.sid = parser.nextText();
            } else if (name.equals(ACCESS_LEVEL_TAG)) {
                // A null lookup result is logged and the entry dropped, and parsing continues.
                AccessLevel acl = AccessLevel.findByName(parser.nextText());
                if (acl != null) {
                    serviceDescriptionParams.accessLevels.add(acl);
                } else {
                    Log.error(TAG,
                            "Invalid Whisperplay XML, Access Level Not Parsed");
                }
            } else if (name.equals(ACCESS_LEVELS_TAG)) {
                // In this group form, every child's text is read as a level, whatever the child's
                // own tag name.
                while (parser.next() == XmlPullParser.START_TAG) {
                    AccessLevel acl = AccessLevel.findByName(parser.nextText());
                    if (acl != null) {
                        serviceDescriptionParams.accessLevels.add(acl);
                    } else {
                        Log.error(TAG,
                                "Invalid Whisperplay XML, Access Level Not Parsed");
                    }
                }
            } else if (name.equals(SECURITY_TAG)) {
                Security security = Security.findByName(parser.nextText());
                if (security != null) {
                    serviceDescriptionParams.security.add(security);
                } else {
                    Log.error(TAG,
                            "Invalid Whisperplay XML, Security Level Not Parsed");
                }
            } else if (name.equals(SECURITIES_TAG)) {
                while (parser.next() == XmlPullParser.START_TAG) {
                    Security security = Security.findByName(parser.nextText());
                    if (security != null) {
                        serviceDescriptionParams.security.add(security);
                    } else {
                        Log.error(TAG,
                                "Invalid Whisperplay XML, Security Level Not Parsed");
                    }
                }
            } else if (name.equals(START_ACTION_TAG)) {
                serviceDescriptionParams.action = parser.nextText();
            } else if (name.equals(START_SERVICE_TAG)) {
                serviceDescriptionParams.service = parser.nextText();
            } else if (name.equals(FLAGS_TAG)) {
                // Follows the same group pattern as accessLevels, collecting Flags values.
                while (parser.next() == XmlPullParser.START_TAG) {
                    Flags flag = Flags.findByName(parser.nextText());
                    if (flag != null) {
                        serviceDescriptionParams.flags.add(flag);
                    } else {
                        Log.error(TAG,
                                "Invalid Whisperplay XML, Security Level Not Parsed");
                    }
                }
            } else if (name.equals(VERSION_TAG)) {
                String version = parser.nextText();
                try {
                    // Short.valueOf accepts -32768 to 32767; for example, "70000" or "1.0" throws,
                    // and version keeps its prior value.
                    serviceDescriptionParams.version = Short.valueOf(version);
                } catch (NumberFormatException nfe) {
                    Log.error(TAG,
                            "Invalid Whisperplay XML, Version Level Not Parsed:" + version);
                }
            } else if (name.equals(APP_DATA_TAG)) {
                serviceDescriptionParams.appData = parser.nextText();
            } else {
                Log.error(TAG, "Imparseable Tag " + name);
                skipTag(parser);
            }
        }

        // A service needs a sid; the other fields are optional and keep whatever they held before
        // parsing.
        if (StringUtil.isEmpty(serviceDescriptionParams.sid)) {
            Log.error(TAG,
                    "Invalid Whisperplay XML, Service ID must be specified");
            return null;
        }

        return descriptionFactory.createLazyStartableServiceDescription(serviceDescriptionParams);

    }

    private static void skipTag(XmlResourceParser parser) throws XmlPullParserException, IOException {
        // depth starts at 1 because the parser is already on the skipped start tag. For
        // <a><b/></a>: b's start gives 2, b's end 1 and a's end 0, leaving the parser on a's end
        // tag so the caller's next() moves past it.
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
    }

    private void parseXML(XmlResourceParser parser) throws XmlPullParserException, IOException {
        // The first event is discarded; the second must be the whisperplay start tag, or nothing
        // is parsed.
        parser.next();

        if (parser.next() != XmlPullParser.START_TAG
                || !parser.getName().equals(WP_TAG)) {
            Log.error(TAG, "Invalid Whisperplay XML, aborting");
            return;
        }

        while (parser.next() == XmlPullParser.START_TAG) {
            String name = parser.getName();

            if (name.equals(SERVICES_TAG)) {
                // Only consecutive service start tags are read; any other event ends this section.
                while (parser.next() == XmlPullParser.START_TAG
                        && parser.getName().equals(SERVICE_TAG)) {
                    services.add(parseServiceTag(parser));
                }
            } else if (name.equals(DIAL_TAG)) {
                while (parser.next() == XmlPullParser.START_TAG && parser.getName().equals(APPLICATION_TAG)) {
                    dialServices.add(parseDialServiceTag(parser));
                }
            } else {
                // Only the tag name is logged; the parser stays on this start tag, so the next
                // loop step reads its first child or its end tag.
                Log.error(TAG,
                        "Invalid Whisperplay XML, skipping " + name + " tag");
            }
        }

        // Reaching the root's end tag means the whole document was consumed, and anything else is
        // logged; the parser is closed on both paths.
        if (parser.getEventType() == XmlPullParser.END_TAG
                && parser.getName().equals(WP_TAG)) {
            parser.close();
        } else {
            Log.error(TAG, "Invalid Whisperplay XML, aborting");
            parser.close();
        }
    }

    public void processConfigs(XmlResourceParser parser, String target) throws XmlPullParserException, IOException {
        targetPackage = target;
        try {
            // The finally block closes the parser even when parsing throws.
            parseXML(parser);
        } finally {
            parser.close();
        }
    }
}
