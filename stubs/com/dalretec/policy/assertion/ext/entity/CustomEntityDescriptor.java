/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext.entity;

public interface CustomEntityDescriptor {
    <R> R getProperty(String name, Class<R> resultClass);

    <R> R getUiObject(String uiName, Class<R> uiClass);
}
