/*
 * Robolectric tests drive the live-channel list, its category filter dialog, the channel detail
 * and fullscreen player screens, and the favourites store. Each test builds the list screen with
 * list(), which starts a StandInServer serving one directory and points the app at it before the
 * activity is created, then waits until the progress bar is gone. Small extension helpers read row
 * texts and tap rows by their text, and every tap idles until done. Favourites are reset before
 * each test by clearing a private field, and the server is stopped after each test.
 */
package com.calberix.hdchannels

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.*
import com.calberix.hdchannels.model.CInfo
import com.calberix.hdchannels.model.Favorites
import com.calberix.hdchannels.ui.livechannels.*
import com.devbrackets.android.exomedia.ui.widget.VideoView
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    val app = getApplication()
    var server: com.sun.net.httpserver.HttpServer? = null
    /**
     * The names in alphabetical order; comparing the shown list to this checks the sorting as well
     * as the contents.
     */
    val all = listOf("Arena Sports Live", "Beat Box Music", "Cricket Live", "Family Plus Live",
        "Laugh Track Live", "Metro 24 Live", "Retro Hits")

    // As a new process: no cached favourites.
    @Before fun restart() = Favorites::class.java.getDeclaredField("favorites").run { isAccessible = true; set(Favorites, null) }
    @After fun stop() { server?.stop(0) }

    private val Activity.rv get() = findViewById<RecyclerView>(R.id.channelListRecyclerView)
    private val Activity.video get() = findViewById<VideoView>(R.id.video_view)
    /**
     * Gives the resource id the favourite button's drawable was created from, which tells the
     * filled heart from the outline.
     */
    private val Activity.heart get() = shadowOf(findViewById<ImageButton>(R.id.favoriteButton).drawable).createdFromResId
    /**
     * Taps the favourite button and returns the latest toast text, so a test can check the message
     * that goes with the toggle.
     */
    private fun Activity.toggle() = findViewById<View>(R.id.favoriteButton).tap().let { ShadowToast.getTextOfLatestToast() }
    private fun RecyclerView.texts(id: Int) = rows().map { it.findViewById<TextView>(id).text.toString() }
    private fun View.tap() = performClick().also { idleUntil { true } }
    /**
     * A text that is not shown gives index -1 from indexOf, so the lookup fails instead of tapping
     * some other row.
     */
    private fun RecyclerView.tap(id: Int, t: String) = rows()[texts(id).indexOf(t)].tap()

    /**
     * The server is started inside the Intent's also block, so it is running and the app points at
     * it before launch creates the activity. Port 0 lets the system pick a free port, which is
     * read back from address.port.
     */
    private fun list(dir: File = File("stubs/server/data")) = launch(LiveChannelListActivity::class.java,
        Intent(app, LiveChannelListActivity::class.java).also {
            server = StandInServer.start(0, dir).apply { pointAppAt("http://127.0.0.1:${address.port}/") }
        }).also { idleUntil { it.get().findViewById<View>(R.id.progressBar).visibility == View.GONE } }

    // The activity's own menu inflated into a real Menu; gives the dialog's rows.
    private fun menu(a: Activity) = a.onOptionsItemSelected(PopupMenu(a, a.rv).menu.also { a.onCreateOptionsMenu(it) }
        .findItem(R.id.action_filter)).let { ShadowAlertDialog.getLatestAlertDialog().findViewById<RecyclerView>(R.id.recyclerFilter) }

    /**
     * Opens the filter dialog, taps the category with the given text, and returns the channel
     * names left in the list.
     */
    private fun filter(a: Activity, c: String) = menu(a).tap(R.id.txtFilterName, c).let { a.rv.texts(R.id.txtChannelName) }

    // Parcelled as by the system: the detail gets its own CInfo.
    private fun detail() = Parcel.obtain().run {
        // Writing the intent the list started through a Parcel and reading it back gives the
        // detail its own CInfo, not the object the list held. setDataPosition(0) rewinds the
        // Parcel before it is read.
        shadowOf(app).nextStartedActivity.writeToParcel(this, 0)
        setDataPosition(0)
        launch(CInfoDetailActivity::class.java, Intent.CREATOR.createFromParcel(this)).get()
    }

    @Test fun failedFetchRefreshesToSortedList() {
        // The empty directory has no cinfo.json, so the first fetch fails, the refresh button
        // shows and the error toast appears.
        val dir = createTempDir().apply { deleteOnExit() }
        val a = list(dir).get()
        val refresh = a.findViewById<View>(R.id.btnRefreshList)
        assertTrue(refresh.isShown)
        assertEquals(app.getString(R.string.live_tv_error_message), ShadowToast.getTextOfLatestToast())
        // The data file is copied in only after the failure, so the refresh can succeed against
        // the same server.
        File("stubs/server/data/cinfo.json").copyTo(File(dir, "cinfo.json")).deleteOnExit()
        refresh.performClick()
        idleUntil { a.rv.adapter!!.itemCount > 0 }
        assertEquals(all, a.rv.texts(R.id.txtChannelName))
    }

    @Test fun filterAllFavoritesCategories() {
        val a = list().get()
        // Only the second field is set, and that is the value favourites store. After this the
        // dialog is expected to list Favorites second, and that filter is expected to show only
        // Cricket Live.
        Favorites.addFavorite(CInfo("", "6", "", "", false, "", ""), app)
        val rows = menu(a)
        assertEquals(listOf("All", "Favorites", "Entertainment", "Music", "News", "Sports"), rows.texts(R.id.txtFilterName))
        rows.tap(R.id.txtFilterName, "Favorites")
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertEquals(listOf("Cricket Live"), a.rv.texts(R.id.txtChannelName))
        assertEquals(listOf("Family Plus Live", "Laugh Track Live"), filter(a, "Entertainment"))
        assertEquals(all, filter(a, "All"))
    }

    @Test fun detailPlaysAndTogglesFavorite() {
        val c = list()
        c.get().rv.tap(R.id.txtChannelName, "Cricket Live")
        // The list is paused as it would be when the detail opens, and it is resumed before the
        // second tap.
        c.pause()
        var d = detail()
        assertEquals("Live - Cricket Live", d.title)
        assertEquals("https://streams.example/cricket-live.m3u8", "${d.video.videoUri}")
        assertTrue(d.video.isPlaying)
        assertEquals(R.drawable.ic_favorite_border_black_24dp, d.heart)
        assertEquals("You have added Cricket Live to your favorite list.", d.toggle())
        assertEquals(R.drawable.ic_favorite_black_24dp, d.heart)
        assertEquals(listOf(6), Favorites.getFavorites(app))
        // Going back, resuming the list and opening the same channel again checks that the filled
        // heart comes from Favorites and not from the earlier detail screen.
        d.onBackPressed()
        c.resume().get().rv.tap(R.id.txtChannelName, "Cricket Live")
        d = detail()
        assertEquals(R.drawable.ic_favorite_black_24dp, d.heart)
        assertEquals("You have removed Cricket Live from your favorite list.", d.toggle())
        assertEquals(R.drawable.ic_favorite_border_black_24dp, d.heart)
        assertEquals(listOf<Int>(), Favorites.getFavorites(app))
    }

    @Test fun fullscreenPlaysAndBarsFollowControls() {
        list().get().rv.tap(R.id.txtChannelName, "Metro 24 Live")
        val d = next(CInfoDetailActivity::class.java)
        d.findViewById<View>(R.id.fullscreenButton).tap()
        // Opening fullscreen must stop the detail's player, and the fullscreen screen must play
        // the same stream itself.
        assertFalse(d.video.isPlaying)
        val f = next(FullScreenVideoActivity::class.java)
        assertEquals("https://streams.example/metro-24.m3u8", "${f.video.videoUri}")
        assertTrue(f.video.isPlaying)
        val (decor, bars) = f.window.decorView to (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        // Hiding the controls and then reporting the current flags back lets the activity react.
        // Both status and navigation bars must end up hidden, and a tap on the video must clear
        // both flags again.
        f.video.videoControls.hide()
        decor.dispatchSystemUiVisibilityChanged(decor.systemUiVisibility)
        assertEquals(bars, decor.systemUiVisibility and bars)
        f.video.performClick()
        assertEquals(0, decor.systemUiVisibility and bars)
    }

    @Test fun favoritesSurviveRestart() {
        // Favourites store the second field as an Int, so getFavorites later returns 2 and not
        // "2".
        val (six, two) = listOf("6", "2").map { CInfo("", it, "", "", false, "", "") }
        Favorites.addFavorite(six, app)
        Favorites.addFavorite(two, app)
        // Clearing the cached field makes Favorites read again from storage, so the checks see
        // what was saved and not what is in memory.
        restart()
        assertTrue(Favorites.isFavorite(six, app))
        Favorites.removeFavorite(six, app)
        // removeFavorite must also clear the flag on the passed object itself, not only in
        // storage.
        assertFalse(six.isFavorite)
        restart()
        assertEquals(listOf(2), Favorites.getFavorites(app))
    }
}
