/*
 * Drives SelectAccountTypeActivity in its login, register and bind modes against a local
 * SdkServer, with recording provider instances for facebook and google. Each test first saves an
 * account as logged in through AccountManager, then opens the screen with a mode extra. It checks
 * labels, visibility, enabled state, action bar titles and which provider call a click records.
 * The bind tests also go through the security password dialogs and VerifySecurityPwdSuccessEvent
 * posted on the EventBus. They wait with SdkTestSupport.await wherever the work finishes off the
 * main thread.
 */
package com.ixriza.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.service.event.VerifySecurityPwdSuccessEvent;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.model.AccountInfo;

import org.cocos2dx.lua.AppActivity;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SelectAccountTypeActivityTest {
    private SdkServer server;
    /**
     * Each instance records the login, register or bind calls made on it, so a click can be
     * checked through calls.toString().
     */
    private final IxriZaAccountTest.RecordingInstance facebook = new IxriZaAccountTest.RecordingInstance("facebook");
    private final IxriZaAccountTest.RecordingInstance google = new IxriZaAccountTest.RecordingInstance("google");

    @Before
    public void startApp() throws Exception {
        // The process restarts first so no state from another test remains, and Wi-Fi is on so
        // clicks are not treated as offline. AppActivity then initialises the SDK before the two
        // instances are registered with UserInstanceManager.
        SdkTestSupport.restartProcess();
        SdkTestSupport.setWifi(true);
        server = SdkTestSupport.startServer();
        Robolectric.buildActivity(AppActivity.class).setup();
        UserInstanceManager.getInstance().registerUserInstance(facebook);
        UserInstanceManager.getInstance().registerUserInstance(google);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a server account, lays each top-level field of extraJson over it (a key it already
     * has is replaced), and saves the result as the logged-in account; "{}" keeps the account as
     * the server made it.
     */
    private AccountInfo login(String extraJson) {
        JsonObject account = server.newAccount();
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> field : new Gson().fromJson(extraJson, JsonObject.class).entrySet()) {
            account.add(field.getKey(), field.getValue());
        }
        AccountInfo info = new Gson().fromJson(account, AccountInfo.class);
        AccountManager.getInstance().saveLoginedAccount(info);
        return info;
    }

    /**
     * The mode travels as the int extra "select_account_type_key"; setup() takes the activity
     * through create, start and resume before it is returned.
     */
    private SelectAccountTypeActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectAccountTypeActivity.class)
                .putExtra("select_account_type_key", type);
        return Robolectric.buildActivity(SelectAccountTypeActivity.class, intent).setup().get();
    }

    private static String text(SelectAccountTypeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachModeLabelsItsButtonsAndShowsOnlyRegisteredProviders() {
        login("{}");
        SelectAccountTypeActivity loginScreen = open(SelectAccountTypeActivity.ACCOUNT_TYPE_LOGIN);
        assertEquals(loginScreen.getString(R.string.sdk_uc_login_btn_gg), text(loginScreen, R.id.google_tv));
        assertEquals(loginScreen.getString(R.string.sdk_switch_account_for_android_tooltip), text(loginScreen, R.id.hint_tv));
        assertEquals(View.VISIBLE, loginScreen.findViewById(R.id.select_facebook_bt).getVisibility());
        assertEquals(View.VISIBLE, loginScreen.findViewById(R.id.select_google_bt).getVisibility());
        // Only facebook and google have registered instances, so every other provider button must
        // be GONE rather than merely invisible.
        for (int hidden : new int[]{R.id.select_huawei_bt, R.id.select_email_bt, R.id.select_wechat_bt, R.id.select_qq_bt}) {
            assertEquals(View.GONE, loginScreen.findViewById(hidden).getVisibility());
        }
        // The same button makes a different call depending on the mode: login on the login screen,
        // register on the register screen.
        loginScreen.findViewById(R.id.select_facebook_bt).performClick();
        assertEquals("[login]", facebook.calls.toString());

        SelectAccountTypeActivity newGame = open(SelectAccountTypeActivity.ACCOUNT_TYPE_REGISTER);
        assertEquals(newGame.getString(R.string.sdk_uc_reg_btn_fb), text(newGame, R.id.facebook_tv));
        newGame.findViewById(R.id.select_google_bt).performClick();
        assertEquals("[register]", google.calls.toString());
    }

    @Test
    public void eachModeShowsItsTitleInTheActionBar() {
        login("{}");
        int[] titles = {R.string.sdk_switch_account_button, R.string.sdk_start_a_new_game_view_title, R.string.sdk_bind_account_view_title};
        // The loop relies on the three modes being numbered 1 to 3 in the order of titles, so
        // titles[type - 1] is that mode's expected action bar title.
        for (int type = 1; type <= 3; type++) {
            SelectAccountTypeActivity screen = open(type);
            ActionBar bar = screen.getSupportActionBar();
            assertTrue("an action bar, shown", bar != null && bar.isShowing());
            assertEquals(screen.getString(titles[type - 1]), bar.getTitle().toString());
        }
    }

    @Test
    public void bindModeShowsLinkedNamesDisabledAndTheSecurityPasswordHintWithItsLink() throws Exception {
        // A stored google name makes the google row show that name with its button disabled, while
        // the unlinked facebook row keeps its bind label and stays enabled.
        login("{\"googlename\":\"Gina\"}");
        SelectAccountTypeActivity bind = open(SelectAccountTypeActivity.ACCOUNT_TYPE_BIND);

        assertEquals("Gina", text(bind, R.id.google_tv));
        assertFalse(bind.findViewById(R.id.select_google_bt).isEnabled());
        assertEquals(bind.getString(R.string.sdk_uc_bind_btn_fb), text(bind, R.id.facebook_tv));
        assertTrue(bind.findViewById(R.id.select_facebook_bt).isEnabled());
        TextView hint = bind.findViewById(R.id.security_pwd_hint_tv);
        assertEquals(View.VISIBLE, hint.getVisibility());

        android.text.Spanned tooltip = (android.text.Spanned) hint.getText();
        // Calling onClick on the hint's first clickable span does what tapping its link does and
        // opens the dialog for setting a security password.
        tooltip.getSpans(0, tooltip.length(), ClickableSpan.class)[0].onClick(hint);
        AlertDialog setDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(bind.getString(R.string.sdk_security_pwd_set_title), shadowOf(setDialog).getTitle().toString());
        ((EditText) shadowOf(setDialog).getView()).setText("1234");
        setDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted; the hint only goes away
        // once the password is set, hence the await.
        shadowOf(Looper.getMainLooper()).idle();
        SdkTestSupport.await("the security password is set", () -> hint.getVisibility() == View.GONE);
        assertTrue(AccountManager.getInstance().getLoginedAccount().isSecurityPwdSwitch());
    }

    @Test
    public void aGuestIsSyncedFirstAndTheFailedSyncShowsTheStoredNames() throws Exception {
        // The plain account from login("{}") is synced before the bind screen settles: a
        // getUserInfo request carrying its session id must reach the server, and the hint shows
        // once that sync has failed.
        AccountInfo guest = login("{}");
        SelectAccountTypeActivity bind = open(SelectAccountTypeActivity.ACCOUNT_TYPE_BIND);
        TextView hint = bind.findViewById(R.id.security_pwd_hint_tv);
        SdkTestSupport.await("the failed sync", () -> hint.getVisibility() == View.VISIBLE);
        assertTrue(server.requests.stream().anyMatch(request -> request.path.equals("sdkUser/user/getUserInfo")
                && request.body.contains(guest.getSessionId())));
    }

    @Test
    public void bindWithTheSecurityPasswordOnWaitsForTheVerifyDialog() throws Exception {
        // With the security password switch on, a bind click is held back until the password has
        // been verified.
        AccountInfo account = login("{\"securitypwdswitch\":true,\"name\":\"a@example.com\"}");
        server.securityPasswords.put(account.getUserId(), "1234");
        SelectAccountTypeActivity bind = open(SelectAccountTypeActivity.ACCOUNT_TYPE_BIND);

        // This event comes before any click, so nothing is parked and no bind may run; only the
        // click that follows gets parked.
        EventBus.getDefault().post(new VerifySecurityPwdSuccessEvent());
        bind.findViewById(R.id.select_facebook_bt).performClick();
        assertTrue(facebook.calls.isEmpty());

        // Entering the password the server holds for this user and confirming lets the parked bind
        // run, with the user id passed to the facebook instance.
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(verify).getView()).setText("1234");
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SdkTestSupport.await("the parked bind", () -> !facebook.calls.isEmpty());
        assertEquals("[bind " + account.getUserId() + "]", facebook.calls.toString());
    }

    @Test
    public void anOfflineClickShowsTheNoSignalToastAndAVerifyWithNothingParkedDoesNothing() {
        login("{}");
        SelectAccountTypeActivity loginScreen = open(SelectAccountTypeActivity.ACCOUNT_TYPE_LOGIN);
        // Clearing the active network after the screen is open makes the next click see no
        // connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        EventBus.getDefault().post(new VerifySecurityPwdSuccessEvent());
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing parked, the verify event must show no toast at all.
        assertNull(ShadowToast.getLatestToast());

        loginScreen.findViewById(R.id.select_google_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The offline click shows the no-signal toast and never reaches the google instance.
        assertEquals(loginScreen.getString(R.string.sdk_hint_no_signal), ShadowToast.getTextOfLatestToast());
        assertTrue(google.calls.isEmpty());
    }
}
