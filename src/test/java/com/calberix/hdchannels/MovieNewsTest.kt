/*
 * Robolectric tests for the movie news screen: a pager of six feed tabs, each page a
 * SwipeRefreshLayout whose first child is a RecyclerView. page() reaches a page's fragment through
 * the tag the pager gives each child fragment, and list() waits until that page's adapter is set.
 * The tests check rows and images, swipe reloads, tabs and pager staying in step, taps opening a
 * WebViewActivity, and toasts when fetches fail.
 */
package com.calberix.hdchannels

import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.webkit.WebView
import com.calberix.hdchannels.ui.movienews.MovieNewsActivity
import kotlinx.android.synthetic.main.fragment_movies_main.*
import kotlinx.android.synthetic.main.list_item_movies_news.view.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MovieNewsTest {
    private val server = startBackend()
    @After fun stop() = server.stop(0)

    private fun start() = launch(MovieNewsActivity::class.java).get()
    /**
     * The "android:switcher:<pager id>:<position>" tag is the one FragmentPagerAdapter gives its
     * fragments, so only pages the pager has already created are found.
     */
    private fun MovieNewsActivity.page(i: Int) = supportFragmentManager.findFragmentById(R.id.movies_main_fragment)!!
        .childFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager_movies_main}:$i")!!.view as SwipeRefreshLayout
    private fun MovieNewsActivity.list(i: Int) = (page(i).getChildAt(0) as RecyclerView).also { l -> idleUntil { l.adapter != null } }

    @Test
    fun pagesListFeedsAndSwipeReloads() {
        val a = start()
        assertEquals(listOf("Movie News", "Tv News", "Dvd Blueray news", "Celebrity Interviews", "Comic Con News", "Casting News"),
            (0 until a.tab_layout_movies_main.tabCount).map { a.tab_layout_movies_main.getTabAt(it)!!.text })
        val list = a.list(0)
        assertEquals(3, list.rows().size)
        val row = list.rows()[0]
        assertEquals("Skyline Heist sequel dated", row.txtTitle.text)
        assertEquals("Mon, 03 Mar 2025 09:15:00 GMT", row.txtDate.text)
        idleUntil { row.imgMovieNews.drawable != null }
        assertNotNull(row.imgMovieNews.drawable)
        // A finished reload shows up as a new adapter instance, and by then the spinner must be
        // off.
        val old = list.adapter
        val spinner = a.page(0)
        spinner.pull()
        assertTrue(spinner.isRefreshing)
        idleUntil { list.adapter !== old }
        assertFalse(spinner.isRefreshing)
        // A recreated activity must show the first feed again.
        val again = launch(MovieNewsActivity::class.java).recreate().get()
        assertEquals("Skyline Heist sequel dated", again.list(0).rows()[0].txtTitle.text)
    }

    @Test
    fun tabsFollowPagerAndItemsOpenLinks() {
        val a = start()
        val pager = a.view_pager_movies_main
        (a.tab_layout_movies_main.getChildAt(0) as ViewGroup).getChildAt(3).performClick()
        // The fourth tab view, found inside the TabLayout's first child, was clicked, so the pager
        // must follow to page 3. Setting the pager to page 5 must in turn select tab 5.
        assertEquals(3, pager.currentItem)
        assertEquals("Mara Quill on the ferry captain", a.list(3).rows()[0].txtTitle.text)
        pager.currentItem = 5
        assertEquals(5, a.tab_layout_movies_main.selectedTabPosition)
        // A second of main-looper time passes before page 5's list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        a.list(5).rows()[1].performClick()
        val app = shadowOf(a.application)
        // The tap must not start the web page at once; it starts only after the looper runs posted
        // work.
        assertNull(app.peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idle()
        val page = next(WebViewActivity::class.java).findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertEquals("https://news.example/casting-news/raag-remake", shadowOf(page as WebView).lastLoadedUrl)
    }

    @Test
    fun failedFetchesToast() {
        // The path has no feeds, so both pages fail while the server is still up. Later the server
        // is stopped, so the pull fails because nothing answers.
        pointAppAt("http://127.0.0.1:${server.address.port}/none/")
        val a = start()
        idleUntil { !a.page(0).isRefreshing && !a.page(1).isRefreshing }
        assertEquals("Error retreiving movie news. Swipe down to try again!", ShadowToast.getTextOfLatestToast())
        // Resetting toasts means the second check can only pass on a new toast from the pull.
        ShadowToast.reset()
        server.stop(0)
        a.page(0).pull()
        idleUntil { ShadowToast.shownToastCount() > 0 }
        assertFalse(a.page(0).isRefreshing)
        assertEquals("Error retreiving movie news. Swipe down to try again!", ShadowToast.getTextOfLatestToast())
    }
}
