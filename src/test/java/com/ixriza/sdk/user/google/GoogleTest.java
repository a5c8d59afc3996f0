/*
 * Drives the Google user instance end to end under Robolectric. Before each test the SDK process
 * is restarted, the Google test double is reset, a local SdkServer is started and the host
 * AppActivity is set up. Each test then calls UserInstanceManager with the "google" name and
 * answers the sign-in Intent through answerSignIn. It checks the callback steps that recorder
 * collected and the requests the server saw. The steps list, server and activity are rebuilt for
 * every test, and stopServer runs after each one. Play services availability comes from the
 * TestGoogle.PlayServices shadow, whose availability field one test sets before logging in.
 */
package com.ixriza.sdk.user.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.google.android.gms.auth.api.signin.TestGoogle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.VideosClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.model.AccountInfo;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

/** Google login, register and bind through the "google" user instance that the SDK's init registers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGoogle.PlayServices.class)
public class GoogleTest {
    /**
     * Holds the names of the callback methods that recorder heard, in order, so a test can compare
     * the exact sequence, for example start, failed, complete for a failed login.
     */
    private final List<String> steps = new ArrayList<>();
    private SdkServer server;
    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        // The process restart and the Google double's reset come before the server starts and
        // before the activity is set up, so the SDK's init during setup sees a fresh state.
        SdkTestSupport.restartProcess();
        TestGoogle.reset();
        // Kept in a field so tests can seed identities and passwords and read requests, and so
        // stopServer can stop it.
        server = SdkTestSupport.startServer();
        // setup() takes the activity through create, start and resume, which runs the SDK init
        // that registers the google instance looked up by the tests.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Runs after every test, failed ones included, because JUnit always runs @After methods.
        server.stop();
    }

    /** A callback that writes each step it hears into steps. */
    private UserApiActionCallback recorder() {
        // Each call returns a new callback, but all of them write into the one steps list, so two
        // flows in one test add their entries in call order.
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
        // getNextStartedActivityForResult consumes the recorded start, so a later call sees the
        // next start or null.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The action proves that the SDK launched Google's sign-in screen and not another Intent.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        // A non-null resolve result shows that the Intent would reach an activity declared in the
        // manifest.
        assertNotNull("Google's sign-in screen, declared in the app's manifest", activity.getPackageManager().resolveActivity(signIn.intent, 0));
        // The answer goes straight to UserInstanceManager under the google name, with the recorded
        // request code and RESULT_OK. Whether the sign-in succeeded comes from the TestGoogle
        // answer Intent, not from the result code.
        UserInstanceManager.getInstance().onActivityResult("google", signIn.requestCode, Activity.RESULT_OK, answer);
    }

    @Test
    public void moduleRegistersGoogleFromTheConfigAndRefusesAConfigWithoutIt() {
        // assertSame checks that the registered instance is the GoogleManager singleton itself.
        assertSame(GoogleManager.getInstance(), UserInstanceManager.getInstance().getUserInstance("google"));
        // A bare SDKConfig with nothing set makes initModule throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new UserGoogleModuleService().initModule(activity, new SDKConfig()));
    }

    @Test
    public void signInHandsTheServerAuthCodeToTheServerWhoseAccountReplyFails() throws Exception {
        // Maps the key gg:auth-1 (the gg prefix joined to the auth code) to a new account's
        // userid, so the server has an account to answer this sign-in with.
        server.identities.put("gg:auth-1", server.newAccount().get("userid").getAsString());
        UserInstanceManager.getInstance().login("google", activity, recorder());
        answerSignIn(TestGoogle.signedIn("player1", "auth-1"));
        // The server round trip ends after login returns, so await polls until the recorder hears
        // complete.
        SdkTestSupport.await("the login's end", () -> steps.contains("complete"));

        // The recorded login request shows that the sign-in's server auth code is sent as
        // ggaccesstoken, with identifytype gg.
        Map<?, ?> sent = SdkTestSupport.lastRequest(server, "sdkUser/user/login");
        assertEquals("gg", sent.get("identifytype"));
        assertEquals("auth-1", sent.get("ggaccesstoken"));
        // The server answers the identity's account, which cannot be decoded (its charset's name is hidden): the login fails.
        assertEquals(List.of("start", "failed", "complete"), steps);
        // The failed reply leaves no account stored as logged in.
        assertNull(AccountManager.getInstance().getLoginedAccount());
    }

    @Test
    public void aCancelledOrFailedSignInFailsWithoutAskingTheServer() {
        // Two flows run back to back, register and then bind. Each is answered with a failed
        // sign-in, and the two failures carry different status codes.
        UserInstanceManager.getInstance().register("google", activity, recorder());
        answerSignIn(TestGoogle.failed(12501));
        UserInstanceManager.getInstance().bind("google", activity, "u1", true, recorder());
        answerSignIn(TestGoogle.failed(10));

        // Neither failure calls onStart, so each flow adds only failed and complete.
        assertEquals(List.of("failed", "complete", "failed", "complete"), steps);
        // No request path under sdkUser/ reached the server, so both failures stopped before any
        // server call.
        assertTrue(server.requests.stream().noneMatch(request -> request.path.startsWith("sdkUser/")));
    }

    @Test
    public void withoutPlayServicesTheLoginFailsAtOnce() {
        // Makes the shadowed availability check report the service as missing before the login
        // starts.
        TestGoogle.PlayServices.availability = ConnectionResult.SERVICE_MISSING;
        UserInstanceManager.getInstance().login("google", activity, recorder());

        // The callback hears failed and complete without start, before any looper is idled.
        assertEquals(List.of("failed", "complete"), steps);
        // No sign-in screen was started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The dialog is posted to the main looper, so the looper must run before the dialog shows.
        ShadowLooper.idleMainLooper();
        assertTrue("Google's dialog that offers to install Play services", ShadowDialog.getLatestDialog().isShowing());
    }

    /** A logged-in account, stored as AccountManager stores it, with the fields of the JSON added. */
    private AccountInfo storeAccount(String extraJson) {
        // Starts from a fresh server account so the userid exists on the server. Each top-level
        // field of extraJson is then added, replacing any field of the same name.
        JsonObject account = server.newAccount();
        for (Map.Entry<String, JsonElement> field : new Gson().fromJson(extraJson, JsonObject.class).entrySet()) {
            account.add(field.getKey(), field.getValue());
        }
        // Gson maps the merged object onto AccountInfo before it is saved as the logged-in
        // account.
        AccountInfo info = new Gson().fromJson(account, AccountInfo.class);
        AccountManager.getInstance().saveLoginedAccount(info);
        return info;
    }

    @Test
    public void theGameLoginListenerHearsTheSessionLoginOfAnAccountBoundToASignedInGoogle() throws Exception {
        // The listener is a static hook on IxriZaAccount. Each call adds one entry to heard.
        List<String> heard = new ArrayList<>();
        IxriZaAccount.setOnGoogleLoginListener(() -> heard.add("google login"));
        // The stored account carries a googlename, so it counts as bound to Google.
        storeAccount("{\"googlename\":\"Gina\"}");
        // The callback is null because this login only signs the device in to Google; its steps
        // are not checked.
        UserInstanceManager.getInstance().login("google", activity, null);
        answerSignIn(TestGoogle.signedIn("player2", "auth-2"));

        // The session login then runs with a Google-bound account and a signed-in Google. await
        // waits until the listener has fired once.
        IxriZaAccount.login(activity);
        SdkTestSupport.await("the session login", () -> heard.size() == 1);
    }

    @Test
    public void theVideoOverlayOpensAfterASignInBelowApi33AndIsAToastFrom33() {
        // At the default SDK level, which the finally block restores as 35, the call shows only a
        // toast with the not-supported message.
        IxriZaAccount.showGoogleVideoOverlay();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.sdk_record_video_not_support_message), ShadowToast.getTextOfLatestToast());

        // Sets Build.VERSION.SDK_INT to 32 by reflection so that the overlay path runs. The
        // finally block restores 35 so that later tests do not run at 32.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            // Clears the stub's static visibility flag so the first call opens the overlay.
            VideosClient.overlayVisible = false;
            IxriZaAccount.showGoogleVideoOverlay();
            // Opening the overlay first needs a Google sign-in, answered here.
            answerSignIn(TestGoogle.signedIn("player3", "auth-3"));
            ShadowLooper.idleMainLooper();
            // The capture overlay's Intent is the next one started for result.
            assertEquals(VideosClient.ACTION_CAPTURE_OVERLAY, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
            // Shown already: not opened again.
            IxriZaAccount.showGoogleVideoOverlay();
            ShadowLooper.idleMainLooper();
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void theSelectAccountScreenShowsGoogleAndItsLoginRegisterAndBindReachTheServer() throws Exception {
        // Marks the network as wifi before the screens make their requests.
        SdkTestSupport.setWifi(true);
        // paths[type - 1] picks each pass's path: type 1 is login, 2 is register and 3 is bind.
        String[] paths = {"sdkUser/user/login", "sdkUser/user/register", "sdkUser/user/bind"};
        for (int type = 1; type <= 3; type++) {
            // Only the bind pass stores an account first; its userid is the one the last assertion
            // compares.
            if (type == 3) {
                storeAccount("{\"fbname\":\"Fay\"}");
            }
            // The type extra chooses which flow the screen's Google button runs.
            Intent intent = new Intent(activity, SelectAccountTypeActivity.class).putExtra("select_account_type_key", type);
            SelectAccountTypeActivity screen = Robolectric.buildActivity(SelectAccountTypeActivity.class, intent).setup().get();
            View button = screen.findViewById(com.ixriza.sdk.entry.R.id.select_google_bt);
            // The Google button is visible on all three screens.
            assertEquals(View.VISIBLE, button.getVisibility());
            // Signed out of Google on the device: a signed-in account is signed out through Play services
            // first, which Robolectric's device does not answer.
            TestGoogle.reset();
            button.performClick();
            ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
            // receiveResult delivers the answer to the screen itself, unlike answerSignIn, which
            // calls UserInstanceManager directly. Each pass uses its own auth code, auth-1, auth-2
            // or auth-3, so its request can be told apart.
            shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, TestGoogle.signedIn("player4", "auth-" + type));
            String path = paths[type - 1];
            // Polls until a request with this pass's path appears on the server.
            SdkTestSupport.await(path, () -> server.requests.stream().anyMatch(request -> request.path.equals(path)));
            assertEquals("auth-" + type, SdkTestSupport.lastRequest(server, path).get("ggaccesstoken"));
        }
        // The bind request carries the userid of the stored account.
        assertEquals(AccountManager.getInstance().getUserId(), SdkTestSupport.lastRequest(server, "sdkUser/user/bind").get("userid"));
    }
}
