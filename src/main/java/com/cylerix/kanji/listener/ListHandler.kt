/*
 * Single-method callback that receives a Boolean flag through onEmpty.
 */
package com.cylerix.kanji.listener

interface ListHandler {
    fun onEmpty(isEmpty: Boolean)
}
