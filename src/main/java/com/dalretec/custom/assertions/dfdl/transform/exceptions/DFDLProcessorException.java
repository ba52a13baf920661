/*
 * Checked exception built from a message, a cause, or a message followed by a separator and the
 * comma-joined Daffodil diagnostic messages. The separator is built once, at class load, by the
 * two static helpers, and toString returns only the message.
 */
package com.dalretec.custom.assertions.dfdl.transform.exceptions;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.daffodil.japi.Diagnostic;

/**
 * Generic {@link com.dalretec.custom.assertions.dfdl.transform.server.DFDLProcessor} checked exception.
 *
 */
public class DFDLProcessorException extends DFDLException {
    static final long serialVersionUID = -6175103670535624941L;
    private static final String separator = xorToString(xorChars("%x"));

    public DFDLProcessorException(String message) {
        super(message);
    }

    public DFDLProcessorException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public DFDLProcessorException(String message, List<Diagnostic> diagnostics) {
        // An empty list leaves the message ending in the separator, and a null list throws
        // NullPointerException from stream().
        super(message+ separator + (diagnostics.stream().map(Diagnostic::getSomeMessage).collect(Collectors.joining(","))));
    }

    @Override
    public String toString() {
        return getMessage();
    }

    private static char[] xorChars(final String s) {
        final char[] cA = s.toCharArray();
        if (cA.length < 2) cA[0]^=1;  // short strings get an extra xor on the first char
        return cA;
    }

    private static String xorToString(final char[] cA) {
        for (int i = 0, cAl = cA.length; i < cAl; i++) {
            // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2, so the
            // key is 0x59.
            final int L = i % 5;
            cA[i] ^= (L == 0)?0x1F:(L==1)?0x58
                    :(L==2)?0x59
                    :(L==3)?0x5E
                    :1;
        }
        return new String(cA).intern();
    }
}
