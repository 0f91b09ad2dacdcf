package com.garlavo.android.common.exception;

/**
 * Thrown when the requested data does not exist, for example on HTTP 404 or an empty feed.
 */
public class NotFoundException extends Exception {

    public NotFoundException() {
        super();
    }

    public NotFoundException(String message) {
        super(message);
    }
}
