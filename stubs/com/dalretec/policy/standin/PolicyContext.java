/* Stand-in for the policy gateway's policy context (the host cannot be had here): messages by name (a name not yet
 * used is a new empty message), context variables from system properties (the cluster property NAME is read as
 * gateway.NAME, given as -Dgateway.NAME=...), ${NAME} expansion and content types parsed from text. */
package com.dalretec.policy.standin;

import com.dalretec.policy.assertion.ext.message.CustomContentType;
import com.dalretec.policy.assertion.ext.message.CustomMessage;
import com.dalretec.policy.assertion.ext.message.CustomPolicyContext;
import com.dalretec.policy.variable.ContextVariablesUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

public class PolicyContext implements CustomPolicyContext {
    private final Map<String, CustomMessage> messages = new LinkedHashMap<>();

    @Override
    public Object getVariable(String name) {
        return System.getProperty(name);
    }

    @Override
    public CustomMessage getMessage(String name) {
        return messages.computeIfAbsent(name, n -> new CustomMessage());
    }

    public Map<String, CustomMessage> getMessages() {
        return messages;
    }

    @Override
    public String expandVariable(String text) {
        Matcher matcher = ContextVariablesUtils.REFERENCE.matcher(text);
        StringBuffer expanded = new StringBuffer();
        while (matcher.find()) {
            String value = Objects.toString(getVariable(matcher.group(1).trim()), "");
            matcher.appendReplacement(expanded, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(expanded).toString();
    }

    @Override
    public CustomContentType createContentType(String contentType) throws IOException {
        if (contentType == null || contentType.trim().isEmpty()) {
            return null;
        }
        String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
        if (!mimeType.matches("[^/\\s]+/[^/\\s]+")) {
            throw new IOException("Malformed content type: " + contentType);
        }
        return new CustomContentType(contentType.trim(), mimeType.equals("application/json") || mimeType.endsWith("+json"));
    }
}
