/*
 * Callback contract made of three no-argument methods, none of which returns a value.
 */
package com.cylerix.kanji.listener

interface PurchasePopupListener {
    fun continueWithAds()
    fun purchase()
    fun dismiss()
}
