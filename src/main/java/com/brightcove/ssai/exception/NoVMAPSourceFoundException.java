package com.brightcove.ssai.exception;

import com.brightcove.player.controller.NoSourceFoundException;

/**
 * Used to indicate that source selection did not produce a valid VMAP source.
 *
 */
public class NoVMAPSourceFoundException extends NoSourceFoundException {
    /**
     * Extends NoSourceFoundException, so handlers catching that type also catch this one.
     */
    public NoVMAPSourceFoundException() {
        super();
    }

    public NoVMAPSourceFoundException(String message) {
        super(message);
    }

    public NoVMAPSourceFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
