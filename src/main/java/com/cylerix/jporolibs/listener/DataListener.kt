/*
 * Callback that receives a refreshed list of suggested applications.
 */
package com.cylerix.jporolibs.listener

import com.cylerix.jporolibs.entry.ApplicationEntry

interface DataListener {
    fun updated(apps: ArrayList<ApplicationEntry>)
}
