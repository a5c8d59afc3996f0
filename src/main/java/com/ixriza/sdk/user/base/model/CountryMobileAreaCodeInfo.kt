/*
 * A country of the area-code picker: its name, its calling code and its flag image.
 */
package com.ixriza.sdk.user.base.model

data class CountryMobileAreaCodeInfo(
    val name: String? = null,
    val areaCode: String? = null,
    val icon: String? = null
)
