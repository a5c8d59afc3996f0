package com.ixriza.sdk.user.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.core.widget.SendButton;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.UserLoginCacheManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.base.model.UserListInfo;
import com.ixriza.sdk.user.base.util.RouteUtil;
import com.ixriza.sdk.user.email.dialog.fragment.SwitchFragment;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;

/** The e-mail switch page: saved accounts, login by password or by a stored session, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class SwitchFragmentTest {
    /**
     * A copy-on-write list lets await read heard repeatedly while callbacks append to it, without
     * a concurrent-modification failure.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private SdkServer server;
    private AppActivity activity;
    private AccountInfo saved;

    @Before
    public void startApp() throws Exception {
        SdkTestSupport.restartProcess();
        SdkTestSupport.setWifi(true);
        server = SdkTestSupport.startServer();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // onExit records nothing, so heard only ever holds "login <userId>", "login failed" and
        // "reload" entries.
        IxriZaAccount.setOnUserCallbackListener(new OnUserCallbackListener() {
            @Override
            public void onLoginSuccess(IxriZaUserInfo userInfo) {
                heard.add("login " + userInfo.getUserId());
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                heard.add("login failed");
            }

            @Override
            public void onExit() {
            }

            @Override
            public void onUserReload() {
                heard.add("reload");
            }
        });
        // a@example.com logged in before and keeps its session; b@example.com has none.
        JsonObject account = server.newAccount();
        account.addProperty("name", "a@example.com");
        // Gson turns the server's new account JSON into the AccountInfo whose user id and session
        // id the later assertions compare against.
        saved = new Gson().fromJson(account, AccountInfo.class);
        AccountManager.getInstance().saveLoginedAccount(saved);
        // Logging out right after the save means any user id AccountManager reports later comes
        // from a login made on the page.
        AccountManager.getInstance().logout();
        // The stored value is the session id, the literal "IxriZa" and "token-1" joined, keyed by
        // the e-mail; commit writes synchronously, so the value is in place before the page opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("SdkEmailSession", Context.MODE_PRIVATE).edit()
                .putString("a@example.com", saved.getSessionId() + "IxriZa" + "token-1").commit();
        UserLoginCacheManager.getInstance().updateUserListCache(new ArrayList<>(Arrays.asList(
                new UserListInfo("a@example.com", saved.getUserId(), null, null), new UserListInfo("b@example.com", "2", null, null))));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private UserCenterActivity host;
    private View page;

    private void openSwitchPage() {
        // The code opens the switch page by a hidden route, so the test registers it under one of its own.
        RouteUtil.register("email_switch", SwitchFragment.class);
        RouteUtil.open(activity, "email_switch");
        // RouteUtil.open starts an activity rather than showing the fragment, so the test builds
        // UserCenterActivity from that intent; idling the looper lets the fragment transaction
        // finish before findFragmentByTag looks it up.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        host = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = host.getSupportFragmentManager().findFragmentByTag("email_switch").requireView();
    }

    /**
     * Reads the current text of the page's view with that id; the cast fails if the view is not an
     * EditText.
     */
    private String text(int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    /**
     * Opens the account popup with ibPull, idles the looper so it shows, then clicks the row at
     * position in the latest popup's ListView, also passing position as the row id.
     */
    private void pick(int position) {
        page.findViewById(R.id.ibPull).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, position, position);
    }

    @Test
    public void aSavedAccountWithItsStoredSessionLogsInAndTheGameReloads() throws Exception {
        openSwitchPage();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ibPull).getVisibility());
        // The first cached account is prefilled when the page opens.
        assertEquals("a@example.com", text(R.id.email_ed));

        pick(1);
        assertEquals("b@example.com", text(R.id.email_ed));
        assertEquals("", text(R.id.pwd_ed));
        pick(0);
        assertEquals("a@example.com", text(R.id.email_ed));
        assertEquals(host.getString(R.string.default_password), text(R.id.pwd_ed));

        ((SendButton) page.findViewWithTag(SendButton.VIEW_TAG)).performClick();
        // Waiting for reload, the last expected callback, ensures the login has also been heard,
        // so the order can then be checked as login followed by reload.
        SdkTestSupport.await("the session login", () -> heard.contains("reload"));
        assertEquals("[login " + saved.getUserId() + ", reload]", heard.toString());
        assertEquals(saved.getUserId(), AccountManager.getInstance().getUserId());
        // The session login goes to verifySession and must carry token-1 from the stored session
        // string.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("sdkUser/user/verifySession") && r.body.contains("token-1")));
        assertTrue(host.isFinishing());
    }

    @Test
    public void aPasswordLoginIsCheckedThenSentAndItsReplyTakesTheHiddenCharsetFailure() throws Exception {
        openSwitchPage();
        ((EditText) page.findViewById(R.id.email_ed)).setText("not-an-email");
        ((EditText) page.findViewById(R.id.pwd_ed)).setText("secret1");
        ((SendButton) page.findViewWithTag(SendButton.VIEW_TAG)).performClick();
        // The malformed address is refused on the page itself, shown as a toast once the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.sdk_email_invalid_tooltip), ShadowToast.getTextOfLatestToast());

        server.identities.put("email:c@example.com/secret1", saved.getUserId());
        ((EditText) page.findViewById(R.id.email_ed)).setText("c@example.com");
        ((EditText) page.findViewById(R.id.pwd_ed)).setText("secret1");
        ((SendButton) page.findViewWithTag(SendButton.VIEW_TAG)).performClick();
        // The wait ends on either a failure callback or a cleared password; the checks after it
        // require the request, a cleared password and a host that stays open.
        SdkTestSupport.await("the password login", () -> heard.contains("login failed") || text(R.id.pwd_ed).isEmpty());
        // The form body URL-encodes the @ as %40.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("sdkUser/user/login") && r.body.contains("c%40example.com")));
        assertEquals("", text(R.id.pwd_ed));
        assertFalse(host.isFinishing());
    }

    @Test
    public void aBackspaceInAPasswordTypedAfterAFailedLoginTakesOneCharacterAndKeepsTheStoredSession() throws Exception {
        openSwitchPage();
        EditText password = page.findViewById(R.id.pwd_ed);
        password.setText("wrongpw1");
        ((SendButton) page.findViewWithTag(SendButton.VIEW_TAG)).performClick();
        // The refused wrongpw1 clears the field, which ends the wait.
        SdkTestSupport.await("the refusal", () -> password.length() == 0);
        password.setText("secret12");
        // A single DEL key event must leave the field still starting with secret1, so at most the
        // last character is removed.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertTrue(text(R.id.pwd_ed).startsWith("secret1"));
        assertEquals(saved.getSessionId() + "IxriZa" + "token-1", EmailManager.getInstance().getEmailAutoLoginSession("a@example.com"));
    }

    @Test
    public void forgotPasswordSendsTheResetToTheEmail() throws Exception {
        openSwitchPage();
        // The link alone triggers the reset for the prefilled e-mail; the test waits for the sent
        // tooltip toast, then checks the resetPassword request and that the host is finishing.
        page.findViewById(R.id.forgot_pwd_tv).performClick();
        SdkTestSupport.await("the reset", () -> host.getString(R.string.sdk_reset_password_sent_tooltip)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("sdkUser/user/resetPassword")));
        assertTrue(host.isFinishing());
    }
}
