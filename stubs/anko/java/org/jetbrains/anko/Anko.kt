// Stand-in for the parts of Anko the app uses: doAsync/uiThread, Context.share and the reified
// Context.startActivity.
package org.jetbrains.anko

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import java.io.Serializable
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val asyncExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

/** The receiver of a doAsync block; uiThread posts back to the main thread with the owner. */
class AnkoAsyncContext<T>(val owner: T)

/** Runs task on a background thread; an exception in it is logged, not rethrown. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(this)
    return asyncExecutor.submit(Callable<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            // Logged rather than e.printStackTrace(), which the build's Kotlin flags cannot resolve.
            Log.e("doAsync", "Background task failed", e)
        }
    })
}

/** Posts f to the main looper; it runs there later, even when called from the main thread. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    Handler(Looper.getMainLooper()).post { f(owner) }
    return true
}

/** Opens a chooser to send text; false when no activity can take it. */
fun Context.share(text: String, subject: String = ""): Boolean {
    return try {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        val chooser = Intent.createChooser(intent, null)
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(chooser)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}

/** Starts activity T with the pairs as extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    fillIntentArguments(intent, params)
    startActivity(intent)
}

/** Public because the inline startActivity calls it; a null value becomes a null String extra. */
fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as String?)
            is String -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
}
