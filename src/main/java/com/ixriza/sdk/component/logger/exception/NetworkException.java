package com.ixriza.sdk.component.logger.exception;

/**
 * The logs could not be pushed to the log endpoint.
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
