/*
 * An account that logged in on this device before, as the e-mail and mobile drop-downs list it.
 */
package com.ixriza.sdk.user.base.model

data class UserListInfo(
    var name: String? = null,
    var userid: String? = null,
    var mobile: String? = null,
    var encryptMobile: String? = null
)
