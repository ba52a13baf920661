/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.variable;

public class NoSuchVariableException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoSuchVariableException(String variable, String message) {
        super(message + ": " + variable);
    }
}
