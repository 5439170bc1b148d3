// A small stand-in for the outside library Anko (anko-commons), written for this app:
// doAsync runs its block on a background thread, uiThread and runOnUiThread post to the main thread.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(internal val ankoReceiver: T)

private val pool = Executors.newCachedThreadPool { r -> Thread(r, "doAsync").apply { isDaemon = true } }

private fun onMain(f: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post(f)
}

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> = pool.submit<Unit> {
    try {
        AnkoAsyncContext(this).task()
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    Handler(Looper.getMainLooper()).post { f(ankoReceiver) }
    return true
}

fun Context.runOnUiThread(f: Context.() -> Unit) = onMain { f() }
