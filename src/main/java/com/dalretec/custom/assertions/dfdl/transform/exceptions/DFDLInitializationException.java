package com.dalretec.custom.assertions.dfdl.transform.exceptions;

import java.util.List;

import org.apache.daffodil.japi.Diagnostic;

/**
 * Exception thrown in the case of a problem with initializing a {@link com.dalretec.custom.assertions.dfdl.transform.server.DFDLProcessor} instance.
 *
 */
public class DFDLInitializationException extends DFDLProcessorException {
    static final long serialVersionUID = 2974164597660556444L;

    public DFDLInitializationException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public DFDLInitializationException(String message, List<Diagnostic> diagnostics) {
        super(message, diagnostics);
    }
}
