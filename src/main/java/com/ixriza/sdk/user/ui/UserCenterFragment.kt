/*
 * Builds the user center screen: account binding status, a list of third-party channels to bind, a
 * switch-account entry and, in landscape, a left drawer of tabs whose sub-fragments open in
 * flUCContainer. setup() wires the click listeners and LiveData observers, then runs initDrawer,
 * setupWithAccountInfo, showGap, syncAccountInfo and openSafePasswordTag in that order, since each
 * later step reads views or the adapter set up by an earlier one. Binding flows share
 * currentBindPlatform: a click stores the target, and if the security password switch is on,
 * verification opens first and onVerifySecurityPwdSuccess later resumes with bindWithEmail or
 * bindWithThird, which clear it. In landscape, user-info sync requests are held in
 * isLandscapeSyncUserInfo until the next drawer tab change.
 */
package com.ixriza.sdk.user.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.DeviceUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.serverconfig.ServerConfigManager
import com.ixriza.sdk.user.base.FAQServiceManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.widget.CommonHorizontalDriverView
import com.ixriza.sdk.user.base.widget.EmailAccountStatusView
import com.ixriza.sdk.user.base.widget.ShadowDrawable
import com.ixriza.sdk.user.base.widget.ThirdPartyRecyclerView
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter

@AnalyticsPVName(pvName = "mainview")
class UserCenterFragment : BaseUCFragment() {

    /**
     * Read once when the fragment is constructed; the list may hold nulls and feeds both the
     * third-party adapter and the item count given to its spacing decoration.
     */
    private val thirdParties: List<LoginTypeInfo?> = LoginTypeMananger.getIntegratedThirdParties()
    /**
     * Cached at construction, so later changes in LoginTypeMananger are not seen by this instance.
     */
    private val hasPassportIntegrated: Boolean = LoginTypeMananger.hasPassportIntegrated()

    /**
     * Set when a sync signal arrives in landscape; the drawer click handler clears it and calls
     * syncAccountInfo, so the request waits for the next tab change.
     */
    private var isLandscapeSyncUserInfo = false
    /**
     * Holds the bind target across the security-password round trip: a third-party platform, a
     * decoded email tag, or null once a bind attempt has run.
     */
    private var currentBindPlatform: String? = null

    /**
     * Read from the arguments on first access; empty string when there are no arguments or the key
     * is missing.
     */
    private val fragmentSafePassAPIAction: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    override fun layoutId(): Int {
        return R.layout.uc_main_fragment
    }

