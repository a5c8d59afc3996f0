package com.ixriza.sdk.service.eventbus;

/**
 * Posted when the game reports its player online (ReportProvider.reportOnline).
 */
public class GameOnlineEvent {
}
