/*
 * Unchecked exception whose toString returns only the stored message, without the class name.
 */
package com.dalretec.custom.assertions.dfdl.transform.exceptions;

/**
 * Generic DFDL Processor Runtime exception.
 *
 */
public class DFDLRuntimeException extends RuntimeException {
    private final String message;
    static final long serialVersionUID = 8144872314180683088L;


    public DFDLRuntimeException(String message) {
        super(message);
        this.message = message;
    }

    public DFDLRuntimeException(Throwable cause) {
        super(cause);
        // The message comes from the cause, so it is null when the cause has none. A null cause
        // throws NullPointerException here.
        this.message = cause.getMessage();
    }


    @Override
    public String toString() {
        return message;
    }
}
