/*
 * Exercises the user center's area-code picker and input widgets under Robolectric. Each test
 * restarts the SDK process and sets up a fresh AppActivity. Standalone widgets are added to the
 * activity's content view through attach, and idle runs the main looper so that posted work
 * settles. Popup lists are read from the application shadow's latest PopupWindow. Saved accounts
 * are seeded through UserLoginCacheManager before the email and mobile widgets are built. The
 * picker opens as a fragment inside a UserCenterActivity host, and the pick is read back from the
 * host's MobileViewModel.
 */
package com.ixriza.sdk.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.entry.activity.UserCenterActivity;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserLoginCacheManager;
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;
import com.ixriza.sdk.user.base.model.UserListInfo;
import com.ixriza.sdk.user.base.util.RouteUtil;
import com.ixriza.sdk.user.base.widget.AreaMobileInputView;
import com.ixriza.sdk.user.base.widget.EmailInputView;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView;
import com.ixriza.sdk.user.base.widget.SearchInputView;
import com.ixriza.sdk.user.viewmodels.MobileViewModel;
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The area-code picker and the user center's input widgets. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterPickersTest {
    /**
     * Rebuilt for every test by startApp; attach adds widgets to it.
     */
    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        SdkTestSupport.restartProcess();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T attach(T view) {
        // A fixed 600 by 120 size gives the widget a layout, so its children can be clicked.
        activity.addContentView(view, new LinearLayout.LayoutParams(600, 120));
        // Idling after the add lets layout and any posted setup run before the test touches the
        // widget.
        idle();
        return view;
    }

    private static PopupWindow latestPopup() {
        // Popups are tracked by the application's shadow, so this returns the newest popup shown
        // anywhere, whichever widget opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theAreaCodePickerListsGroupsSearchesAndHandsThePickToItsOpener() throws Exception {
        // Nothing in the tree opens the picker, so the test registers it under a route of its own and
        // opens it over a page of the host.
        RouteUtil.register("country_picker", CountryMobileAreaCodePickerFragment.class);
        // Opening security_pwd from the activity only records an Intent for UserCenterActivity.
        // The test builds that host itself from the recorded Intent.
        RouteUtil.open(activity, "security_pwd");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        UserCenterActivity host = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        // The picker then opens inside the host as a fragment tagged with its route name.
        RouteUtil.open(host, "country_picker");
        idle();
        View page = host.getSupportFragmentManager().findFragmentByTag("country_picker").requireView();
        RecyclerView countries = page.findViewById(R.id.rvCountry);

        // The count covers header rows as well as country rows, since the next check finds a title
        // at position 0.
        assertEquals(2 + 5 + 27, countries.getAdapter().getItemCount());
        // The first child is a plain TextView holding the hot-countries title.
        assertEquals(host.getString(R.string.sdk_choose_country_hot_title), ((TextView) countries.getChildAt(0)).getText().toString());

        ((SearchInputView) page.findViewById(R.id.searchView)).getEditText().setText("viet");
        // The filter applies after setText returns, so await polls the adapter until the search
        // viet leaves a single row.
        SdkTestSupport.await("the search", () -> countries.getAdapter().getItemCount() == 1);
        ((SearchInputView) page.findViewById(R.id.searchView)).getEditText().setText("zzz");
        // A search with no match shows the empty hint.
        SdkTestSupport.await("the empty search", () -> page.findViewById(R.id.tvEmptyHint).getVisibility() == View.VISIBLE);

        ((SearchInputView) page.findViewById(R.id.searchView)).getEditText().setText("+84");
        // Searching by the dial code +84 also narrows the list to one row, the row that is picked
        // next.
        SdkTestSupport.await("the search by code", () -> countries.getAdapter().getItemCount() == 1);
        // Idling binds and lays out the filtered row before it is clicked.
        idle();
        countries.getChildAt(0).performClick();
        idle();
        // A ViewModelProvider on the host returns the host-scoped MobileViewModel, where the
        // picker left its pick.
        CountryMobileAreaCodeInfo picked = new ViewModelProvider(host).get(MobileViewModel.class).getPickerCountryLiveData().getValue();
        assertEquals("Vietnam", picked.getName());
        // Picking closes only the picker fragment; the host stays open.
        assertFalse(host.isFinishing());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("country_picker"));
        // The closed picker leaves no layout listener in the host's window.
        host.getWindow().getDecorView().requestLayout();
        idle();
    }

    @Test
    public void theEmailFieldListsSavedAccountsAndFillsThePickedOne() throws Exception {
        // Caches three saved accounts: two with an email, and one with only the mobile 0901.
        UserLoginCacheManager.getInstance().updateUserListCache(new ArrayList<>(Arrays.asList(
                new UserListInfo("a@example.com", "1", null, null), new UserListInfo(null, "2", "0901", null),
                new UserListInfo("b@example.com", "3", null, null))));
        EmailInputView emailView = attach(new EmailInputView(activity));
        List<String> selected = new ArrayList<>();
        emailView.setEmailSelectedListener(userListInfo -> selected.add(userListInfo.getName()));
        ImageView arrow = emailView.findViewById(R.id.ivArrow);
        // With saved accounts cached, the dropdown arrow is visible.
        assertEquals(View.VISIBLE, arrow.getVisibility());

        arrow.performClick();
        idle();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        RecyclerView rows = (RecyclerView) popup.getContentView();
        // The popup has two rows, the email entries only, so the mobile-only entry is left out.
        assertEquals(2, rows.getAdapter().getItemCount());
        // The arrow stays disabled while the popup is open.
        assertFalse(arrow.isEnabled());

        rows.getChildAt(1).performClick();
        idle();
        // The pick fills the field and reaches the listener once. The popup closes, and the arrow
        // is enabled and unselected again.
        assertEquals("b@example.com", emailView.getEmail());
        assertEquals("[b@example.com]", selected.toString());
        assertFalse(popup.isShowing());
        assertTrue(arrow.isEnabled());
        assertFalse(arrow.isSelected());

        arrow.performClick();
        idle();
        rows.getChildAt(0).findViewById(R.id.ivClose).performClick();
        List<UserListInfo> cached = UserLoginCacheManager.getInstance().getCachedUserList();
        assertEquals(2, cached.size());
        assertEquals("0901", cached.get(0).getMobile());
    }

    @Test
    public void theMobileFieldFillsAPickedSavedNumber() throws Exception {
        // Caches one email entry and one mobile entry; the mobile field lists only the mobile
        // entry.
        UserLoginCacheManager.getInstance().updateUserListCache(new ArrayList<>(Arrays.asList(
                new UserListInfo("a@example.com", "1", null, null), new UserListInfo(null, "2", "0901", null))));
        AreaMobileInputView mobileView = attach(new AreaMobileInputView(activity));
        List<String> selected = new ArrayList<>();
        mobileView.setSelectedListener(userListInfo -> selected.add(userListInfo.getUserid()));

        mobileView.findViewById(R.id.ivArrow).performClick();
        idle();
        RecyclerView rows = (RecyclerView) latestPopup().getContentView();
        assertEquals(1, rows.getAdapter().getItemCount());
        // A click fills in the number and hands the entry's userid, 2, to the listener.
        rows.getChildAt(0).performClick();
        assertEquals("0901", mobileView.getMobile());
        assertEquals("[2]", selected.toString());
    }

    @Test
    public void thePasswordShowsAndHidesAndTheCodeButtonCountsDown() throws Exception {
        EmailPasswordView passwordView = attach(new EmailPasswordView(activity));
        EditText password = passwordView.getEditText();
        // The password starts masked, and unchecking the toggle shows it as plain text.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) passwordView.findViewById(R.id.cbToggle)).setChecked(false);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        EmailVerifyCodeView codeView = attach(new EmailVerifyCodeView(activity));
        List<String> sent = new ArrayList<>();
        // The send action is a Kotlin function type, so the lambda must return Unit.
        codeView.setSendVerifyAction(() -> {
            sent.add("send");
            return kotlin.Unit.INSTANCE;
        });
        TextView button = codeView.findViewById(R.id.btnCountDown);
        // The click runs the send action, and start begins the countdown.
        button.performClick();
        codeView.start();
        // After one second of looper time the label reads 58 or 59, depending on when the first
        // tick lands, and the button is disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[send]", sent.toString());
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString().matches("5[89]"));
        // Another 60 seconds runs the countdown past its end, which re-enables the button with the
        // resend label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.sdk_resend_linkbutton), button.getText().toString());
    }

    @Test
    public void theSearchFieldClearsAndThePrivacyLinksOpenInTheBrowser() throws Exception {
        SearchInputView searchView = attach(new SearchInputView(activity));
        List<String> texts = new ArrayList<>();
        // Every text change is recorded, so clearing adds an empty string after vi.
        searchView.setEditTextAfterTextChanged(texts::add);
        // The field is focused before typing, and the clear icon is then visible.
        searchView.getEditText().requestFocus();
        searchView.getEditText().setText("vi");
        ImageView clear = searchView.findViewById(R.id.ivClose);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The clear icon empties the field.
        clear.performClick();
        assertEquals("", searchView.getText());
        assertEquals("[vi, ]", texts.toString());

        // A fresh PrivacyAgreementViewModel supplies the privacy address, which openWebPage sends
        // as an ACTION_VIEW Intent.
        PrivacyAgreementViewModel urls = new PrivacyAgreementViewModel();
        SocialProvider.openWebPage(activity, urls.getActualPrivacyUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8080/privacy"), browser.getData());
    }
}
