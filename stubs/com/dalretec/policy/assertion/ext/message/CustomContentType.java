/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext.message;

public class CustomContentType {
    private final String fullType;
    private final boolean json;

    public CustomContentType(String fullType, boolean json) {
        this.fullType = fullType;
        this.json = json;
    }

    public boolean isJson() {
        return json;
    }

    @Override
    public String toString() {
        return fullType;
    }
}
