/*
 * Opens the user center's pages through IxriZaAccount's entry calls and checks what they show and
 * send. Each test restarts the SDK process, turns wifi on, starts a local SdkServer, registers a
 * fake ReportProviderService that records reports, and sets up an AppActivity. A page flow goes
 * the same way each time: storeAccount saves a logged-in account built from a server account, and
 * an IxriZaAccount call records an Intent. startedHost then builds a UserCenterActivity from that
 * Intent, and page finds the fragment tagged with the route. Landscape tests use the land
 * qualifier. Security-password tests fill the fields through EmailPasswordView and wait on toasts
 * and on the server's stored passwords.
 */
package com.ixriza.sdk.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.service.provider.ReportProviderService;
import com.ixriza.sdk.service.provider.ServiceLocator;
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.RouteUtil;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;
import com.ixriza.sdk.core.widget.SendButton;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdkserver.SdkServer;

/** The user center's pages as IxriZaAccount opens them: the main page, the security password's pages. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Holds the reports the fake ReportProviderService receives, as strings that tests search for
     * API names.
     */
    private final List<String> reports = new ArrayList<>();
    private SdkServer server;
    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        SdkTestSupport.restartProcess();
        SdkTestSupport.setWifi(true);
        server = SdkTestSupport.startServer();
        // Registered before the activity is set up, so the fake is in place whenever a page
        // reports.
        ServiceLocator.register(ReportProviderService.class, SdkTestSupport.fake(ReportProviderService.class, reports, null));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AccountInfo storeAccount(String extraJson) {
        // Merges extraJson over a fresh server account and saves the result as logged in. With {}
        // the account stays as the server made it, which the first test treats as a guest.
        JsonObject account = server.newAccount();
        for (Map.Entry<String, com.google.gson.JsonElement> field : new Gson().fromJson(extraJson, JsonObject.class).entrySet()) {
            account.add(field.getKey(), field.getValue());
        }
        AccountInfo info = new Gson().fromJson(account, AccountInfo.class);
        AccountManager.getInstance().saveLoginedAccount(info);
        return info;
    }

    /** The user-center host that the last call started, with its page shown. */
    private UserCenterActivity startedHost(String route) {
        // Consumes the Intent that the entry call recorded and checks its route extra before
        // building the host.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(route, intent.getStringExtra(RouteUtil.ROUTE_KEY));
        UserCenterActivity host = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        // Idling commits the host's page fragment so page can find it by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static Fragment page(UserCenterActivity host, String route) {
        // Route names double as fragment tags, so this returns null when that route's page is not
        // shown.
        return host.getSupportFragmentManager().findFragmentByTag(route);
    }

    @Test
    public void showUserCenterShowsTheAccountItsThirdPartiesAndTheBindHintForAGuest() throws Exception {
        List<String> binds = new ArrayList<>();
        // Registers a stub under the google name whose bind only records the userid it is given. A
        // click on its cell can then be checked without any sign-in.
        UserInstanceManager.getInstance().registerUserInstance(new AbsThirdPartyUserInstance() {
            @Override
            public String getName() {
                return "google";
            }

            @Override
            public void login(Activity activity, String pageName, UserApiActionCallback callback) {
            }

            @Override
            public void register(Activity activity, UserApiActionCallback callback) {
            }

            @Override
            public void bind(Activity activity, String userId, boolean showErrorToast, String pageName, UserApiActionCallback callback) {
                binds.add(userId);
            }

            @Override
            public void onRemoteLoginSuccess(AccountInfo account) {
            }
        });
        // An account with no extra fields, which the page shows with the bind hint.
        AccountInfo guest = storeAccount("{}");

        IxriZaAccount.showUserCenter(activity);
        UserCenterActivity host = startedHost("user_center");
        View page = page(host, "user_center").requireView();

        // For this account the bind hint and the bind row show and the status row is hidden. The
        // email button reads as bind.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvUCBindHint).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.llUCPassportBind).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.llUCAccountStatus).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ucGap).getVisibility());
        assertEquals(host.getString(R.string.sdk_uc_bind_btn_email), ((TextView) page.findViewById(R.id.btnUCEmail)).getText().toString());
        // Showing the page syncs the account through getUserInfo; await waits for that request.
        SdkTestSupport.await("the sync", () -> server.requests.stream().anyMatch(r -> r.path.equals("sdkUser/user/getUserInfo")));

        RecyclerView thirdParties = page.findViewById(R.id.rvUCThird);
        assertEquals(View.VISIBLE, thirdParties.getVisibility());
        // Google, and Facebook that the SDK's init registers.
        List<AbsThirdPartyUserInstance> registered = new ArrayList<>(UserInstanceManager.getInstance().getUserInstances());
        // There are two cells. Google's cell is found at the index getUserInstances gives it,
        // since the adapter follows that order.
        assertEquals(2, thirdParties.getAdapter().getItemCount());
        View googleCell = thirdParties.getChildAt(registered.indexOf(UserInstanceManager.getInstance().getUserInstance("google")));
        // The brands share one placeholder, so each cell carries its name.
        assertEquals("google", ((TextView) googleCell.findViewById(R.id.tvThirdName)).getText().toString());
        // Clicking the cell binds the current guest's userid through the stub.
        googleCell.performClick();
        assertEquals("[" + guest.getUserId() + "]", binds.toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // one throttle serves every click
        // Switching account first shows a UCCommonTipDialog instead of switching at once.
        page.findViewById(R.id.llUCSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UCCommonTipDialog));

        // Saving a named, Google-bound account with the same userid updates the page already
        // shown. The hint and the bind row hide, and the status row shows the name.
        AccountManager.getInstance().saveLoginedAccount(new Gson().fromJson("{\"userid\":\"" + guest.getUserId()
                + "\",\"name\":\"a@example.com\",\"googlename\":\"g\"}", AccountInfo.class));
        assertEquals(View.GONE, page.findViewById(R.id.tvUCBindHint).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.llUCPassportBind).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.llUCAccountStatus).getVisibility());
        assertEquals("a@example.com", ((TextView) page.findViewById(R.id.tvAccountStatus)).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheDrawerOpensItsTabsAndTheSafePasswordActionOpensTheSettings() throws Exception {
        // In landscape the page is a drawer of three tabs. The safe-password entry opens
        // user_center with the third tab selected and reports a safePasswordAPI event.
        storeAccount("{\"name\":\"a@example.com\"}");
        IxriZaAccount.showSafePasswordSettingView(activity);
        UserCenterActivity host = startedHost("user_center");
        View page = page(host, "user_center").requireView();
        RecyclerView drawer = page.findViewById(R.id.rvUCDrawer);

        assertEquals(3, drawer.getAdapter().getItemCount());
        assertTrue(drawer.getChildAt(2).isSelected());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivRight).getVisibility());
        assertTrue(reports.stream().anyMatch(r -> r.contains("safePasswordAPI")));

        // Selecting tab 1 moves the selection there and hides ivRight.
        drawer.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.getChildAt(1).isSelected());
        assertEquals(View.GONE, page.findViewById(R.id.ivRight).getVisibility());

        // The close button finishes the whole host.
        page.findViewById(R.id.ivUCPageClose).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void aPageShownAgainFromTheBackStackHearsTheKeyboardAgain() throws Exception {
        storeAccount("{\"name\":\"a@example.com\"}");
        IxriZaAccount.showUserCenter(activity);
        UserCenterActivity host = startedHost("user_center");
        BaseFragment page = (BaseFragment) page(host, "user_center");
        // Replacing the page with an empty fragment on the back stack and then popping it destroys
        // and recreates the page's view.
        host.getSupportFragmentManager().beginTransaction().replace(page.getId(), new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        host.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads KeyboardMonitor's private static watchers set by reflection. The page's input
        // monitor must be in it again after the pop.
        Field watchers = KeyboardMonitor.class.getDeclaredField("watchers");
        watchers.setAccessible(true);
        assertTrue(((Set<?>) watchers.get(null)).contains(page.getIInputMonitor()));
    }

    @Test
    public void inPortraitTheSafePasswordViewsOpenTheSecurityPasswordPage() throws Exception {
        // With emailverified set, the portrait safe-password entry routes to security_pwd, which
        // shows ModifySecurityPwdFragment.
        storeAccount("{\"name\":\"a@example.com\",\"emailverified\":true}");
        IxriZaAccount.showSafePasswordSettingView(activity);
        assertTrue(page(startedHost("security_pwd"), "security_pwd") instanceof ModifySecurityPwdFragment);

        IxriZaAccount.showForgotSafePasswordView(activity);
        // peekNextStartedActivity reads without consuming, so startedHost still receives the same
        // Intent. Its args bundle carries select type 7.
        Intent forgot = shadowOf(activity).peekNextStartedActivity();
        assertEquals(7, forgot.getBundleExtra(RouteUtil.ARGS_KEY).getInt("select_account_type_key"));
        assertTrue(page(startedHost("security_pwd"), "security_pwd") instanceof ModifySecurityPwdFragment);
    }

    /**
     * Sets the text of the EmailPasswordView with the given id inside the page.
     */
    private static void type(View page, int id, String text) {
        ((EmailPasswordView) page.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void modifyTheSecurityPasswordChecksEachFieldThenChangesItOnTheServer() throws Exception {
        // Turns the switch on and stores oldpass1 on the server as this userid's security
        // password.
        AccountInfo account = storeAccount("{\"securitypwdswitch\":true}");
        server.securityPasswords.put(account.getUserId(), "oldpass1");
        IxriZaAccount.showSafePasswordSettingView(activity);
        UserCenterActivity host = startedHost("security_pwd");
        View page = page(host, "security_pwd").requireView();
        SendButton confirm = page.findViewById(R.id.btnConfirm);

        // Confirm stays disabled until all three fields hold text.
        type(page, R.id.llOldPwd, "old");
        type(page, R.id.llNewPwd, "newpass1");
        assertFalse(confirm.isEnabled());
        type(page, R.id.llReNewPwd, "newpass2");
        assertTrue(confirm.isEnabled());
        // old fails the local rule check, which shows the rule toast and the error box on the old
        // field.
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.sdk_security_pwd_rule_error_tooltip), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.uc_input_box_error,
                shadowOf(page.findViewById(R.id.llOldPwd).findViewById(R.id.llRoot).getBackground()).getCreatedFromResId());

        // With a valid old password, newpass1 against newpass2 fails the match check, and the
        // repeat field is marked.
        type(page, R.id.llOldPwd, "oldpass1");
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.sdk_password_not_equal_tooltip), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.uc_input_box_error,
                shadowOf(page.findViewById(R.id.llReNewPwd).findViewById(R.id.llRoot).getBackground()).getCreatedFromResId());

        // Now the local checks pass, so the request reaches the server. The server refuses
        // wrongpw1 with its own message, and the page stays open.
        type(page, R.id.llOldPwd, "wrongpw1");
        type(page, R.id.llReNewPwd, "newpass1");
        confirm.performClick();
        SdkTestSupport.await("the refusal", () -> "wrong security password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.isFinishing());

        // The right old password changes the server's stored password to newpass1. The success
        // toast comes first, and the host finishes about a second later.
        type(page, R.id.llOldPwd, "oldpass1");
        confirm.performClick();
        SdkTestSupport.await("the change", () -> host.getString(R.string.sdk_modify_security_pwd_success_message)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass1", server.securityPasswords.get(account.getUserId()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.isFinishing());
    }

    @Test
    public void theResetLinkStaysHiddenForAnAccountWithoutABoundEmailOrMobile() throws Exception {
        // This account has neither a name nor a mobile.
        storeAccount("{\"securitypwdswitch\":true}");
        IxriZaAccount.showSafePasswordSettingView(activity);
        View page = page(startedHost("security_pwd"), "security_pwd").requireView();
        // The reset link stays hidden at first and after focus moves between the fields.
        assertEquals(View.GONE, page.findViewById(R.id.tvResetSecurityPwd).getVisibility());
        ((EmailPasswordView) page.findViewById(R.id.llNewPwd)).getEditText().requestFocus();
        ((EmailPasswordView) page.findViewById(R.id.llOldPwd)).getEditText().requestFocus();
        assertEquals(View.GONE, page.findViewById(R.id.tvResetSecurityPwd).getVisibility());
    }

    @Test
    public void aForgottenSecurityPasswordIsResetOnTheServerOnceTheUserConfirms() throws Exception {
        // With a name set, the reset link is visible.
        AccountInfo account = storeAccount("{\"name\":\"a@example.com\",\"securitypwdswitch\":true}");
        server.securityPasswords.put(account.getUserId(), "oldpass1");
        IxriZaAccount.showSafePasswordSettingView(activity);
        UserCenterActivity host = startedHost("security_pwd");
        View page = page(host, "security_pwd").requireView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvResetSecurityPwd).getVisibility());

        page.findViewById(R.id.tvResetSecurityPwd).performClick();
        // Idling shows the confirmation AlertDialog, whose positive button confirms the reset.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once confirmed, the server drops the stored password and the host finishes.
        SdkTestSupport.await("the reset", () -> host.getString(R.string.sdk_reset_security_pwd_success_message)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.securityPasswords.containsKey(account.getUserId()));
        assertTrue(host.isFinishing());
    }
}
