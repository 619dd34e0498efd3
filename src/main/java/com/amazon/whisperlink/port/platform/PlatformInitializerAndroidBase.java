/*
 * Discovers plugin configuration classes in dex code, loads them into a plugin store, and builds
 * transport channel factories and platform features from that store for an Android platform.
 * activatePlugIns scans the Whisperplay SDK package and then the app for class names, and
 * loadPlugins instantiates each one and adds the factories it returns to the static mPlugIns.
 * createExternalPluginChannels, createInternalPluginChannels and loadPluginFeatures read those
 * factories back, so they find nothing until activatePlugIns has run. getFeature and
 * supportsFeature see features only after loadPluginFeatures. bootstrapLocalSettings stands apart:
 * it reads an asset settings file through PluginSettingsParser and presets the remote settings
 * monitor.
 */
package com.amazon.whisperlink.port.platform;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.PlugInStore;
import com.amazon.whisperlink.platform.PluginFeatureFactory;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.platform.plugin.PlugInConfiguration;
import com.amazon.whisperlink.transport.ComChannelFactoryFactory;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Log;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlatformInitializerAndroidBase {
    private static final String PLUGIN_PACKAGE = "com.amazon.whisperlink.plugin.config.";

    private static final String TAG = "PlatformInitializerAndroidBase";

    private static final String PLUGIN_SETTINGS_FILE = "whisperplay/settings.xml";

    /**
     * Static, so every instance of this class and its subclasses shares one store, and factories
     * added by any instance's activatePlugIns are seen by all of them.
     */
    protected static PlugInStore mPlugIns = new PlugInStore();

    /**
     * Filled only through PluginFeatureFactory.createFeatures in loadPluginFeatures, and keyed by
     * feature class so that getFeature can cast the value back to that class.
     */
    protected Map<Class<? extends PlatformFeature>, PlatformFeature> mDynamicFeatures = new HashMap<Class<? extends PlatformFeature>, PlatformFeature>();

    /**
     * Finds all classes directly in
     * <p/>
     * com.amazon.whisperlink.plugin.config that are not inner classes
     *
     * @param context context whose package code is scanned
     */
    private List<String> findPluginsInPackage(Context context, List<String> plugins) {
        // When a list is passed in, names are appended to it and the same object is returned, so a
        // caller can chain scans of several packages into one list.
        if (plugins == null) {
            plugins = new LinkedList<String>();
        }

        DexFile dx = null;
        try {
            dx = new DexFile(context.getPackageCodePath());
            for (Enumeration<String> entries = dx.entries(); entries.hasMoreElements(); ) {
                String entry = entries.nextElement();
                if (entry.startsWith(PLUGIN_PACKAGE)) {
                    String className = entry.substring(PLUGIN_PACKAGE.length());
                    // Keeps only top-level classes directly in the config package: for
                    // "com.amazon.whisperlink.plugin.config.Foo" the rest is "Foo" and is kept,
                    // while "...config.Foo$1" (nested class) and "...config.sub.Bar" (subpackage)
                    // are dropped.
                    if (className.indexOf('$') == -1 && className.indexOf('.') == -1) {
                        plugins.add(entry);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // A read failure is only logged, and names added before it stay in the list. A host
            // that can't read the code as dex (such as a JVM test host) fails at run time; the
            // platform then starts without plugins.
            Log.debug("PlatformInitializerAndroidBase", "Error gettings plugins:", e);
        } finally {
            if (null != dx) {
                try {
                    dx.close();
                } catch (IOException e) {

                    Log.warning("PlatformInitializerAndroidBase", "Exception closing DEX file");
                }
            }
        }
        return plugins;
    }

    /**
     * Finds the plugins in the Whisperplay SDK package, if it is installed.
     * On failure the given list is returned unchanged.
     */
    private List<String> getPluginsFromSDKPackage(Context context, List<String> plugins) {
        // Starts as the caller's list, so a failed lookup returns it unchanged; with a null
        // argument that result is null, which findPluginsInPackage later replaces with a new list.
        List<String> localplugins = plugins;
        try {
            String packageName = "com.amazon.whisperplay.contracts";
            // createPackageContext throws NameNotFoundException when the SDK package is not
            // installed, and that case is only a warning.
            Context sdkContext = context.createPackageContext(packageName, 0);
            localplugins = findPluginsInPackage(sdkContext, plugins);
        } catch (NameNotFoundException e1) {
            Log.warning("PlatformInitializerAndroidBase", "No Whisperplay SDK package");
        } catch (Exception e) {
            Log.error("PlatformInitializerAndroidBase", "Cannot access sdk assets");
        }
        return localplugins;
    }

    private <F extends PlatformFeature> boolean isDynamicFeatureSupported(Class<F> clazz) {
        return mDynamicFeatures.containsKey(clazz);
    }

    // instantiates each plugin configuration class and registers its factories
    private void loadPlugins(Context context, List<String> plugins) {
        for (String plugin : plugins) {
            try {
                Log.debug("PlatformInitializerAndroidBase", "Loading class:" + plugin);
                // Class.forName uses this class's loader. A name it cannot resolve, or a class
                // that cannot be instantiated, is logged and skipped, and the loop goes on with
                // the next name.
                Class<?> aClass = Class.forName(plugin);
                Object o = aClass.newInstance();
                if (o instanceof PlugInConfiguration) {
                    // The returned map goes straight into the shared store; the context here is
                    // the application context passed by activatePlugIns.
                    Map<Class<?>, Object> factories = ((PlugInConfiguration) o).initPlugin(context);
                    mPlugIns.addFactories(factories);
                    Log.debug("PlatformInitializerAndroidBase", plugin + " Loaded and configured");
                } else {
                    Log.error("PlatformInitializerAndroidBase", "Not a Plug In:" + plugin);
                    // This exception is caught by the catch (Exception) below in the same
                    // iteration, so a class that is not a plugin is logged twice and the remaining
                    // plugins still load.
                    throw new RuntimeException("Not a Plugin:" + plugin);
                }
            } catch (ClassNotFoundException e) {
                Log.error("PlatformInitializerAndroidBase", "Exception loading plugin.", e);
            } catch (InstantiationException e) {
                Log.error("PlatformInitializerAndroidBase", "Cannot create plugin.", e);
            } catch (IllegalAccessException e) {
                Log.error("PlatformInitializerAndroidBase", "Exception loading plugin.", e);
            } catch (Exception e) {
                Log.error("PlatformInitializerAndroidBase", "Exception configuring plugin.", e);
            }
        }
    }

    /**
     * Finds plugin classes in the SDK package and in the app and loads them.
     */
    protected void activatePlugIns(Context context) {
        Log.debug("PlatformInitializerAndroidBase", "ENTER Activate Plugins");

        // The SDK package is scanned first and the app second, into one list; a name present in
        // both appears twice and is loaded twice.
        List<String> plugins = getPluginsFromSDKPackage(context, null);
        plugins = findPluginsInPackage(context.getApplicationContext(), plugins);
        // An empty list, as when both scans fail, skips loading entirely.
        if (null != plugins && plugins.size() > 0) {
            Log.info("PlatformInitializerAndroidBase", "Plugins Found:" + plugins.size());
            loadPlugins(context.getApplicationContext(), plugins);
        }
        Log.debug("PlatformInitializerAndroidBase", "EXIT Activate Plugins");

    }

    protected void addExternalChannel(Map<String, TExternalCommunicationChannelFactory> channels, TExternalCommunicationChannelFactory factory) {
        try {
            // Channels are keyed by channel id, so a factory whose id is already in the map
            // replaces the earlier one; any exception, including one from
            // getCommunicationChannelId, only logs a warning and leaves the factory out.
            channels.put(factory.getCommunicationChannelId(), factory);
        } catch (Exception e) {
            Log.warning("PlatformInitializerAndroidBase", "Failed to load external transport: " + factory + "message=" + e.getMessage());
        }
    }

    protected void addInternalChannel(Map<String, TInternalCommunicationChannelFactory> channels, TInternalCommunicationChannelFactory factory) {
        // Unlike addExternalChannel, nothing is caught here, so an exception from the factory
        // reaches the caller and ends createInternalPluginChannels.
        channels.put(factory.getCommunicationChannelId(), factory);
    }

    /**
     * Process the settings file in the whisperplay directory of the assets
     *
     * @param context Application Context used to access resources
     */
    public void bootstrapLocalSettings(Context context) {
        InputStream settingsFile = null;
        try {
            // A missing asset throws IOException; settingsFile then stays null, loadSettings
            // returns null for it, and the method returns without touching the monitor.
            settingsFile = context.getResources().getAssets().open(PLUGIN_SETTINGS_FILE);
        } catch (IOException e) {
            // Ignore no settings file
        }
        Map<String, Map<String, String>> settingsMap = PluginSettingsParser.loadSettings(context, settingsFile);
        if (settingsMap == null) {
            return;
        }
        RemoteSettingsMonitor aSettingsMon = PlatformManager.getPlatformManager().getRemoteSettingsMonitor();
        Set<String> namespaces = settingsMap.keySet();
        for (String namespace : namespaces) {
            // The parser lowercases namespace keys, so they are matched against the enum names
            // ignoring case; a namespace that matches none of the three is dropped.
            if (RemoteSettingsMonitor.Namespace.AppLocal.name().equalsIgnoreCase(namespace)) {
                aSettingsMon.presetLocalValues(RemoteSettingsMonitor.Namespace.AppLocal, settingsMap.get(namespace));
            } else if (RemoteSettingsMonitor.Namespace.DeviceGlobal.name().equalsIgnoreCase(
                    namespace)) {
                aSettingsMon.presetLocalValues(RemoteSettingsMonitor.Namespace.DeviceGlobal, settingsMap.get(namespace));
            } else if (RemoteSettingsMonitor.Namespace.Default.name().equalsIgnoreCase(namespace)) {
                aSettingsMon.presetLocalValues(RemoteSettingsMonitor.Namespace.Default, settingsMap.get(namespace));
            }
        }
    }

    protected void createExternalPluginChannels(Map<String, TExternalCommunicationChannelFactory> channels) {
        List<ComChannelFactoryFactory> factoryFactories = mPlugIns.getFactories(ComChannelFactoryFactory.class);
        if (factoryFactories != null) {
            for (Object factory : factoryFactories) {
                // createFactories is called anew on each pass, and createInternalPluginChannels
                // calls it too, so each ComChannelFactoryFactory is asked once per method; only
                // external-typed results are kept here.
                TCommunicationChannelFactory[] chans = ((ComChannelFactoryFactory) factory).createFactories();
                if (chans != null) {
                    for (TCommunicationChannelFactory factoryInstance : chans)
                        if (factoryInstance instanceof TExternalCommunicationChannelFactory)
                            addExternalChannel(channels, (TExternalCommunicationChannelFactory) factoryInstance);
                }
            }
        }
    }

    protected void createInternalPluginChannels(Map<String, TInternalCommunicationChannelFactory> channels) {
        List<ComChannelFactoryFactory> factoryFactories = mPlugIns.getFactories(ComChannelFactoryFactory.class);
        if (factoryFactories != null) {
            for (Object factory : factoryFactories) {
                // Mirrors createExternalPluginChannels but keeps only internal-typed factories; a
                // null array from createFactories is skipped.
                TCommunicationChannelFactory[] chans = ((ComChannelFactoryFactory) factory).createFactories();
                if (chans != null) {
                    for (TCommunicationChannelFactory factoryInstance : chans)
                        if (factoryInstance instanceof TInternalCommunicationChannelFactory)
                            addInternalChannel(channels, (TInternalCommunicationChannelFactory) factoryInstance);
                }
            }
        }
    }

    public <F extends PlatformFeature> F getFeature(Class<F> clazz) {
        // Returns null for a class that no PluginFeatureFactory registered; the cast holds only if
        // the factory stored an instance of clazz under that key.
        return (F) mDynamicFeatures.get(clazz);
    }

    /*
     * Returns the store holding the factories of the loaded plugins.
     */
    public PlugInStore getPlugInStore() {
        return mPlugIns;
    }

    /**
     * Lets the plugin feature factories create their features.
     */
    protected void loadPluginFeatures() {
        // Each factory receives the live mDynamicFeatures map and adds its features to it; before
        // activatePlugIns has filled the store, no factories are found and nothing is added.
        List<PluginFeatureFactory> factoryFactories = mPlugIns.getFactories(PluginFeatureFactory.class);
        if (factoryFactories != null) {
            for (Object factory : factoryFactories) {
                ((PluginFeatureFactory) factory).createFeatures(mDynamicFeatures);
            }
        }
    }

    /**
     * True only when loadPluginFeatures has put a feature under exactly this class; a subclass or
     * superclass key does not match.
     */
    public <F extends PlatformFeature> boolean supportsFeature(Class<F> clazz) {
        return isDynamicFeatureSupported(clazz);
    }
}
