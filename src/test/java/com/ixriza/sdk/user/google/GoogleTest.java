package com.ixriza.sdk.user.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.TestGoogle;
import com.google.android.gms.common.ConnectionResult;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

/** Google login, register and bind through the "google" user instance that the SDK's init registers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGoogle.PlayServices.class)
public class GoogleTest {
    private final List<String> steps = new ArrayList<>();
    private SdkServer server;
    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        SdkTestSupport.restartProcess();
        TestGoogle.reset();
        server = SdkTestSupport.startServer();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A callback that writes each step it hears into steps. */
    private UserApiActionCallback recorder() {
        return new UserApiActionCallback() {
            @Override
            public void onStart() {
                steps.add("start");
            }

            @Override
            public void onSuccess() {
                steps.add("success");
            }

            @Override
            public void onFailed() {
                steps.add("failed");
            }

            @Override
            public void onComplete() {
                steps.add("complete");
            }
        };
    }

    /** Answers the sign-in screen that the activity started last, as the screen hands its result back. */
    private void answerSignIn(Intent answer) {
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        UserInstanceManager.getInstance().onActivityResult("google", signIn.requestCode, Activity.RESULT_OK, answer);
    }

    @Test
    public void moduleRegistersGoogleFromTheConfigAndRefusesAConfigWithoutIt() {
        assertSame(GoogleManager.getInstance(), UserInstanceManager.getInstance().getUserInstance("google"));
        assertThrows(IllegalArgumentException.class, () -> new UserGoogleModuleService().initModule(activity, new SDKConfig()));
    }

    @Test
    public void signInHandsTheServerAuthCodeToTheServerWhoseAccountReplyFails() throws Exception {
        server.identities.put("gg:auth-1", server.newAccount().get("userid").getAsString());
        UserInstanceManager.getInstance().login("google", activity, recorder());
        answerSignIn(TestGoogle.signedIn("player1", "auth-1"));
        SdkTestSupport.await("the login's end", () -> steps.contains("complete"));

        Map<?, ?> sent = SdkTestSupport.lastRequest(server, "sdkUser/user/login");
        assertEquals("gg", sent.get("identifytype"));
        assertEquals("auth-1", sent.get("ggaccesstoken"));
        // The server answers the identity's account, which cannot be decoded (its charset's name is hidden): the login fails.
        assertEquals(List.of("start", "failed", "complete"), steps);
        assertNull(AccountManager.getInstance().getLoginedAccount());
    }

    @Test
    public void aCancelledOrFailedSignInFailsWithoutAskingTheServer() {
        UserInstanceManager.getInstance().register("google", activity, recorder());
        answerSignIn(TestGoogle.failed(12501));
        UserInstanceManager.getInstance().bind("google", activity, "u1", true, recorder());
        answerSignIn(TestGoogle.failed(10));

        assertEquals(List.of("failed", "complete", "failed", "complete"), steps);
        assertTrue(server.requests.stream().noneMatch(request -> request.path.startsWith("sdkUser/")));
    }

    @Test
    public void withoutPlayServicesTheLoginFailsAtOnce() {
        TestGoogle.PlayServices.availability = ConnectionResult.SERVICE_MISSING;
        UserInstanceManager.getInstance().login("google", activity, recorder());

        assertEquals(List.of("failed", "complete"), steps);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ShadowLooper.idleMainLooper();
        assertTrue("Google's dialog that offers to install Play services", ShadowDialog.getLatestDialog().isShowing());
    }
}
