/*
 * Tests of IxriZaAccount, the account API the game calls, run against a local SdkServer. startApp
 * restarts the process, starts the server and the game activity, registers a recording
 * ReportProviderService and sets gameListener. Results reach heard through gameListener or through
 * named apiListeners, and opened screens are read as the activity's next started intents.
 * storeAccount saves an account the server holds as the last login, so a test can act as logged
 * in. The tests cover login routes, visitor, silent and channel logins, platform login and bind by
 * code, account queries, account screens, the security password, the deleted-account dialog, the
 * account provider and the hikitsugi route.
 */
package com.ixriza.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.service.provider.AccountProviderService;
import com.ixriza.sdk.service.provider.ReportProviderService;
import com.ixriza.sdk.service.provider.ServiceLocator;
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.base.util.RouteUtil;
import com.ixriza.sdk.user.ui.UCCommonTipDialog;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class IxriZaAccountTest {
    /**
     * Callbacks may come from network threads while the test thread polls this list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<String> reports = new ArrayList<>();
    private SdkServer server;
    private AppActivity activity;

    private final OnUserCallbackListener gameListener = new OnUserCallbackListener() {
        @Override
        public void onLoginSuccess(IxriZaUserInfo userInfo) {
            heard.add("login " + userInfo.getUserId());
        }

        @Override
        public void onLoginFailed(int errorCode, String errorMsg) {
            heard.add("login failed " + errorCode);
        }

        @Override
        public void onExit() {
            heard.add("exit");
        }

        @Override
        public void onUserReload() {
            heard.add("reload");
        }
    };

    /**
     * Each listener tags its entries with a name, so an assert can tell which call answered.
     */
    private OnUserApiCallbackListener apiListener(String name) {
        return new OnUserApiCallbackListener() {
            @Override
            public void onSuccess() {
                heard.add(name + " success");
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                heard.add(name + " failed " + errorCode);
            }
        };
    }

    /** A provider that records what it is asked. */
    public static class RecordingInstance extends AbsThirdPartyUserInstance {
        /**
         * Every call in order; login answers success at once, while the other methods only record.
         */
        final List<String> calls = new ArrayList<>();
        private final String name;

        /**
         * The name must match the one that a platform code is dispatched to, so that the manager
         * finds this instance.
         */
        RecordingInstance(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void login(Activity activity, String pageName, UserApiActionCallback callback) {
            calls.add("login");
            callback.onSuccess();
        }

        @Override
        public void register(Activity activity, UserApiActionCallback callback) {
            calls.add("register");
        }

        @Override
        public void bind(Activity activity, String userId, boolean showErrorToast, String pageName, UserApiActionCallback callback) {
            calls.add("bind " + userId);
        }

        @Override
        public void onRemoteLoginSuccess(AccountInfo account) {
            calls.add("remote login " + account.getUserId());
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode);
        }
    }

    @Before
    public void startApp() throws Exception {
        SdkTestSupport.restartProcess();
        SdkTestSupport.setWifi(true);
        server = SdkTestSupport.startServer();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ServiceLocator.register(ReportProviderService.class, SdkTestSupport.fake(ReportProviderService.class, reports, null));
        IxriZaAccount.setOnUserCallbackListener(gameListener);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** An account that the server holds, stored as AccountManager stores the last login's. */
    private AccountInfo storeAccount(String extraJson) throws Exception {
        // The server's record is copied so that the extra fields do not change the account the
        // server holds.
        JsonObject account = server.newAccount().deepCopy();
        // Extra fields are added or override, for example a sessionid of "expired".
        for (Map.Entry<String, com.google.gson.JsonElement> field : new Gson().fromJson(extraJson, JsonObject.class).entrySet()) {
            account.add(field.getKey(), field.getValue());
        }
        AccountInfo info = new Gson().fromJson(account, AccountInfo.class);
        AccountManager.getInstance().saveLoginedAccount(info);
        return info;
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loginWithAStoredAccountLogsInWithItsSession() throws Exception {
        AccountInfo stored = storeAccount("{}");
        // After logout, login still finds the stored account and verifies its session with the
        // server.
        AccountManager.getInstance().logout();

        IxriZaAccount.login(activity);
        SdkTestSupport.await("the login", () -> !heard.isEmpty());

        assertEquals("[login " + stored.getUserId() + "]", heard.toString());
        assertEquals(stored.getUserId(), AccountManager.getInstance().getUserId());
        // The first report made is the login report.
        assertTrue(reports.get(0).startsWith("reportBusinessData[1110001, {result={\"root\":"));
        assertTrue(server.requests.stream().anyMatch(request -> request.path.equals("sdkUser/user/verifySession")));
    }

    @Test
    public void loginWithoutAValidSessionOpensTheSelectAccountScreenInLoginMode() throws Exception {
        IxriZaAccount.login(activity);
        // With no stored account, the select screen opens at once in login mode 1.
        Intent none = nextStarted();
        assertEquals(SelectAccountTypeActivity.class.getName(), none.getComponent().getClassName());
        assertEquals(1, none.getIntExtra("select_account_type_key", 0));

        storeAccount("{\"sessionid\":\"expired\"}");
        IxriZaAccount.login(activity);
        // The expired session is refused only when the server replies, so the test waits with
        // peek, which leaves the intent for nextStarted to take.
        SdkTestSupport.await("the refused session", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1, nextStarted().getIntExtra("select_account_type_key", 0));

        // With the business-error flag set, even a valid stored account leads straight to the
        // select screen.
        AccountManager.getInstance().saveV3LoginBusinessError(true);
        storeAccount("{}");
        IxriZaAccount.login(activity);
        assertEquals(1, nextStarted().getIntExtra("select_account_type_key", 0));
    }

    @Test
    public void silentAndVisitorLoginsReachTheServerWithTheDeviceAndFailOnTheHiddenCharset() throws Exception {
        String deviceId = IxriZaIdentifier.getInstance(activity).getDeviceId();
        IxriZaAccount.visitorRegister(activity, apiListener("register"));
        SdkTestSupport.await("the visitor register", () -> heard.contains("register failed 2"));
        // The register reached the server, which made a visitor identity keyed by the device id,
        // though the client heard failure code 2.
        assertTrue(server.identities.containsKey("visitor:" + deviceId));

        IxriZaAccount.visitorLogin(activity, apiListener("visitor"));
        SdkTestSupport.await("the visitor login", () -> heard.contains("visitor failed 2"));
        IxriZaAccount.loginForClient(activity);
        SdkTestSupport.await("the client login", () -> heard.contains("login failed 2"));

        assertTrue(server.requests.stream().anyMatch(request -> request.path.equals("sdkUser/user/login") && request.body.contains(deviceId)));
        // None of these failed logins saves an account.
        assertNull(AccountManager.getInstance().getLoginedAccount());
    }

    @Test
    public void channelLoginMakesTheChannelAccountAndTheGameHearsTheHiddenCharsetFailure() throws Exception {
        IxriZaAccount.loginWithChannel(activity, "vn", "token-1");
        SdkTestSupport.await("the channel login", () -> heard.contains("login failed 2"));
        assertTrue(server.identities.containsKey("channel:vn:token-1"));
    }

    @Test
    public void platformLoginAndBindGoToTheRegisteredProviderByCode() throws Exception {
        storeAccount("{}");
        // No provider is registered for codes 5 and 11, so both fail with 2 before the calls
        // return.
        IxriZaAccount.loginWithPlatform(activity, 5, apiListener("qq"));
        IxriZaAccount.bindWithPlatform(activity, 11, apiListener("huawei"));
        assertEquals("[qq failed 2, huawei failed 2]", heard.toString());

        RecordingInstance facebook = new RecordingInstance("facebook");
        UserInstanceManager.getInstance().registerUserInstance(facebook);
        heard.clear();
        // Code 2 reaches the recording instance: login succeeds at once, and bind gets the stored
        // account's user id.
        IxriZaAccount.loginWithPlatform(activity, 2, apiListener("facebook"));
        IxriZaAccount.bindWithPlatform(activity, 2, apiListener("facebook"));
        IxriZaAccount.loginWithPlatform(activity, 10, apiListener("google"));
        // Code 7 matches no provider and answers no listener, so it adds nothing to heard.
        IxriZaAccount.loginWithPlatform(activity, 7, apiListener("unknown"));
        // The result with request code 64206 reaches the registered instance, as its "result
        // 64206" entry shows.
        IxriZaAccount.onActivityResult(64206, Activity.RESULT_OK, null);
        IxriZaAccount.onGoogleLoginResult(9001, Activity.RESULT_OK, null);

        assertEquals("[login, bind " + AccountManager.getInstance().getUserId() + ", result 64206]", facebook.calls.toString());
        // Code 10 goes to the Google provider registered at start, which fails the login on Robolectric's device
        // (no Play services); the sign-in result handed on reaches that login's callback again.
        assertEquals("[facebook success, google failed 2, google failed 2]", heard.toString());
    }

    @Test
    public void accountQueriesAnswerForTheLoggedInAccountAndForNone() throws Exception {
        // With no one logged in, every query answers null or false.
        assertNull(IxriZaAccount.getUserInfo());
        assertNull(IxriZaAccount.getUserBindPlatformInfo(2));
        assertFalse(IxriZaAccount.getUserBindStatus(IxriZaAccount.IxriZaUserPlatform.FACEBOOK));
        assertFalse(IxriZaAccount.isAccountBound());

        // A plain stored account is a guest and has nothing bound.
        AccountInfo guest = storeAccount("{}");
        assertEquals(guest.getUserId(), IxriZaAccount.getUserInfo().getUserId());
        assertTrue(IxriZaAccount.getUserInfo().isGuest());
        assertFalse(IxriZaAccount.isAccountBound());

        // The two extra fields make two platforms bound, and code 2's bind info takes its name
        // from the first of them.
        storeAccount("{\"fbname\":\"Fay\",\"name\":\"fay@example.com\"}");
        assertTrue(IxriZaAccount.isAccountBound());
        assertTrue(IxriZaAccount.getUserBindStatus(IxriZaAccount.IxriZaUserPlatform.FACEBOOK));
        assertTrue(IxriZaAccount.getUserBindStatus(IxriZaAccount.IxriZaUserPlatform.EMAIL));
        assertFalse(IxriZaAccount.getUserBindStatus(IxriZaAccount.IxriZaUserPlatform.GOOGLE));
        assertEquals("Fay", IxriZaAccount.getUserBindPlatformInfo(2).getName());
        assertFalse(IxriZaAccount.getUserBindPlatformInfo(10).isBound());
    }

    @Test
    public void viewsOfTheAccountNeedSomeoneLoggedIn() throws Exception {
        // With no one logged in, no screen opens and a toast is shown once the main looper runs.
        IxriZaAccount.showSwitchAccountView(activity);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        assertEquals(activity.getString(R.string.sdk_failed_to_retrieve_data_tooltip), ShadowToast.getTextOfLatestToast());

        storeAccount("{}");
        IxriZaAccount.showSwitchAccountView(activity);
        IxriZaAccount.showStartNewGameView(activity);
        IxriZaAccount.showBindAccountView(activity);
        // getNextStartedActivity removes each intent it returns, so each pass checks a different
        // screen, expecting modes 3, 2 and 1 in turn.
        for (int type = 3; type >= 1; type--) {
            Intent started = nextStarted();
            assertEquals(SelectAccountTypeActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(type, started.getIntExtra("select_account_type_key", 0));
        }
    }

    @Test
    public void checkSafePasswordAnswersAnEmptyPasswordAtOnceAndAsksTheServerOtherwise() throws Exception {
        List<String> answers = new CopyOnWriteArrayList<>();
        // An empty password is answered before the call returns, with INVALID_PARAM and no
        // request.
        IxriZaAccount.checkSafePassword("", (success, data) -> answers.add(success + " " + data));
        assertEquals("[false {errorCode=INVALID_PARAM}]", answers.toString());

        AccountInfo account = storeAccount("{}");
        // The server's password for this user, which decides the next two answers.
        server.securityPasswords.put(account.getUserId(), "1234");
        IxriZaAccount.checkSafePassword("9999", (success, data) -> answers.add(success + " " + data));
        SdkTestSupport.await("the wrong password", () -> answers.size() == 2);
        IxriZaAccount.checkSafePassword("1234", (success, data) -> answers.add(success + " " + data));
        SdkTestSupport.await("the right password", () -> answers.size() == 3);
        IxriZaAccount.getSafePasswordStatus((success, data) -> answers.add(success + " " + data));
        SdkTestSupport.await("the status", () -> answers.size() == 4);

        // The trace: the wrong password gets errorCode 1006, the right one true with empty data,
        // and the status query false with an empty errorCode.
        assertEquals("false {errorCode=1006}", answers.get(1));
        assertEquals("true {}", answers.get(2));
        assertEquals("false {errorCode=}", answers.get(3));
    }

    @Test
    public void theAccountDeletedHintMakesTheNextLoginPickAnAccount() throws Exception {
        storeAccount("{}");
        IxriZaAccount.showAccountDeletedHintDialog(activity);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        UCCommonTipDialog dialog = (UCCommonTipDialog) activity.getSupportFragmentManager().getFragments().get(0);
        // Showing the dialog already sets the business-error flag, before any button is pressed.
        assertTrue(AccountManager.getInstance().isV3LoginBusinessError());
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button clears the logged-in account and opens the select screen in login
        // mode 1.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(AccountManager.getInstance().getLoginedAccount());
        assertEquals(1, nextStarted().getIntExtra("select_account_type_key", 0));
    }

    @Test
    public void theAccountProviderAnswersTheAccountAndAsksTheGameToExitOrReload() throws Exception {
        AccountInfo account = storeAccount("{}");
        assertEquals(account.getUserId(), AccountProvider.getUserId());
        assertEquals(account.getSessionId(), AccountProvider.getSessionId());

        // Only the report service was faked, so this is the account service the SDK registered at
        // start.
        AccountProviderService service = ServiceLocator.getService(AccountProviderService.class);
        assertEquals(account.getUserId(), service.getLoginAccountInfoMap().get("userid"));
        // exit and reLogin run on the main looper and reach gameListener as onExit and then
        // onUserReload.
        service.exit();
        service.reLogin();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[exit, reload]", heard.toString());
    }

    @Test
    public void theHikitsugiManageViewOpensItsRouteWhoseHostClosesAtOnce() throws Exception {
        IxriZaAccount.showHikitsugiManageView(activity, 3);
        Intent started = nextStarted();
        assertEquals(UserCenterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("hikitsugi_manage", started.getStringExtra(RouteUtil.ROUTE_KEY));
        // The scenes value passed to showHikitsugiManageView travels in the route's argument
        // bundle.
        assertEquals(3, started.getBundleExtra(RouteUtil.ARGS_KEY).getInt("hikitsugi_open_scenes"));
        // No page of the route is in the tree, so the host closes at once.
        assertTrue(Robolectric.buildActivity(UserCenterActivity.class, started).setup().get().isFinishing());
    }
}
