/*
 * What the user center's view models hand to its pages.
 */
package com.ixriza.sdk.user.base.model

import com.google.gson.annotations.SerializedName

/** The answer to "is this e-mail or mobile bound to an account". */
class IdentifyIdBindCheckResult

/** A third-party platform that the SDK integrates, by its user instance's name. */
data class LoginTypeInfo(val platform: String?)

/** Whether the system's autofill should save (commit) or drop what was typed. */
class SaveAutofillDialogToggle(val isCommit: Boolean)

/** One step of a security-password change: started, completed, then succeeded or not. */
class SecurityModifyPasswordResult(
    val isStart: Boolean = false,
    val isCompleted: Boolean = false,
    val isSuccess: Boolean = false
)

class SecurityResetPasswordResult(val isSuccess: Boolean)

class SecurityVerifyPasswordResult(val fragmentSource: String?, val verifySuccess: Boolean)

/** The outcome of syncing the account's info, read from the reply beside the account: the server's flag and whether the account is deleted. */
class SyncUserInfoResult(
    @SerializedName("flag") val flag: String?,
    @SerializedName("accountdelete") private val accountDelete: Boolean
) {
    fun isAccountDelete(): Boolean = accountDelete
}
