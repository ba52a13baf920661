package com.dalretec.custom.assertions.dfdl.transform.exceptions;

/**
 * Superclass for the checked exception hierarchy related to {@link com.dalretec.custom.assertions.dfdl.transform.server.DFDLProcessor}.
 */
public abstract class DFDLException extends Exception {
    static final long serialVersionUID = -2491140030350479020L;

    public DFDLException(String message) {
        super(message);
    }

    public DFDLException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
