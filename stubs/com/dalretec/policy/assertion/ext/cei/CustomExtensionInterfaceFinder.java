/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext.cei;

/** Console side of a {@link CustomExtensionInterfaceBinding}: hands the console the gateway's implementation. */
public interface CustomExtensionInterfaceFinder {
    String CONSOLE_CONTEXT_KEY = "customExtensionInterfaceFinder";

    <T> T getExtensionInterface(Class<T> interfaceClass);
}
