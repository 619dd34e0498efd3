/*
 * Describes a service from the values in a ServiceDescriptionParameters object and builds a new
 * Description from them on each request; subclasses read the protected action, service, context
 * and package fields. getId reports the sid of that freshly built Description, and
 * getApplicationId reports the target package.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.internal.LazyStartableServiceDescription;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.List;

public abstract class AbstractServiceDescription implements LazyStartableServiceDescription {

    protected static final String TAG = "ServiceDescription";
    private final String sid;
    private final List<AccessLevel> accessLevels;
    private final List<Security> security;
    private final List<Flags> flags;
    private final Short version; // Nullable
    private final String appData;
    protected final String action;
    protected final String service;
    protected final Context baseContext;
    protected final String targetPackage;

    /**
     * Each field is set once here. accessLevels, security and flags keep the same list instances
     * the parameters hold and must be non-null, because getDescription calls size() on them.
     * appData is truncated once, here, so every Description carries the truncated value.
     */
    public AbstractServiceDescription(ServiceDescriptionParameters builder) {
        sid = builder.sid;
        accessLevels = builder.accessLevels;
        security = builder.security;
        flags = builder.flags;
        version = builder.version;
        appData = WhisperLinkUtil.truncateAppData(builder.appData, TAG);
        action = builder.action;
        service = builder.service;
        baseContext = builder.baseContext;
        targetPackage = builder.targetPackage;
    }

    @Override
    public String getId() {
        return getDescription().getSid();
    }

    @Override
    public String getApplicationId(){
        return targetPackage;
    }

    @Override
    public Description getDescription(){
        // Each non-empty enum list is folded into one bitfield. An empty list or a null version
        // leaves that field unset; for example, with no flags, setFlags is never called.
        Description desc = new Description();
        desc.setSid(sid);
        if(accessLevels.size() != 0) {
            desc.setAccessLevel(ThriftEnumBitFieldUtil.newBitfield(
                    accessLevels.toArray(new AccessLevel[accessLevels.size()])));
        }
        if(security.size() != 0) {
            desc.setSecurity(ThriftEnumBitFieldUtil.newBitfield(
                    security.toArray(new Security[security.size()])));
        }
        if(flags.size() != 0) {
            desc.setFlags(ThriftEnumBitFieldUtil.newBitfield(
                    flags.toArray(new Flags[flags.size()])));
        }
        if(version != null) {
            desc.setVersion(version);
        }
        desc.setAppData(appData);
        return desc;
    }
}
