package com.ixriza.sdk.component.logger.exception;

/**
 * Two JSON objects hold the same key and the merge was told not to choose.
 */
public class JsonMergeConflictException extends Exception {

    public JsonMergeConflictException(String message) {
        super(message);
    }
}
