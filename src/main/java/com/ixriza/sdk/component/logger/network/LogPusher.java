/*
 * Contract for sending one prepared log body to a URL with extra headers.
 */
package com.ixriza.sdk.component.logger.network;

import com.ixriza.sdk.component.logger.exception.NetworkException;

import java.util.Map;

public interface LogPusher {

    void push(String url, String json, Map<String, String> extraHttpHeader) throws NetworkException;
}
