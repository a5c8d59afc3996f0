package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ixriza.sdk.SdkTestSupport;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sdkserver.SdkServer;

/**
 * The start: launches AppActivity as the device would and prints what it shows and every call that
 * the engine stand-in and the SDK server stand-in received. The README's start command runs this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithItsFlavour() throws Exception {
        SdkTestSupport.restartProcess();
        SdkServer server = SdkTestSupport.startServer();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        // These expected values pin the flavour this build is made for; a build of another flavour
        // fails here.
        assertEquals("forvnobb", TargetConfigure.getAppChannel());
        assertEquals("googleplayVN", TargetConfigure.getChannel());
        assertTrue(TargetConfigure.getUseExpansionFiles());
        assertEquals("1.9.55", TargetConfigure.getAppVersion());
        assertEquals(activity.getPackageName(), TargetConfigure.getPackageName());

        System.out.println("Top activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("Calls the engine received: " + Cocos2dxLuaJavaBridge.calls.size());
        for (String[] call : Cocos2dxLuaJavaBridge.calls) {
            // Each recorded call is a pair: the Lua function name, then its argument string.
            System.out.println("  " + call[0] + "(" + call[1] + ")");
        }
        System.out.println("Requests the SDK server stand-in received: " + server.requests.size());
        for (SdkServer.Request request : server.requests) {
            System.out.println("  " + request.path + " " + request.body);
        }
        server.stop();
    }

    /**
     * Prints one line per view, depth first, with each child indented two spaces more than its
     * parent.
     */
    private static void print(View view, String indent) {
        // A view without an id prints no id, since NO_ID has no resource entry name to look up.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
