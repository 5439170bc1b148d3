// A small stand-in for the outside library Bungee (spencerstudios.com.bungeelib), written for this
// app: activity transitions from Android's own animations.
package spencerstudios.com.bungeelib

import android.app.Activity
import android.content.Context

object Bungee {
    fun swipeLeft(context: Context) =
            (context as Activity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

    fun slideRight(context: Context) =
            (context as Activity).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
}
