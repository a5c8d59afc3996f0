// Stand-in for Play Games v1's video capture state (see com.google.android.gms.games.Games).
package com.google.android.gms.games.video;

public final class CaptureState {
    private final boolean overlayVisible;
    private final boolean capturing;

    public CaptureState(boolean overlayVisible, boolean capturing) {
        this.overlayVisible = overlayVisible;
        this.capturing = capturing;
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    public boolean isCapturing() {
        return capturing;
    }
}
