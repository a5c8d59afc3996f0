/*
 * The addresses of the user agreement and the privacy policy, from the SDK config.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.config.SDKConfigManager

class PrivacyAgreementViewModel : ViewModel() {
    private val config = SDKConfigManager.getConfig(IxriZaCore.getApplicationContext())

    val actualServiceUrl: String?
        get() = config.userAgreementUrl

    val actualPrivacyUrl: String?
        get() = config.privacyPolicyUrl
}
