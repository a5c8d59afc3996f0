/*
 * The third-party accounts of the user center: login and bind through the provider's user
 * instance, and the sync of the account's info from the account server.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver
import com.ixriza.sdk.core.provider.ReportProvider
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.model.SyncUserInfoResult

class ThirdPartyViewModel : ViewModel() {
    val saveAutofillDialogToggleLiveData = MutableLiveData<SaveAutofillDialogToggle>()
    private val syncUserInfoResultLiveData = MutableLiveData<SyncUserInfoResult>()

    fun getSyncUserInfoResultLiveData(): LiveData<SyncUserInfoResult> = syncUserInfoResultLiveData

    fun reportPageBtnClickForPlatform(platform: String, page: String) {
        ReportProvider.reportBusinessData(
            ReportViewModel.PAGE_BUTTON_CLICK,
            mapOf<String, Any>("button" to platform, "page" to page)
        )
    }

    fun loginWithThird(activity: FragmentActivity, platform: String, page: String) {
        UserInstanceManager.getInstance().login(platform, activity, UserApiActionCallback())
    }

    fun bindWithThird(activity: FragmentActivity, platform: String, accountId: String?, from: String) {
        UserInstanceManager.getInstance().bind(platform, activity, accountId, true, UserApiActionCallback())
    }

    /**
     * Asks the account server for the account's info: the account replaces the logged-in one's
     * info, and the sync's result (the flag, a deleted account) goes to the observers.
     */
    fun getUserInfo(userId: String?, source: String, showErrorToast: Boolean, isNormalUser: Boolean) {
        IxriZaHttp.execute({
            UserBaseApiServiceFactory.getUserBaseApiService().getUserInfo(
                SdkRequestBodyFactory.createRequestBodyForUC(
                    mapOf<String, Any?>("userid" to userId, "source" to source, "normaluser" to isNormalUser)
                )
            )
        }, object : SdkHttpResultObserver(showErrorToast) {
            override fun onSuccess(respData: String) {
                val account = Gson().fromJson(respData, AccountInfo::class.java)
                AccountManager.getInstance().saveLoginedAccount(account)
                syncUserInfoResultLiveData.value = Gson().fromJson(respData, SyncUserInfoResult::class.java)
            }
        })
    }
}
