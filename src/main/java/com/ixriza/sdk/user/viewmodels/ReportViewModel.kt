/*
 * The user center's page events, under one flow id per opening of the user center.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.core.provider.ReportProvider
import com.ixriza.sdk.user.base.UserEventReportManager

class ReportViewModel : ViewModel() {

    fun genReportFlowId() {
        UserEventReportManager.getInstance().genFlowId()
    }

    fun reportPageBtnClick(button: String, page: String) {
        ReportProvider.reportBusinessData(PAGE_BUTTON_CLICK, mapOf<String, Any>("button" to button, "page" to page))
    }

    companion object {
        const val PAGE_BUTTON_CLICK = "pageBtnClick"
    }
}