    override fun setup() {
        // Hooks the keyboard monitor into the host activity before any other setup runs.
        KeyboardMonitor.injectMonitor(requireActivity())
        // A new report flow id is generated each time setup runs.
        getReportViewModel().genReportFlowId()

        // Landscape hides the header and uses its own close button, which dismisses a pending
        // autofill save prompt before finishing; portrait keeps the header and only hides the
        // title.
        if (isLandscape(this)) {
            hideHeader()
            // The color depends on screen rotation and layout direction; see getBackgroundColorId.
            setRootBackgroundColor(getBackgroundColorId())
            requireView().findViewById<ImageView>(R.id.ivUCPageClose)?.setOnClickListener {
                cancelSaveAutofillDialog(this@UserCenterFragment)
                finish(this@UserCenterFragment)
            }
        } else {
            hideTitle()
        }
        setContentBackgroundColor(R.color.uc_main_bg)
        showRightButton()
        if (IxriZaCore.getChinaVersion()) {
            requireView().findViewById<ImageView>(R.id.ivUCCommonLogo)?.setImageResource(R.drawable.uc_common_logo_cn)
        }

        // In landscape, the right button acts only while the drawer's selected tab is the settings
        // tab; in portrait it routes and reports the click under this page's PV name.
        requireView().findViewById<ImageView>(R.id.ivRight)?.setOnClickListener {
            //faq
            if (isLandscape(this)) {
                val rvUCDrawer: RecyclerView? = requireView().findViewById(R.id.rvUCDrawer)
                if ((rvUCDrawer?.adapter as? DrawerAdapter)?.selectedPosition == TAB_SETTING_INDEX) {
                    FAQServiceManager.showFAQForSetting(requireActivity(), StringFog.decrypt(""))
                }
            } else {
                RouteUtil.open(requireActivity(), StringFog.decrypt(""))
                getReportViewModel().reportPageBtnClick(
                    StringFog.decrypt(""),
                    pageNameForPV
                )
            }
        }

        // Portrait syncs at once; landscape only flags the sync and defers it to the next drawer
        // tab change.
        getEmailViewModel().getSyncAccountInfoLiveData().observe(this) {
            if (isLandscape(this)) {
                isLandscapeSyncUserInfo = true
            } else {
                syncAccountInfo()
            }
        }

        // The account delete dialog opens only when the result flag matches the decoded tag and
        // the result reports the account as deleted.
        getThirdPartyViewModel().getSyncUserInfoResultLiveData().observe(this) {
            if (it.flag == StringFog.decrypt("") && it.isAccountDelete()) {
                openAccountDeleteDialog()
            }
        }
        // The passport bind button and the account status view share bindClickListener, and both
        // are wired only when passport login is integrated.
        if (hasPassportIntegrated) {
            requireView().findViewById<LinearLayout?>(R.id.llUCPassportBind)
                ?.setOnClickListener(bindClickListener)
            requireView().findViewById<EmailAccountStatusView?>(R.id.llUCAccountStatus)
                ?.setOnClickListener(bindClickListener)
        }

        // Guests must confirm a warning dialog before the switch route opens; signed-in users
        // route directly.
        requireView().findViewById<LinearLayout?>(R.id.llUCSwitch)?.setOnClickListener {
            val isGuest = isGuest()
            if (isGuest) {
                guestSwitchAccountTip(
                    callback = { RouteUtil.open(requireActivity(), StringFog.decrypt("")) }
                )
            } else {
                RouteUtil.open(requireActivity(), StringFog.decrypt(""))
            }
        }
        // initDrawer must run first: it sets the drawer adapter that setupWithAccountInfo
        // refreshes and that openSafePasswordTag clicks into.
        initDrawer()
        setupWithAccountInfo(true)
        // Runs after setupWithAccountInfo because it reads the visibilities that call has just
        // set.
        showGap()
        syncAccountInfo()
        openSafePasswordTag()
    }

    /**
     * Checks the action argument against two decoded tags in turn. On a match, in landscape with
     * settings available, it reports the API usage and clicks the settings tab, then returns. The
     * second tag also forwards the security password source argument, which is empty if missing.
     * In portrait, or when showSetting is false, a match does nothing.
     */
    private fun openSafePasswordTag() {

        if (fragmentSafePassAPIAction == StringFog.decrypt("") ){
            if (isLandscape(this) && showSetting) {
                UserEventReportManager.getInstance()
                    .reportSafePasswordAPIUsage(StringFog.decrypt(""),null)
                // The click is posted so that it runs after the drawer has laid out its rows;
                // findViewByPosition returns null for a row that is not laid out, and then the
                // click is skipped.
                requireView().findViewById<RecyclerView?>(R.id.rvUCDrawer)?.post {
                    requireView().findViewById<RecyclerView?>(R.id.rvUCDrawer)
                        ?.layoutManager?.findViewByPosition(TAB_SETTING_INDEX)?.performClick()
                }
            }
            return
        }
        if (fragmentSafePassAPIAction == StringFog.decrypt("") ){
            if (isLandscape(this) && showSetting) {
                val securityPasswordSource = arguments?.getString(StringFog.decrypt("")) ?: ""
                UserEventReportManager.getInstance()
                    .reportSafePasswordAPIUsage(StringFog.decrypt(""),securityPasswordSource)
                requireView().findViewById<RecyclerView?>(R.id.rvUCDrawer)?.post {
                    requireView().findViewById<RecyclerView?>(R.id.rvUCDrawer)
                        ?.layoutManager?.findViewByPosition(TAB_SETTING_INDEX)?.performClick()
                }
            }
            return
        }

    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Uses the fragment tag together with the transit values to build a vertical enter or exit
        // animation.
        return FragmentAnimationUtil.createVerticalTransitAnimation(
            requireActivity(),
            tag,
            transit,
            enter,
            nextAnim
        )
    }

