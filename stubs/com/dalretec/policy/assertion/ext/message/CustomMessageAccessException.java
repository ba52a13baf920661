/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext.message;

public class CustomMessageAccessException extends Exception {
    private static final long serialVersionUID = 1L;

    public CustomMessageAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
