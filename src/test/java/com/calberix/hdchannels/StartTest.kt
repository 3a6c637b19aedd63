/*
 * Checks the start path a launcher would take. A local backend is started, and the single
 * MAIN/LAUNCHER activity is found through the package manager and then built and resumed. The test
 * waits for the channel list to fill, then checks the drawer, the navigation view and the ad slot.
 */
package com.calberix.hdchannels

import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import com.calberix.hdchannels.app.ChannelsApplication
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun hostStartsTheLauncherActivityFromTheManifest() {
        val server = startBackend()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ChannelsApplication)
        // single() fails the test unless exactly one activity in this package answers MAIN with
        // the LAUNCHER category.
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)
            .single().activityInfo.name
        assertEquals(MainActivity::class.java.name, launcher)

        val activity = Robolectric.buildActivity(Class.forName(launcher) as Class<MainActivity>).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerChannelList)
        // Rows arrive through background network work, so idleUntil keeps running the looper.
        // After ten seconds it gives up, and the count check below then fails.
        idleUntil { list.adapter!!.itemCount > 0 }
        assertEquals(8, list.adapter!!.itemCount)
        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isShown)
        assertTrue(activity.findViewById<NavigationView>(R.id.nav_view) != null)
        assertTrue(activity.findViewById<LinearLayout>(R.id.linLay).getChildAt(0) is AdView)
        server.stop(0)
    }
}
