/*
 * Robolectric tests of Facebook login, register and bind through UserInstanceManager's "facebook"
 * instance. answerLogin takes the intent the activity last started for result and pulls the
 * LoginClient.Request out of it. It then hands a token result built by answer back through
 * UserInstanceManager.onActivityResult, after which the SDK sends the token to the local server.
 * installBrowser makes a browser resolvable for Facebook's web page; without it a tip dialog
 * appears and the caller fails. steps collects each callback in order, and assertions compare it
 * with the requests, accounts and identities the server holds.
 */
package com.ixriza.sdk.user.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CustomTabMainActivity;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

/** Facebook login, register and bind through the "facebook" user instance that the SDK's init registers. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private final List<String> steps = new ArrayList<>();
    private SdkServer server;
    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        // Each test gets a fresh process, a new server and a set-up AppActivity, whose init
        // registers the facebook instance that the tests look up.
        SdkTestSupport.restartProcess();
        server = SdkTestSupport.startServer();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A callback that writes each step it hears, after the name it is given, into steps. */
    private UserApiActionCallback recorder(String name) {
        // Each callback appends "<name> <event>", so a run appears as start, then success or
        // failed, then complete.
        return new UserApiActionCallback() {
            @Override
            public void onStart() {
                steps.add(name + " start");
            }

            @Override
            public void onSuccess() {
                steps.add(name + " success");
            }

            @Override
            public void onFailed() {
                steps.add(name + " failed");
            }

            @Override
            public void onComplete() {
                steps.add(name + " complete");
            }
        };
    }

    /** A browser on the device, which opens Facebook's login page. */
    private void installBrowser() {
        // Only a package-manager resolution for a VIEW intent on Facebook's web address is added;
        // the browser activity itself never runs.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.BrowserActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/")), browser);
    }

    /** Answers Facebook's login screen that the activity started last: the player logged in with the token. */
    private void answerLogin(String token) {
        // The next started-for-result intent must be the login screen; its bundle carries the
        // request under the LoginFragment request key, and the request code is passed back
        // unchanged with RESULT_OK.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        LoginClient.Request request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        UserInstanceManager.getInstance().onActivityResult("facebook", login.requestCode, Activity.RESULT_OK, answer(request, token));
    }

    /** Facebook's login screen's answer to the request: the player logged in, with the token. */
    private static Intent answer(LoginClient.Request request, String token) {
        // The token is issued for FacebookSdk's application id and user "fb-user" with exactly the
        // permissions the request asked for; the remaining fields are left null.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user", request.getPermissions(),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // The result is put under the LoginFragment result key, paired with the request key
        // answerLogin reads.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, accessToken));
    }

    @Test
    public void registerAndLoginHandTheFacebookTokenToTheServerWhoseAccountReplyFails() throws Exception {
        // The init must have registered FacebookManager's own singleton as the "facebook"
        // instance.
        assertSame(FacebookManager.getInstance(), UserInstanceManager.getInstance().getUserInstance("facebook"));
        installBrowser();
        // Register completes before login starts, so each answerLogin answers the intent its own
        // call started.
        UserInstanceManager.getInstance().register("facebook", activity, recorder("register"));
        answerLogin("fb-token-1");
        SdkTestSupport.await("the register's end", () -> steps.contains("register complete"));
        UserInstanceManager.getInstance().login("facebook", activity, recorder("login"));
        answerLogin("fb-token-1");
        SdkTestSupport.await("the login's end", () -> steps.contains("login complete"));

        // Register identifies with type fb, login sends the token as fbaccesstoken, and the login
        // adds no second account.
        assertEquals("fb", SdkTestSupport.lastRequest(server, "sdkUser/user/register").get("identifytype"));
        assertEquals("fb-token-1", SdkTestSupport.lastRequest(server, "sdkUser/user/login").get("fbaccesstoken"));
        assertEquals(1, server.accounts.size());
        // The server answers the account, which cannot be decoded (its charset's name is hidden): both fail.
        assertEquals(List.of("register start", "register failed", "register complete",
                "login start", "login failed", "login complete"), steps);
    }

    @Test
    public void theLoginByBrowserOpensFacebooksPageInTheBrowser() {
        installBrowser();
        UserInstanceManager.getInstance().login("facebook", activity, recorder("login"));
        // The SDK's login intent is replayed into a FacebookActivity; setCallingActivity gives it
        // the caller it would have when started for result.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, login);
        shadowOf(controller.get()).setCallingActivity(activity.getComponentName());
        FacebookActivity facebook = controller.setup().get();

        // Facebook's login screen takes the browser when its redirect comes back to CustomTabActivity.
        ShadowActivity.IntentForResult customTab = shadowOf(facebook).getNextStartedActivityForResult();
        assertNotNull("the login by browser", customTab);
        assertEquals(CustomTabMainActivity.class.getName(), customTab.intent.getComponent().getClassName());
        // The custom tab intent must resolve through the package manager, which the browser entry
        // allows.
        assertNotNull(facebook.getPackageManager().resolveActivity(customTab.intent, 0));
        // That screen opens Facebook's oauth dialog in the browser.
        CustomTabMainActivity tab = Robolectric.buildActivity(CustomTabMainActivity.class, customTab.intent).setup().get();
        Intent page = shadowOf(tab).getNextStartedActivity();
        assertNotNull("Facebook's page in the browser", page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The failure message shows the full data string.
        assertTrue(page.getDataString(), page.getData().getPath().endsWith("/dialog/oauth"));
    }

    @Test
    public void withoutABrowserTheTipCancelsTheCurrentCallerOnly() {
        // Without a browser each call shows UCCommonTipDialog; pressing its positive button fails
        // only the caller that opened it, so the first and second callbacks each fail and complete
        // once.
        UserInstanceManager.getInstance().login("facebook", activity, recorder("first"));
        pressTipButton();
        UserInstanceManager.getInstance().bind("facebook", activity, "u1", true, recorder("second"));
        pressTipButton();

        assertEquals(List.of("first failed", "first complete", "second failed", "second complete"), steps);
        // Neither cancelled call may send any sdkUser request to the server.
        assertTrue(server.requests.stream().noneMatch(request -> request.path.startsWith("sdkUser/")));
    }

    private void pressTipButton() {
        // Idling first commits and shows the tip fragment before it is looked up; idling after the
        // click lets the failure callbacks run.
        ShadowLooper.idleMainLooper();
        DialogFragment tip = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UCCommonTipDialog");
        ((AlertDialog) tip.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bindSendsTheLoggedInUserAndTheVerifiedSecurityPassword() throws Exception {
        installBrowser();
        // A new account with securitypwdswitch on, whose security password the server holds as
        // "1234", becomes the logged-in account.
        JsonObject account = server.newAccount();
        account.addProperty("securitypwdswitch", true);
        String userId = account.get("userid").getAsString();
        server.securityPasswords.put(userId, "1234");
        AccountManager.getInstance().saveLoginedAccount(new Gson().fromJson(account, AccountInfo.class));
        // The verify dialog's view is the EditText; typing 1234 and confirming yields a security
        // password token, polled until it is not null.
        SecurityPwdManager.getInstance().showVerifySecurityPwdDialog(activity);
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(verify).getView()).setText("1234");
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestSupport.await("the verified password", () -> SecurityPwdManager.getInstance().getSecurityPwdToken() != null);

        // The bind sends the given userId with the verified password as sptoken.
        UserInstanceManager.getInstance().bind("facebook", activity, userId, true, recorder("bind"));
        answerLogin("fb-token-3");
        SdkTestSupport.await("the bind's end", () -> steps.contains("bind complete"));

        Map<?, ?> sent = SdkTestSupport.lastRequest(server, "sdkUser/user/bind");
        assertEquals(userId, sent.get("userid"));
        assertEquals("1234", sent.get("sptoken"));
        // The server linked the token's identity; its account reply cannot be decoded, so the bind fails here.
        assertEquals(userId, server.identities.get("fb:fb-token-3"));
        assertEquals(List.of("bind start", "bind failed", "bind complete"), steps);
    }

    @Test
    public void theSelectAccountScreenShowsFacebookAndItsLoginReachesTheServer() throws Exception {
        SdkTestSupport.setWifi(true);
        installBrowser();
        Intent intent = new Intent(activity, SelectAccountTypeActivity.class).putExtra("select_account_type_key", 1);
        SelectAccountTypeActivity screen = Robolectric.buildActivity(SelectAccountTypeActivity.class, intent).setup().get();
        // The Facebook button must be visible on the screen opened with select_account_type_key 1.
        View button = screen.findViewById(com.ixriza.sdk.entry.R.id.select_facebook_bt);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        LoginClient.Request request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Here the result reaches the SDK through the screen's own receiveResult rather than
        // through UserInstanceManager directly.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, answer(request, "fb-token-4"));
        SdkTestSupport.await("the login request", () -> server.requests.stream().anyMatch(r -> r.path.equals("sdkUser/user/login")));
        // The login request must carry fb-token-4 as fbaccesstoken.
        assertEquals("fb-token-4", SdkTestSupport.lastRequest(server, "sdkUser/user/login").get("fbaccesstoken"));
    }
}
