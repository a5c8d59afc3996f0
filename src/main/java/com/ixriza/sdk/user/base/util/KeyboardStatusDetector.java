/*
 * Tells whether the soft keyboard shows over a page (portrait): the page's window is visibly
 * shorter than its root by more than a quarter of the root when the keyboard is up.
 */
package com.ixriza.sdk.user.base.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

public class KeyboardStatusDetector {
    private View rootView;
    private boolean keyboardVisible;
    private KeyboardVisibilityListener visibilityListener;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int rootHeight = rootView.getRootView().getHeight();
        boolean visible = rootHeight - rect.height() > rootHeight / 4;
        if (visible != keyboardVisible) {
            keyboardVisible = visible;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(visible);
            }
        }
    };

    public KeyboardStatusDetector registerFragment(Fragment fragment) {
        rootView = fragment.requireActivity().getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return this;
    }

    public KeyboardStatusDetector setVisibilityListener(KeyboardVisibilityListener listener) {
        visibilityListener = listener;
        return this;
    }

    public void unregister() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            rootView = null;
        }
    }

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
