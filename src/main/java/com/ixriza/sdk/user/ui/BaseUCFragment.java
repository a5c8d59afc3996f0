/*
 * The frame of the user center's pages: a header (back, title, right button) over the page's
 * layout, the view models shared by the pages of one activity, the logged-in account and its
 * changes, the security-password verification, the keyboard and the page's entry animation.
 */
package com.ixriza.sdk.user.ui;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.ixriza.sdk.component.util.FragmentUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.service.event.VerifySecurityPwdSuccessEvent;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginTypeMananger;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult;
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil;
import com.ixriza.sdk.user.base.util.RunnableTaskHelper;
import com.ixriza.sdk.user.base.util.UCFragmentUtil;
import com.ixriza.sdk.user.base.widget.BaseInputView;
import com.ixriza.sdk.user.viewmodels.CountryViewModel;
import com.ixriza.sdk.user.viewmodels.EmailViewModel;
import com.ixriza.sdk.user.viewmodels.MobileViewModel;
import com.ixriza.sdk.user.viewmodels.ReportViewModel;
import com.ixriza.sdk.user.viewmodels.SecurityViewModel;
import com.ixriza.sdk.user.viewmodels.ThirdPartyViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pages extend this class and supply their content through layoutId(). The empty methods at the
 * end are hooks that a page overrides, and each is called from the lifecycle code above:
 * resetDimension on the first view creation, onDisplayOrientationChanged on a turn,
 * onVerifySecurityPwdSuccess on the EventBus event, and onAccountInfoChanged through
 * AccountManager.
 */
public abstract class BaseUCFragment extends BaseFragment implements AccountManager.OnAccountInfoChangedListener {
    /**
     * Handed to pages through getRunnableTaskHelper and cleared in onDestroy before the listeners
     * are dropped.
     */
    private final RunnableTaskHelper runnableTaskHelper = new RunnableTaskHelper();
    /**
     * The page sets both fields. When the focused field is lastEditText, the focus listener brings
     * lastVisibleViewOpenedKeyboard into sight instead, so the view below the last field is not
     * left under the keyboard.
     */
    private View lastVisibleViewOpenedKeyboard;
    private EditText lastEditText;
    /**
     * The orientation last seen, so onConfigurationChanged calls the hook only when the
     * orientation really changes and not on other configuration changes.
     */
    private int orientation;

