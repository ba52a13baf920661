/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.variable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContextVariablesUtils {
    /** A reference ${NAME}; group 1 is NAME. */
    public static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)}");

    private ContextVariablesUtils() {
    }

    public static String[] getReferencedNames(String text) {
        List<String> names = new ArrayList<>();
        Matcher matcher = REFERENCE.matcher(text == null ? "" : text);
        while (matcher.find()) {
            names.add(matcher.group(1).trim());
        }
        return names.toArray(new String[0]);
    }
}
