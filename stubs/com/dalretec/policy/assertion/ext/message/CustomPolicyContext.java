/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext.message;

import com.dalretec.policy.variable.NoSuchVariableException;

import java.io.IOException;

public interface CustomPolicyContext {
    Object getVariable(String name);

    CustomMessage getMessage(String name) throws NoSuchVariableException;

    /** Replaces each ${NAME} of the text with the variable's value. */
    String expandVariable(String text);

    /** @return the parsed content type, or null for a blank one */
    CustomContentType createContentType(String contentType) throws IOException;
}
