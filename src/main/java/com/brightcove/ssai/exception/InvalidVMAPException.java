package com.brightcove.ssai.exception;

/**
 * Used to indicate that the VMAP data is invalid.
 *
 */
public class InvalidVMAPException extends Exception {
    /**
     * This is a checked exception, so callers must catch or declare it.
     */
    public InvalidVMAPException() {
        super();
    }

    public InvalidVMAPException(String message) {
        super(message);
    }

    public InvalidVMAPException(String message, Throwable cause) {
        super(message, cause);
    }
}
