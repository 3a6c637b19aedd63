package com.calberix.hdchannels

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer
import java.io.File

/** Starts the backend stand-in on a free port and points the app's two base URLs at it. */
fun startBackend(): HttpServer {
    val server = StandInServer.start(0, File("stubs/server/data"))
    pointAppAt("http://127.0.0.1:${server.address.port}/")
    return server
}

fun pointAppAt(base: String) {
    System.setProperty("hdchannels.apiUrl", base + "api/")
    System.setProperty("hdchannels.rssUrl", base + "rss/")
}

/** Runs the paused main looper, with short sleeps for network and background work, until done. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done() || System.currentTimeMillis() > deadline) return
        Thread.sleep(20)
    }
}

/** Creates, starts and resumes the activity and shows it, as the launcher would. */
fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(type, intent).setup()

/** The activity the app asked to start last, built and resumed. */
fun <T : Activity> next(type: Class<T>): T {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    require(intent.component?.className == type.name) { "started ${intent.component}" }
    return launch(type, intent).get()
}

/** Lays the list out and returns its rows. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20_000)
    return (0 until childCount).map { getChildAt(it) }
}

/** Calls the refresh listener that the screen set, as a pull-down gesture ends. */
fun SwipeRefreshLayout.pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    .apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
