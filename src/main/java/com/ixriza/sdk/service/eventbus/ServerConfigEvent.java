package com.ixriza.sdk.service.eventbus;

/**
 * Posted when a server config request has ended, whatever its result.
 */
public class ServerConfigEvent {
}
