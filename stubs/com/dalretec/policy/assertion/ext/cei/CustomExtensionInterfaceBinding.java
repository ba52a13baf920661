/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext.cei;

public class CustomExtensionInterfaceBinding<T> {
    private final Class<T> interfaceClass;
    private final T implementationObject;

    public CustomExtensionInterfaceBinding(Class<T> interfaceClass, T implementationObject) {
        this.interfaceClass = interfaceClass;
        this.implementationObject = implementationObject;
    }

    public Class<T> getInterfaceClass() {
        return interfaceClass;
    }

    public T getImplementationObject() {
        return implementationObject;
    }
}