    /**
     * The gap shows only when the bind hint is visible and at least one of the account status view
     * or the passport bind button is visible. Example: a guest with no email or mobile bound has
     * the hint VISIBLE and the bind button VISIBLE, so the gap is VISIBLE; a signed-in user has
     * the hint GONE, so the gap is GONE.
     */
    private fun showGap() {
        var showGap =
            (requireView().findViewById<TextView?>(R.id.tvUCBindHint)?.visibility == VISIBLE)
        if (showGap) {
            showGap =
                (requireView().findViewById<EmailAccountStatusView?>(R.id.llUCAccountStatus)?.visibility == VISIBLE
                        || requireView().findViewById<LinearLayout?>(R.id.llUCPassportBind)?.visibility == VISIBLE)
        }

        if (showGap) {
            requireView().findViewById<View?>(R.id.ucGap)?.visibility = VISIBLE
        } else {
            requireView().findViewById<View?>(R.id.ucGap)?.visibility = GONE
        }
    }

    /**
     * Re-renders and recomputes the gap, but it does not call syncAccountInfo.
     */
    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        setupWithAccountInfo(false)
        showGap()
    }

    /**
     * In landscape with child fragments, the first back press closes an open keyboard. A later
     * press goes to the most recently listed child if it is a BaseUCFragment whose isShowBack is
     * true; otherwise this fragment handles it. Portrait always uses the supertype's behavior.
     */
    override fun handleBackPressed() {
        if (isLandscape(this)) {
            val fragments = childFragmentManager.fragments
            if (fragments.isEmpty()) {
                super.handleBackPressed()
            } else {
                if (keyboardVisible) {
                    closeInput(this)
                    keyboardVisible = false
                } else {
                    val fragment = fragments.last() as? BaseUCFragment
                    if (fragment == null) {
                        super.handleBackPressed()
                    } else if (fragment.isShowBack()) {
                        fragment.handleBackPressed()
                    } else {
                        super.handleBackPressed()
                    }
                }
            }
        } else {
            super.handleBackPressed()
        }
    }

    override fun onDisplayOrientationChanged() {
        // Recomputed before the supertype runs, because the chosen color depends on the new
        // rotation.
        setRootBackgroundColor(getBackgroundColorId())
        super.onDisplayOrientationChanged()
    }

    /**
     * Portrait always gives the main background. In landscape, a left-to-right layout at
     * ROTATION_90 gives the left-nav color and gives the main background at any other rotation.
     * RTL swaps these: ROTATION_90 gives the main background and other rotations give the left-nav
     * color.
     */
    private fun getBackgroundColorId(): Int {
        return if (isLandscape(this)) {
            val rotation = DeviceUtil.getScreenRotation(activity)
            if (isRtl()) {
                if (rotation == Surface.ROTATION_90) {
                    R.color.uc_main_bg
                } else {
                    R.color.uc_user_center_left_nav_bg
                }
            } else {
                if (rotation == Surface.ROTATION_90) {
                    R.color.uc_user_center_left_nav_bg
                } else {
                    R.color.uc_main_bg
                }
            }
        } else {
            R.color.uc_main_bg
        }
    }

    override fun onVerifySecurityPwdSuccess(event: SecurityVerifyPasswordResult) {
        // Verification results whose fragmentSource differs from this screen's decoded tag are
        // ignored.
        if (!TextUtils.equals(event.fragmentSource, StringFog.decrypt(""))) {
            return
        }
        // On a failed verification nothing runs, and currentBindPlatform keeps its value until the
        // next click sets it again.
        if (event.verifySuccess) {
            if (currentBindPlatform == StringFog.decrypt("")) {
                bindWithEmail()
            } else {
                bindWithThird()
            }
        }
    }

    /**
     * The fast-click throttle is keyed by a decoded tag. A throttled call returns before
     * currentBindPlatform is cleared.
     */
    private fun bindWithThird() {
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        val bindPlatform = currentBindPlatform
        // An empty or null platform skips the report and the bind, but the platform is still
        // cleared below.
        if (!bindPlatform.isNullOrEmpty()) {
            getThirdPartyViewModel().reportPageBtnClickForPlatform(
                bindPlatform,
                StringFog.decrypt("")
            )
            getThirdPartyViewModel().bindWithThird(
                activity = requireActivity(),
                platform = bindPlatform,
                accountId = getAccountInfo()?.userId,
                from = StringFog.decrypt(""),
            )
        }
        currentBindPlatform = null
    }

    /**
     * Routes to the email bind page and clears the stored target, so a later verification result
     * cannot reuse it.
     */
    private fun bindWithEmail() {
        RouteUtil.open(requireActivity(), StringFog.decrypt(""))
        currentBindPlatform = null
    }

    private fun setupWithAccountInfo(needSync: Boolean) {
        // Runs first so that the account status and bind button visibilities are set before the
        // code below and before showGap reads them.
        setAccountStatus()

        requireView().findViewById<TextView?>(R.id.tvUCBindHint)?.visibility =
            if (isGuest()) VISIBLE else GONE
        if (LoginTypeMananger.hasThirdPartyIntegrated()) {
            initThirdParties()
        }
        // The settings red dot is shown on the header only in portrait; in landscape it is drawn
        // on the drawer's settings row instead.
        if (showSetting) {
            showRightButton()
            if (!isLandscape(this)) {
                setRedDotStatus(getAccountInfo())
            }
        } else {
            hideRightButton()
        }
        // The refresh lets the drawer pick up a change in showSetting, which moves the row count
        // between 2 and 3, and a change in the settings row's red-dot icon.
        if (isLandscape(this)) {
            drawAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Clicks made while offline are dropped before the platform is stored. With the security
     * password switch on, binding waits for verification and resumes from
     * onVerifySecurityPwdSuccess.
     */
    private val thirdPartyClickListener = object : ItemClickListener<LoginTypeInfo> {
        override fun onItemClicked(position: Int, item: LoginTypeInfo) {
            if (!isNetworkConnected(this@UserCenterFragment)) {
                return
            }
            currentBindPlatform = item.platform
            if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                verifySecurityPassword()
            } else {
                bindWithThird()
            }
        }
    }

    /**
     * Evaluated on every read, so it follows the current server config and account. It is true
     * when account deletion is enabled for Android, when passport login is integrated, or when the
     * account is bound to a channel and the security password is enabled. It drives the drawer's
     * row count and the header right button.
     */
    private val showSetting: Boolean
        get() {
            val serverConfig = ServerConfigManager.getInstance().serverConfig
            return serverConfig.isAccountDeleteAndroid
                    || LoginTypeMananger.hasPassportIntegrated()
                    || (getAccountInfo()?.hasBoundToChannel() == true
                    && SecurityPwdManager.getInstance().isSecurityPwdEnable())
        }

    /**
     * Created lazily and shared by initDrawer, setupWithAccountInfo and openSafePasswordTag.
     */
    private val drawAdapter: DrawerAdapter by lazy { DrawerAdapter() }

    /**
     * Landscape only: it hides the right button, opens the default sub-fragment, and then sets up
     * the drawer list.
     */
    private fun initDrawer() {
        if (isLandscape(this)) {
            hideRightButton()
            setRightButtonBackground(null)
            RouteUtil.openSubFragment(this, StringFog.decrypt(""), R.id.flUCContainer)
            requireView().findViewById<RecyclerView?>(R.id.rvUCDrawer)?.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The guard keeps repeated calls from stacking spacing decorations. The item count
            // passed in is read once, at this point.
            if (requireView().findViewById<RecyclerView?>(R.id.rvUCDrawer)?.itemDecorationCount == 0) {
                requireView().findViewById<RecyclerView?>(R.id.rvUCDrawer)?.addItemDecoration(
                    UCGridItemDecoration(
                        0,
                        resources.getDimension(R.dimen.uc_bind_tab_item_vertical_space).toInt(),
                        1,
                        drawAdapter.itemCount
                    )
                )
            }
            requireView().findViewById<RecyclerView?>(R.id.rvUCDrawer)?.adapter = drawAdapter
        }
    }

    /**
     * Rows are fixed by position: 0 for bind, 1 for switch account, and 2 for settings, which
     * exists only while showSetting is true. selectedPosition starts at 0.
     */
    private inner class DrawerAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        var selectedPosition = 0

        override fun getItemCount(): Int {
            return if (showSetting) 3 else 2
        }

        /**
         * The settings row uses the red-dot icon when the current account reports isShowRedHot;
         * with no account it uses the plain icon.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            when (position) {
                TAB_BIND_INDEX -> {
                    holder.setImageSrc(
                        R.drawable.uc_main_item_user_center_selector,
                        R.id.ivIcon
                    )
                    holder.setText(R.string.sdk_bind_account_button, R.id.tvName)
                }
                TAB_SWITCH_ACCOUNT_INDEX -> {
                    holder.setImageSrc(R.drawable.uc_main_item_switch_selector, R.id.ivIcon)
                    holder.setText(R.string.sdk_switch_account_button, R.id.tvName)
                }
                else -> {
                    holder.setText(R.string.sdk_uc_setup_tab_title, R.id.tvName)
                    val currentAccount = getAccountInfo()
                    if (currentAccount != null && currentAccount.isShowRedHot()) {
                        holder.setImageSrc(R.drawable.uc_main_item_setting_redot_selector, R.id.ivIcon)
                    } else {
                        holder.setImageSrc(R.drawable.uc_main_item_setting_selector, R.id.ivIcon)
                    }
                }
            }
            // The selected row is marked selected and its label is set in bold; every other row is
            // reset, which matters because rows are recycled.
            holder.itemView.isSelected = selectedPosition == position
            holder.getView<TextView>(R.id.tvName)?.setTypeface(
                if (selectedPosition == position) {
                    Typeface.DEFAULT_BOLD
                } else {
                    Typeface.DEFAULT
                }
            )
            // Clicking the row that is already selected does nothing. Any other click first runs a
            // deferred landscape sync, if one is pending.
            holder.itemView.setOnClickListener {
                if (selectedPosition == position) {
                    return@setOnClickListener
                }

                if (isLandscapeSyncUserInfo) {
                    isLandscapeSyncUserInfo = false
                    syncAccountInfo()
                }
                // Every tab except switch account dismisses a pending autofill save prompt before
                // opening.
                if (position != TAB_SWITCH_ACCOUNT_INDEX) {
                    cancelSaveAutofillDialog(this@UserCenterFragment)
                }

                when (position) {
                    TAB_BIND_INDEX -> {
                        openSubFragment(
                            this@UserCenterFragment,
                            StringFog.decrypt(""),
                            position
                        )
                    }
                    TAB_SWITCH_ACCOUNT_INDEX -> {
                        // For guests, the selection moves only after the warning dialog is
                        // confirmed, because openSubFragment updates it.
                        val isGuest = isGuest()
                        if (isGuest) {
                            guestSwitchAccountTip(
                                callback = {
                                    openSubFragment(
                                        this@UserCenterFragment,
                                        StringFog.decrypt(""),
                                        position
                                    )
                                }
                            )
                        } else {
                            openSubFragment(
                                this@UserCenterFragment,
                                StringFog.decrypt(""),
                                position
                            )
                        }
                    }
                    else -> {
                        // The settings tab shows the FAQ background on the header button, and that
                        // button's click then opens the settings FAQ.
                        setRightButtonBackground(R.drawable.uc_header_help_faq)
                        var bundle: Bundle? = null

                        // The safe password action is forwarded to the settings sub-fragment only
                        // when it matches the decoded tag, in landscape, with settings available;
                        // otherwise the bundle stays null.
                        if (fragmentSafePassAPIAction == StringFog.decrypt("")
                            && isLandscape(this@UserCenterFragment)
                            && showSetting
                        ){
                            bundle = Bundle().apply {
                                putString(
                                    StringFog.decrypt(""),
                                    fragmentSafePassAPIAction
                                )
                            }

                        }

                        openSubFragment(
                            this@UserCenterFragment,
                            StringFog.decrypt(""),
                            position,
                            bundle
                        )
                    }
                }
            }
            // Runs on each bind, so after refreshViews calls notifyDataSetChanged, the header
            // button is shown only while the settings tab is selected.
            if (selectedPosition == TAB_SETTING_INDEX) {
                showRightButton()
            } else {
                hideRightButton()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.uc_main_left_list_item, parent, false)
            // BaseViewHolder is created through an empty anonymous subclass.
            return object : BaseViewHolder(view) {}
        }

        /**
         * Rebinds all rows so the selection highlight and the header button follow the new
         * position.
         */
        private fun refreshViews(position: Int) {
            selectedPosition = position
            notifyDataSetChanged()
        }

        /**
         * Updates the selection before routing into flUCContainer.
         */
        private fun openSubFragment(
            fragment: Fragment,
            fragmentTag: String,
            position: Int,
            bundle: Bundle? = null
        ) {
            refreshViews(position)
            RouteUtil.openSubFragment(fragment, fragmentTag, R.id.flUCContainer, bundle)
        }
    }

    /**
     * With passport integrated, a label appears above the list, and its divider line shows only
     * for signed-in users. The list itself is always made visible here.
     */
    private fun initThirdParties() {
        if (hasPassportIntegrated) {
            requireView().findViewById<CommonHorizontalDriverView?>(R.id.llUCThirdLabel)?.visibility =
                VISIBLE
            requireView().findViewById<CommonHorizontalDriverView?>(R.id.llUCThirdLabel)
                ?.setText(getStringById(R.string.sdk_uc_other_channel_info))
            requireView().findViewById<CommonHorizontalDriverView?>(R.id.llUCThirdLabel)
                ?.setShowDiverLine(!isGuest())
        }
        val rvUCThird = requireView().findViewById<ThirdPartyRecyclerView?>(R.id.rvUCThird)
        rvUCThird?.visibility = VISIBLE
        if (rvUCThird != null) {
            // The horizontal layout is reversed in RTL and capped at 5 visible items. The vertical
            // layout gets side margins, full width, spacing added once, and a maxShowCount of 0.
            if (useHorizontalLayout) {
                rvUCThird.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, isRtl())
                rvUCThird.maxShowCount = 5
            } else {
                val hSpace = resources.getDimension(R.dimen.uc_bind_common_horizontal_margin).toInt()
                val layoutParams = rvUCThird.layoutParams as? ViewGroup.MarginLayoutParams
                if (layoutParams != null) {
                    layoutParams.leftMargin = hSpace
                    layoutParams.rightMargin = hSpace
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                rvUCThird.layoutManager =
                    LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                if (rvUCThird.itemDecorationCount == 0) {
                    val vSpace = resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt()
                    rvUCThird.addItemDecoration(
                        UCGridItemDecoration(0, vSpace, 1, thirdParties.size)
                    )
                }
                rvUCThird.maxShowCount = 0

                val llUCThird = requireView().findViewById<LinearLayout?>(R.id.llUCThird)
                (llUCThird?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                    if (isGuest() || hasPassportIntegrated) {
                        resources.getDimension(R.dimen.uc_bind_other_label_top_margin).toInt()
                    } else {
                        0
                    }
            }

            // A new adapter is built on each call, so the list is rebound with the current account
            // after account changes.
            rvUCThird.adapter = ThirdPartyAdapter(
                requireContext(),
                accountInfo = getAccountInfo(),
                list = thirdParties,
                isHorizontalLayout = useHorizontalLayout,
                horizontalItemBrandImageHeight = 2,
                isShowOnly = false,
                itemClickListener = thirdPartyClickListener
            )
        }
    }

    /**
     * Opens the verification page with a decoded source key and value. onVerifySecurityPwdSuccess
     * acts only on results whose source matches its own decoded tag.
     */
    private fun verifySecurityPassword() {
        val bundle = Bundle().apply {
            this.putString(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
        }
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle)
    }

    // Horizontal only for guests (or before an account is known) when passport login is integrated
    private val useHorizontalLayout
        get() = getAccountInfo()?.isGuest() != false && hasPassportIntegrated

    /**
     * Requests the current account's user info from the server.
     */
    private fun syncAccountInfo() {
        // The user id is null when there is no account. The last flag is true only for non-guests.
        getThirdPartyViewModel().getUserInfo(
            getAccountInfo()?.userId,
            StringFog.decrypt(""),
            false,
            !isGuest()
        )
    }

    /**
     * Does nothing without passport integration. If email or mobile is bound, the status view
     * shows the account and the bind button hides. Otherwise the bind button shows, labelled by
     * what is integrated: both gives the placeholder title, email alone gives the email label, and
     * anything else gives the unbound text.
     */
    private fun setAccountStatus() {
        if (!hasPassportIntegrated) {
            return
        }
        val accountInfo = getAccountInfo()
        if (accountInfo != null && (accountInfo.hasBoundEmail() || accountInfo.hasBoundMobile())) {
            requireView().findViewById<EmailAccountStatusView?>(R.id.llUCAccountStatus)?.visibility = VISIBLE
            requireView().findViewById<LinearLayout?>(R.id.llUCPassportBind)?.visibility = GONE
            requireView().findViewById<EmailAccountStatusView?>(R.id.llUCAccountStatus)?.setAccountInfo(getAccountInfo())
        } else {
            requireView().findViewById<EmailAccountStatusView?>(R.id.llUCAccountStatus)?.visibility = GONE
            requireView().findViewById<LinearLayout?>(R.id.llUCPassportBind)?.visibility = VISIBLE
            if (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) {
                requireView().findViewById<TextView?>(R.id.btnUCEmail)
                    ?.setText(getStringById(R.string.sdk_uc_bind_placeholder_title))
            } else if (LoginTypeMananger.hasEmailIntegrated()) {
                requireView().findViewById<TextView?>(R.id.btnUCEmail)
                    ?.setText(getStringById(R.string.sdk_uc_bind_btn_email))
            } else {
                requireView().findViewById<TextView?>(R.id.btnUCEmail)
                    ?.setText(getStringById(R.string.sdk_status_unbound_info))
            }
        }
        val llUCPassportBind =
            requireView().findViewById<LinearLayout?>(R.id.llUCPassportBind)
        // The shadow background is applied only while the bind button is visible.
        if (llUCPassportBind != null && llUCPassportBind.visibility == VISIBLE) {
            ShadowDrawable.setShadowDrawable(
                llUCPassportBind,
                resources.getColor(R.color.uc_account_unbind_btn_color),
                resources.getDimension(R.dimen.uc_account_unbind_btn_radius).toInt(),
                resources.getColor(R.color.uc_account_unbind_btn_shadow_color),
                resources.getDimension(R.dimen.uc_account_unbind_btn_radius).toInt(),
                0,
                resources.getDimension(R.dimen.uc_account_unbind_btn_shadowy).toInt()
            )
        }
    }

    private fun isGuest(): Boolean {
        val accountInfo = getAccountInfo()
        // A missing account counts as a guest.
        return accountInfo == null || accountInfo.isGuest()
    }

    /**
     * Returns without action once a relevant channel is bound. For example, with both email and
     * mobile integrated and only mobile bound, the second check returns. With only email
     * integrated and email unbound, it goes on. Then, if another third party is bound and the
     * security switch is on, verification starts with the email tag; otherwise it binds by email
     * if online.
     */
    private val bindClickListener = View.OnClickListener {
        currentBindPlatform = null
        val hasBothEmailAndPhone =
            LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()
        if (hasBothEmailAndPhone) {
            val hasBoundToEmail = getAccountInfo()?.hasBoundEmail() == true
            if (hasBoundToEmail) {
                return@OnClickListener
            }
            val hasBoundToPhone = getAccountInfo()?.hasBoundMobile() == true
            if (hasBoundToPhone) {
                return@OnClickListener
            }
        }

        val isEmailIntegrated = LoginTypeMananger.hasEmailIntegrated()
        if (isEmailIntegrated) {
            val hasBoundToEmail = getAccountInfo()?.hasBoundEmail() == true
            if (hasBoundToEmail) {
                return@OnClickListener
            }
        }

        val isPhoneIntegrated = LoginTypeMananger.hasMobileIntegrated()
        if (isPhoneIntegrated) {
            val hasBoundToPhone = getAccountInfo()?.hasBoundMobile() == true
            if (hasBoundToPhone) {
                return@OnClickListener
            }
        }

        val hasBoundOtherThirdChannel =
            getAccountInfo()?.hasBoundOtherThirdParty() == true
        if (hasBoundOtherThirdChannel && SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
            currentBindPlatform = StringFog.decrypt("")
            verifySecurityPassword()
        } else {
            if (!isNetworkConnected(this@UserCenterFragment)) {
                return@OnClickListener
            }
            bindWithEmail()
        }
    }

    /**
     * Closes the keyboard before the throttle check, so it closes even when a fast repeat click is
     * dropped. All three dialog buttons restore the hidden navigation, and only confirm runs the
     * callback.
     */
    private fun guestSwitchAccountTip(
        @StringRes stringRes: Int = R.string.sdk_switch_account_for_no_data_tooltip,
        callback: (() -> Unit)?
    ) {
        closeInput(this)
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        val commonTipDialog = UCCommonTipDialog()
        commonTipDialog.setTitle(true, R.string.sdk_warning_title)
        commonTipDialog.setMessage(stringRes)
        commonTipDialog.setPositiveBtnText(
            R.string.sdk_confirm_button,
            object : UCCommonTipDialog.OnPositiveButtonClickListener {
                override fun onClick(view: View?) {
                    hideNavigation(this@UserCenterFragment)
                    callback?.invoke()
                }
            }
        )
        commonTipDialog.setNegativeBtnText(
            R.string.sdk_cancel_button,
            object : UCCommonTipDialog.OnNegativeButtonClickListener {
                override fun onClick(view: View?) {
                    hideNavigation(this@UserCenterFragment)
                }
            }
        )
        commonTipDialog.setCloseListener(object : UCCommonTipDialog.OnCloseButtonClickListener {
            override fun onClick(view: View?) {
                hideNavigation(this@UserCenterFragment)
            }
        })
        UCCommonTipDialog.show(requireActivity(), commonTipDialog)
    }

    /**
     * Forwards isAdd to RouteUtil. Unlike the drawer adapter's version, it does not change the
     * drawer selection.
     */
    fun openSubFragment(fragmentTag: String, bundle: Bundle? = null, isAdd: Boolean = true) {
        RouteUtil.openSubFragment(this, fragmentTag, R.id.flUCContainer, bundle, isAdd)
    }

    override fun isDialogStyle(): Boolean {
        return false
    }

    /**
     * These indices match DrawerAdapter positions, and TAB_SETTING_INDEX is valid only while
     * getItemCount returns 3.
     */
    companion object {
        private const val TAB_BIND_INDEX = 0
        private const val TAB_SWITCH_ACCOUNT_INDEX = 1
        private const val TAB_SETTING_INDEX = 2
    }
}
