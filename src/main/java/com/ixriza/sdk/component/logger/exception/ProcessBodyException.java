package com.ixriza.sdk.component.logger.exception;

/**
 * The logs could not be made into a request body.
 */
public class ProcessBodyException extends Exception {

    public ProcessBodyException(Throwable cause) {
        super(cause);
    }
}
