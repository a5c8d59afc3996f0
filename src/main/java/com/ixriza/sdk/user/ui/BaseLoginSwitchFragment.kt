package com.ixriza.sdk.user.ui

/**
 * The base of the switch-account login pages; the sign-in page adds its arguments and results.
 */
abstract class BaseLoginSwitchFragment : BaseUCFragment() {
    override fun setup() {}
}
