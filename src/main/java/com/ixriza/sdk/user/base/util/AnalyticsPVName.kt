/*
 * The name under which a page's views are reported; read by reflection.
 */
package com.ixriza.sdk.user.base.util

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class AnalyticsPVName(val pvName: String)
