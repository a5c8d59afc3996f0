/*
 * The counterpart of DecryptUtil for text that the SDK sends hidden, such as a mobile number. Its
 * cipher is hidden like DecryptUtil's, so the text goes out unchanged.
 */
@file:JvmName("EncryptUtil")

package com.ixriza.sdk.core.util

fun encrypt(text: String?): String? = text
