/*
 * Base for SDK screens. It seals onCreate so subclasses initialise in onCreateActivity. It records
 * every live instance in one static list so closeAllActivity can finish them together. It
 * reapplies immersive full-screen flags on resume and whenever the window regains focus.
 */
package com.ixriza.sdk.core.widget.activity;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Vector;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shared by all subclasses; an instance is added once its super.onCreate returns and is
     * removed in onDestroy.
     */
    private static Vector<Activity> activityList = new Vector<>();

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, the only point where settings that must come before it can
        // be applied.
        onBeforeSuperCreateActivity(savedInstanceState);
        super.onCreate(savedInstanceState);
        activityList.add(this);
        onCreateActivity(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
    }

    private void hideSystemUI() {
        // Subclasses that return false keep the system bars as they are.
        if(needImmersiveMode()) {
            getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityList.remove(this);
    }

    public static void closeAllActivity() {
        // Each activity is only asked to finish and the list is cleared right away, so the remove
        // in each later onDestroy finds nothing.
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * if activity's layout need immersive mode, override this method and return true.
     * @return default return <b>true</b>.
     */
    protected boolean needImmersiveMode() {
        return true;
    }

    /**
     * 可以做一些全局的配置, 比如 AppCompat.setCompatVectorFromResourcesEnabled(true);
     */
    protected void onBeforeSuperCreateActivity(@Nullable Bundle savedInstanceState){

    }

    protected abstract void onCreateActivity(Bundle savedInstanceState);

}
