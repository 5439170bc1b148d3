// A small stand-in for the outside library StatusBarUtil (com.jaeger.library), written for this
// app: colours the status bar.
package com.jaeger.library

import android.app.Activity
import android.os.Build
import android.view.WindowManager

object StatusBarUtil {
    fun setColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = color
        }
    }
}