    /**
     * A field that takes the focus is brought into sight; the last field brings the page's last
     * view (its button) into sight with it.
     */
    private final BaseInputView.EditTextFocusChangeListener commonEditTextFocusChangeListener = (v, hasFocus) -> {
        if (hasFocus) {
            // Any other field, or the last field while no view is set, brings only itself into
            // sight.
            View target = v == lastEditText && lastVisibleViewOpenedKeyboard != null ? lastVisibleViewOpenedKeyboard : v;
            // Posted so the request runs after the pending layout, when the target's width and
            // height are current. The rectangle is the whole target in its own coordinates.
            target.post(() -> target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight())));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientation = getResources().getConfiguration().orientation;
        AccountManager.getInstance().registerAccountInfoChangedListener(this);
        EventBus.getDefault().register(this);
        // Only a top-level page takes the activity's back press; a nested page leaves it to its
        // parent. Returning true marks the press as consumed.
        if (getParentFragment() == null) {
            FragmentUtil.INSTANCE.addOnBackPressed(requireActivity(), this, () -> {
                handleBackPressed();
                return true;
            });
        }
    }

    @NonNull
    @Override
    public View inflateRootView(@NonNull LayoutInflater inflater, ViewGroup container) {
        // The shared frame is inflated unattached, then the page's layout is attached into its
        // content container. The frame becomes the root, so requireView() finds the header's ids
        // on every page.
        View frame = inflater.inflate(R.layout.uc_base_fragment, container, false);
        ViewGroup content = frame.findViewById(R.id.flUCContent);
        inflater.inflate(layoutId(), content, true);
        frame.findViewById(R.id.ivUCBack).setOnClickListener(v -> handleBackPressed());
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Read before super.onViewCreated runs, so the header setup below happens only when the
        // fragment was not yet initialized, not every time its view is created.
        boolean firstTime = !isInitialized();
        super.onViewCreated(view, savedInstanceState);
        if (firstTime) {
            // isShowBack reads this page's index in the parent manager, which holds the page by
            // the time onViewCreated runs.
            setVisibility(R.id.ivUCBack, isShowBack() ? View.VISIBLE : View.GONE);
            resetDimension();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = FragmentAnimationUtil.createVerticalTransitAnimation(requireActivity(), getTag(), transit, enter, nextAnim);
        // A null animation keeps the default transition, and no listener is set.
        if (animation != null) {
            animation.setAnimationListener(this);
        }
        return animation;
    }

    @Override
    public void keyboardChanged(boolean visible) {
        setKeyboardVisible(visible);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            onDisplayOrientationChanged();
        }
    }

    @Override
    public void onDestroy() {
        // These calls undo onCreate's registrations; otherwise the AccountManager singleton and
        // the default EventBus would keep calling this destroyed page.
        runnableTaskHelper.clear();
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifySecurityPwdSuccessEvent(VerifySecurityPwdSuccessEvent event) {
        // The event carries no data, so a result built as (null, true) goes to the same hook.
        // Every live page registered in onCreate hears it, on the main thread.
        onVerifySecurityPwdSuccess(new SecurityVerifyPasswordResult(null, true));
    }

    private <T extends ViewModel> T viewModel(Class<T> type) {
        // Scoped to the activity, so all its pages share one instance of each view model, and data
        // set on one page is read on the next.
        return new ViewModelProvider(requireActivity()).get(type);
    }

    public EmailViewModel getEmailViewModel() {
        return viewModel(EmailViewModel.class);
    }

    public MobileViewModel getMobileViewModel() {
        return viewModel(MobileViewModel.class);
    }

    public ThirdPartyViewModel getThirdPartyViewModel() {
        return viewModel(ThirdPartyViewModel.class);
    }

    public SecurityViewModel getSecurityViewModel() {
        return viewModel(SecurityViewModel.class);
    }

    public CountryViewModel getCountryViewModel() {
        return viewModel(CountryViewModel.class);
    }

    public ReportViewModel getReportViewModel() {
        return viewModel(ReportViewModel.class);
    }

    public AccountInfo getAccountInfo() {
        // Read from AccountManager on each call and not cached. It may be null, which
        // hasPassportAndBind allows for.
        return AccountManager.getInstance().getLoginedAccount();
    }

    public RunnableTaskHelper getRunnableTaskHelper() {
        return runnableTaskHelper;
    }

    public BaseInputView.EditTextFocusChangeListener getCommonEditTextFocusChangeListener() {
        return commonEditTextFocusChangeListener;
    }

    public void setLastVisibleViewOpenedKeyboard(View view) {
        lastVisibleViewOpenedKeyboard = view;
    }

    public void setLastEditText(EditText editText) {
        lastEditText = editText;
    }

    public void hideTitle() {
        setVisibility(R.id.tvUCTitle, View.GONE);
    }

    public void hideHeader() {
        setVisibility(R.id.rlUCHeader, View.GONE);
    }

    public void showRightButton() {
        setVisibility(R.id.ivRight, View.VISIBLE);
    }

    public void hideRightButton() {
        setVisibility(R.id.ivRight, View.GONE);
    }

    /**
     * @param resId the right button's image, null for none
     */
    public void setRightButtonBackground(Integer resId) {
        ImageView rightButton = requireView().findViewById(R.id.ivRight);
        // Null clears the image; the button's visibility is left as it is.
        if (resId == null) {
            rightButton.setImageDrawable(null);
        } else {
            rightButton.setImageResource(resId);
        }
    }

    public void setRootBackgroundColor(int colorRes) {
        requireView().setBackgroundResource(colorRes);
    }

    public void setContentBackground(int drawableRes) {
        requireView().findViewById(R.id.flUCContent).setBackgroundResource(drawableRes);
    }

    public void setContentBackgroundColor(int colorRes) {
        requireView().findViewById(R.id.flUCContent).setBackgroundResource(colorRes);
    }

    private void setVisibility(int id, int visibility) {
        View view = requireView().findViewById(id);
        // An id not found in the view is skipped instead of throwing.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The account logs in by e-mail or mobile and one of them is bound to it.
     */
    public boolean hasPassportAndBind() {
        AccountInfo accountInfo = getAccountInfo();
        // A null account gives false, as does a passport module that is not integrated, whatever
        // is bound.
        return LoginTypeMananger.hasPassportIntegrated() && accountInfo != null
                && (accountInfo.hasBoundEmail() || accountInfo.hasBoundMobile());
    }

    public boolean isRtl() {
        return IxriZaCore.isRTL();
    }

    /**
     * The right button (the settings) shows the account's red dot.
     */
    public void setRedDotStatus(AccountInfo accountInfo) {
        // A null account gets the plain settings image.
        boolean showRedHot = accountInfo != null && accountInfo.isShowRedHot();
        setRightButtonBackground(showRedHot ? R.drawable.uc_main_item_setting_redot_selector : R.drawable.uc_main_item_setting_selector);
    }

    public void openAccountDeleteDialog() {
        AccountProvider.showAccountDeletedHintDialog(requireActivity());
    }

    /**
     * The page has a back button: every page but the first of its container.
     */
    public boolean isShowBack() {
        // A dialog-style page never shows back. Otherwise index 0 (the first page) and -1 (not in
        // the list) both give none; for example, the third page added, at index 2, gets the
        // button.
        return !isDialogStyle() && getParentFragmentManager().getFragments().indexOf(this) > 0;
    }

    public void handleBackPressed() {
        UCFragmentUtil.finish(this);
    }

    public boolean isDialogStyle() {
        return false;
    }

    public void resetDimension() {
    }

    @Override
    public void onAccountInfoChanged(AccountInfo accountInfo) {
    }

    public void onDisplayOrientationChanged() {
    }

    public void onVerifySecurityPwdSuccess(SecurityVerifyPasswordResult result) {
    }
}
