// Stand-in for the player SDK's NoSourceFoundException.
package com.brightcove.player.controller;

public class NoSourceFoundException extends Exception {

    public NoSourceFoundException() {
        super();
    }

    public NoSourceFoundException(String message) {
        super(message);
    }

    public NoSourceFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
