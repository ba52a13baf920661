package com.dalretec.custom.assertions.dfdl.transform.exceptions;

import java.util.List;

import org.apache.daffodil.japi.Diagnostic;

/**
 * Exception thrown in the case of a problem with {@link com.dalretec.custom.assertions.dfdl.transform.server.DFDLProcessor}
 * parsing or unparse operations.
 *
 */
public class DFDLOperationException extends DFDLProcessorException {
    static final long serialVersionUID = -26574468703559323L;

    public DFDLOperationException(String message, List<Diagnostic> diagnostics) {
        super(message, diagnostics);
    }
}
