/*
 * The mobile side of the user center's pages: results that the mobile pages observe, and the
 * country that the area-code picker hands back to the page that opened it.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle

class MobileViewModel : ViewModel() {
    val mobileBindLiveData = MutableLiveData<Boolean>()
    val loginResultLiveData = MutableLiveData<Int>()
    val saveAutofillDialogToggleLiveData = MutableLiveData<SaveAutofillDialogToggle>()
    val pickerCountryLiveData = MutableLiveData<CountryMobileAreaCodeInfo?>()
}
