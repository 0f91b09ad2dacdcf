package com.garlavo.android.common.exception;

/**
 * Thrown when remote data cannot be fetched: an I/O failure during the request, or an HTTP error
 * status other than 404 and 304.
 */
public class ConnectionException extends Exception {

    public ConnectionException() {
        super();
    }

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
