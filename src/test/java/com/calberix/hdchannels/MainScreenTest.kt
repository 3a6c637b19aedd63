/*
 * Robolectric tests cover the main channel screen: row loading and badge colours, search, the
 * category filter, the navigation drawer and its config-driven items, the quit dialog, opening a
 * channel's schedule, the interstitial counter, and how failed or unreadable answers reach the
 * screen. A backend is started when each test instance is made and stopped after the test. Several
 * tests stop it first and later start StandInServer again on the same port, so the app, which
 * still points at that address, reaches it on retry. loaded() waits for rows and for the saved
 * config before the test touches the screen.
 */
package com.calberix.hdchannels

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calberix.hdchannels.model.AdsPrefs
import com.calberix.hdchannels.ui.livechannels.LiveChannelListActivity
import com.calberix.hdchannels.ui.mathgame.TableHeroActivity
import com.calberix.hdchannels.ui.movienews.MovieNewsActivity
import com.calberix.hdchannels.ui.schedule.ChannelScheduleActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server. It is a var so
     * that tests can replace it.
     */
    private var server: HttpServer? = startBackend()

    @After
    fun stop() {
        server?.stop(0)
    }

    private fun loaded(): MainActivity {
        val activity = launch(MainActivity::class.java).get()
        // Waiting for a frequency of 3 as well as for rows means the config fetch has finished
        // too; the defaults give 2.
        idleUntil { list(activity).adapter!!.itemCount > 0 && AdsPrefs.getConfigData().frequency == 3 }
        // One more second of main-looper time lets delayed work run before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    private fun list(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.recyclerChannelList)

    private fun names(activity: MainActivity) =
        list(activity).rows().map { it.findViewById<TextView>(R.id.txtChannelName).text.toString() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun listsChannelsNumberedWithTheBadgeColoursInTurn() {
        val activity = loaded()
        // The palette is not in resource order: 1, 2, 5, 4, 3. Row i takes palette[i % 5], so the
        // sixth row (i = 5) wraps back to pal1 and the eighth (i = 7) gets pal5.
        val palette = listOf(R.color.pal1, R.color.pal2, R.color.pal5, R.color.pal4, R.color.pal3)
        val rows = list(activity).rows()
        assertEquals(8, rows.size)
        assertEquals("Cinema One HD", rows[0].findViewById<TextView>(R.id.txtChannelName).text)
        rows.forEachIndexed { i, row ->
            val badge = row.findViewById<TextView>(R.id.txtNumber)
            // Badges show the row position counted from one, not a number from the data.
            assertEquals("${i + 1}", badge.text)
            assertEquals(ContextCompat.getColor(activity, palette[i % 5]), (badge.background as ColorDrawable).color)
        }
    }

    @Test
    fun failedFetchShowsToastAndRefreshRetries() {
        // The port is kept before stopping, so a new server can take the same address for the
        // retry.
        val port = server!!.address.port
        server!!.stop(0)
        val activity = launch(MainActivity::class.java).get()
        val refresh = activity.findViewById<View>(R.id.btnRefreshList)
        idleUntil { refresh.visibility == View.VISIBLE }
        assertEquals("Couldn't fetch channel data! Please tap refresh button to try again!", ShadowToast.getTextOfLatestToast())
        server = StandInServer.start(port, File("stubs/server/data"))
        refresh.performClick()
        // The button must hide as soon as it is clicked, before the retry has finished.
        assertEquals(View.GONE, refresh.visibility)
        idleUntil { list(activity).adapter!!.itemCount == 8 }
        assertEquals(8, list(activity).adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun searchNarrowsByNameIgnoringCase() {
        val activity = loaded()
        // find walks the decor view depth first and returns the first SearchView it meets.
        val search = find(activity.window.decorView, SearchView::class.java)!!
        // All 8 names are expected to contain "hd" in some case. "CINEMA" matches "Cinema One HD"
        // only if case is ignored.
        search.setQuery("hd", false)
        assertEquals(8, names(activity).size)
        search.setQuery("CINEMA", false)
        assertEquals(listOf("Cinema One HD"), names(activity))
        search.setQuery("", false)
        assertEquals(8, names(activity).size)
    }

    @Test
    fun filterShowsAllThenSortedGenresAndMatchesExactly() {
        val activity = loaded()
        val categories = openFilter(activity)
        // All comes first and the genres follow in alphabetical order, so index 4 is Sports.
        assertEquals(listOf("All", "Entertainment", "Movies", "News", "Sports"), categories.map { (it as TextView).text.toString() })
        // Only the two channels whose genre is exactly Sports must remain.
        categories[4].performClick()
        idle()
        assertEquals(listOf("Arena Sports HD", "Cricket Live HD"), names(activity))
        openFilter(activity)[0].performClick()
        idle()
        assertEquals(8, names(activity).size)
    }

    private fun openFilter(activity: MainActivity): List<View> {
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_filter))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Select category", shadowOf(dialog).title)
        return dialog.findViewById<RecyclerView>(R.id.recyclerFilter).rows().map { it.findViewById<View>(R.id.txtFilterName)!! }
    }

    @Test
    fun drawerFollowsTheSavedConfig() {
        // With the server down the config cannot load, so the drawer must keep the defaults, where
        // games and live TV are hidden.
        val port = server!!.address.port
        server!!.stop(0)
        val controller = launch(MainActivity::class.java)
        val menu = controller.get().findViewById<NavigationView>(R.id.nav_view).menu
        idleUntil { controller.get().findViewById<View>(R.id.btnRefreshList).visibility == View.VISIBLE }
        assertFalse(menu.findItem(R.id.nav_games).isVisible || menu.findItem(R.id.nav_live_tv).isVisible)
        server = StandInServer.start(port, File("stubs/server/data"))
        // Pausing and resuming must fetch the config again now that the server is back.
        controller.pause().resume()
        idleUntil { menu.findItem(R.id.nav_games).isVisible }
        // Once the config has loaded, sg and slc show games and live TV, world news stays hidden,
        // and the ad frequency becomes 3.
        assertTrue(AdsPrefs.getConfigData().sg && AdsPrefs.getConfigData().slc)
        assertTrue(menu.findItem(R.id.nav_live_tv).isVisible)
        assertFalse(menu.findItem(R.id.nav_world_news).isVisible)
        assertEquals(3, AdsPrefs.getAdFrequency())
    }

    @Test
    fun homeButtonOpensAndClosesTheDrawer() {
        val activity = loaded()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        // The drawer slides open, so frames must be drawn and time moved on before its open state
        // settles.
        animate(activity)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START) && activity.isDrawerOpen)
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        animate(activity)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || activity.isDrawerOpen)
    }

    // Draws frames while the clock moves on, as a device would during the drawer's slide.
    private fun animate(activity: MainActivity) {
        // 60 frames of 16 ms cover about a second of animation on a phone-sized canvas.
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        repeat(60) {
            activity.window.decorView.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    @Test
    fun drawerItemsOpenTheirScreensAndShare() {
        val activity = loaded()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for ((item, screen) in listOf(R.id.nav_games to TableHeroActivity::class.java,
                R.id.nav_movie_news to MovieNewsActivity::class.java, R.id.nav_live_tv to LiveChannelListActivity::class.java)) {
            // idle() runs work posted to the main looper before the started activity is read.
            menu.performIdentifierAction(item, 0)
            idle()
            assertEquals(screen.name, app.nextStartedActivity.component!!.className)
        }
        // Share must start a chooser that wraps a SEND intent whose text is the app's store page
        // address.
        menu.performIdentifierAction(R.id.nav_share, 0)
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("http://play.google.com/store/apps/details?id=com.calberix.hdchannels", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun drawerItemTappedBeforeTheInterstitialLoadsStillOpens() {
        // The drawer item is tapped straight after launch, while loading is still under way, and
        // its screen must still open by the time the list has arrived.
        val activity = launch(MainActivity::class.java).get()
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_movie_news, 0)
        idleUntil { list(activity).adapter!!.itemCount > 0 }
        assertEquals(MovieNewsActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className)
    }

    @Test
    fun backAsksToQuit() {
        val activity = loaded()
        // Back does not finish at once; it shows a Quit dialog. The negative button keeps the
        // activity, and the positive button finishes it.
        activity.onBackPressed()
        var dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Quit", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun channelOpensItsScheduleThroughTheGate() {
        val activity = loaded()
        // Row 2 is Arena Sports HD. idle() lets any posted step between the tap and the start run,
        // and the name must arrive in the channelName extra.
        list(activity).rows()[2].performClick()
        idle()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ChannelScheduleActivity::class.java.name, intent.component!!.className)
        assertEquals("Arena Sports HD", intent.getStringExtra("channelName"))
    }

    @Test
    fun interstitialFollowsTheFrequencyAndResetsAt100() {
        // With no saved config, frequency 2 makes calls 0 to 3 give true, false, true, false: a
        // call shows when its count is a multiple of the frequency.
        val defaults = AdsPrefs.getConfigData()
        assertEquals(listOf(false, 2, false), listOf(defaults.sg, defaults.frequency, defaults.slc))
        assertEquals(listOf(true, false, true, false), (0..3).map { AdsPrefs.shouldShowInterstitialAd() })
        // Saving a new frequency does not reset the count. Calls 4 to 100 show only for multiples
        // of 3, so 6 and 99 show but 100 does not.
        AdsPrefs.saveConfigData("""{"sg":true,"frequency":3,"slc":true}""")
        val shown = (4..100).map { AdsPrefs.shouldShowInterstitialAd() }
        assertEquals((4..100).map { it % 3 == 0 }, shown)
        // After the hundredth call the count starts again. The next call is expected to be true
        // although 101 is not a multiple of 3, and the one after it false.
        assertTrue(AdsPrefs.shouldShowInterstitialAd())
        assertFalse(AdsPrefs.shouldShowInterstitialAd())
    }

    @Test
    fun errorAndUndecryptableAnswersReachTheScreenAsErrors() {
        server!!.stop(0)
        var calls = 0
        // A plain HttpServer on a free port answers the channel list twice: first a 500 with an
        // empty object, then a 200 whose data field cannot be decrypted. calls is incremented
        // while the body is built, so the status check sees 1 on the first request.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/channellist") { exchange ->
                val body = (if (calls++ == 0) "{}" else """{"data":"U2FsdGVkX18AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="}""").toByteArray()
                exchange.sendResponseHeaders(if (calls == 1) 500 else 200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        // The app is pointed straight at this server, since it is not a StandInServer.
        pointAppAt("http://127.0.0.1:${server!!.address.port}/")
        val activity = launch(MainActivity::class.java).get()
        val refresh = activity.findViewById<View>(R.id.btnRefreshList)
        idleUntil { refresh.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, refresh.visibility)
        // Neither answer may fill the list: after each one the refresh button must show and the
        // list must stay empty.
        refresh.performClick()
        idleUntil { refresh.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, refresh.visibility)
        assertEquals(0, list(activity).adapter!!.itemCount)
    }

    /**
     * Checks a view before its children and returns the first match in depth-first order, or null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }
}
