/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext.store;

public interface KeyValueStoreServices {
    /** The console-context key under which the console finds these services. */
    String CONSOLE_CONTEXT_KEY = "keyValueStoreServices";

    KeyValueStore getKeyValueStore();

    KeyValueStoreChangeEventListener getKeyValueStoreChangeEventListener();
}
