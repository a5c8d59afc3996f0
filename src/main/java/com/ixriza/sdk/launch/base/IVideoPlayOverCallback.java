package com.ixriza.sdk.launch.base;

/**
 * Told by LaunchVideoSurfaceView when its launch video is over: played to the end, failed, or could
 * not start.
 */
public interface IVideoPlayOverCallback {
    void OnMoviePlayOver();
}
