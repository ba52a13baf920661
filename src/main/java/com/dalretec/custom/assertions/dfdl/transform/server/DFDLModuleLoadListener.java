/*
 * Connects the module to the gateway's key-value store. Loading hands the store to the processor
 * factory and registers the change listener; unloading removes that listener before the factory is
 * cleaned up.
 */
package com.dalretec.custom.assertions.dfdl.transform.server;

import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorKeyValueStoreChangeListener;
import com.dalretec.policy.assertion.ext.store.KeyValueStoreServices;

/**
 * Called by the gateway when it loads and unloads this module (named in custom_assertions.properties).
 */
public final class DFDLModuleLoadListener {

    private DFDLModuleLoadListener() {
    }

    public static void onModuleLoaded(KeyValueStoreServices services) {
        DFDLProcessorFactory.getInstance().setKeyValueStore(services.getKeyValueStore());
        // The same singleton is added here and removed on unload, so the removal finds it.
        services.getKeyValueStoreChangeEventListener().add(DFDLProcessorKeyValueStoreChangeListener.getInstance());
    }

    public static void onModuleUnloaded(KeyValueStoreServices services) {
        services.getKeyValueStoreChangeEventListener().remove(DFDLProcessorKeyValueStoreChangeListener.getInstance());
        DFDLProcessorFactory.getInstance().cleanUp();
    }
}
