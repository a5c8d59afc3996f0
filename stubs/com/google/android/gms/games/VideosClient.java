// Stand-in for Play Games v1's videos client (see Games). The device's capture state is kept in memory: the
// overlay counts as shown once its screen was handed out, and nothing is captured.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class VideosClient {
    public static final String ACTION_CAPTURE_OVERLAY = "com.google.android.gms.games.SHOW_CAPTURE_OVERLAY";
    public static boolean overlayVisible;
    public static boolean capturing;

    public Task<CaptureState> getCaptureState() {
        return Tasks.forResult(new CaptureState(overlayVisible, capturing));
    }

    public Task<Intent> getCaptureOverlayIntent() {
        overlayVisible = true;
        return Tasks.forResult(new Intent(ACTION_CAPTURE_OVERLAY));
    }
}
