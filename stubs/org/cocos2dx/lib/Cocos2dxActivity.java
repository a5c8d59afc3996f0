// Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib), which no registry serves. It is a
// FragmentActivity, since the SDK forwards results only to one; there is no GL view and no Lua VM, so
// runOnGLThread posts to the main looper.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
