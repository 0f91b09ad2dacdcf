package com.garlavo.android.common.exception;

/**
 * Thrown when fetched data cannot be parsed. The cause, when present, is the parser's own error.
 */
public class ParserException extends Exception {

    public ParserException() {
        super();
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
