/*
 * Robolectric tests for a channel's schedule screen and the programme detail it opens; the channel
 * comes in the channelName extra, and a backend started per test supplies the data. schedule()
 * launches the screen and waits for rows, and detail() taps a row and takes the next started
 * ProgramDetailActivity. texts() reads several TextViews at once and gives null for any that is
 * not visible, so hidden labels and values can be checked in one list.
 */
package com.calberix.hdchannels

import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.calberix.hdchannels.model.Programme
import com.calberix.hdchannels.ui.programdetail.ProgramDetailActivity
import com.calberix.hdchannels.ui.schedule.ChannelScheduleActivity
import com.calberix.hdchannels.ui.schedule.ChannelScheduleAdapter
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    private val server = startBackend()

    @After
    fun stop() = server.stop(0)

    private fun schedule(name: String): ChannelScheduleActivity = launch(ChannelScheduleActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ChannelScheduleActivity::class.java).putExtra("channelName", name))
        .get().also { a -> idleUntil { a.list().adapter!!.itemCount > 0 } }

    private fun ChannelScheduleActivity.list() = findViewById<RecyclerView>(R.id.recyclerChannelSchedule)

    private fun detail(name: String, row: Int): ProgramDetailActivity {
        schedule(name).list().rows()[row].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return next(ProgramDetailActivity::class.java)
    }

    /**
     * INVISIBLE and GONE both give null.
     */
    private fun View.texts(vararg ids: Int) =
        ids.map { findViewById<TextView>(it).run { text.toString().takeIf { visibility == View.VISIBLE } } }

    private fun pull(a: ChannelScheduleActivity): SwipeRefreshLayout {
        val s = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The flag is set by hand, so waiting for it to turn false shows that the screen's reload
        // finished and cleared it.
        s.isRefreshing = true
        s.pull()
        return s
    }

    @Test
    fun listsProgrammesAndPullReloads() {
        val a = schedule("Cinema One HD")
        assertEquals("Cinema One HD", a.title)
        val rows = a.list().rows()
        assertEquals(3, rows.size)
        assertEquals(listOf("Skyline Heist", "English | Movie", "01:30 PM - 04:00 PM"),
            rows[1].texts(R.id.txtProgrammeName, R.id.txtLanguageGenre, R.id.txtDate))
        (a.list().adapter as ChannelScheduleAdapter).updateProgrammeList(emptyList())
        // The adapter was emptied just before, so the three rows seen after the pull must come
        // from the reload.
        val swipe = pull(a)
        idleUntil { !swipe.isRefreshing }
        assertEquals(3, a.list().rows().size)
    }

    @Test
    fun tappedProgrammeOpensDetail() {
        val d = detail("Cinema One HD", 0)
        assertEquals(listOf("The Long Harbour", "A ferry captain's last storm.", "06:00 AM - 08:00 AM", "English",
            "Mara Quill, Tomas Reyne", "Ivo Brandt"), d.window.decorView.texts(R.id.txtTitle, R.id.txtDescription,
            R.id.txtDate, R.id.txtLanguage, R.id.txtCast, R.id.txtDirector))
        assertEquals("English | Movie/Drama", d.title)
    }

    @Test
    fun asksForTodayMidnightToMidnight() {
        val list = schedule("Cinema One HD").list()
        // Reads the adapter's private programmes by reflection to see the start values exactly as
        // received.
        val f = ChannelScheduleAdapter::class.java.getDeclaredField("programmes").apply { isAccessible = true }
        val today = SimpleDateFormat("yyyyMMdd").format(Date())
        // Each start is yyyyMMdd plus HHmm, and all three fall on today's date.
        assertEquals(listOf("0600", "1330", "2300").map { today + it },
            (f.get(list.adapter) as List<Programme>).map { it.start })
    }

    @Test
    fun emptyCreditsHideLabelAndValue() {
        val ids = intArrayOf(R.id.txtCastLbl, R.id.txtCast, R.id.txtLblDirector, R.id.txtDirector)
        // A programme with no cast hides both the Cast label and its value; one with no director
        // hides both director views.
        assertEquals(listOf(null, null, "Director", "Ivo Brandt"), detail("Cinema One HD", 2).window.decorView.texts(*ids))
        assertEquals(listOf("Cast", "Ruth Alder", null, null), detail("Reel Classics HD", 0).window.decorView.texts(*ids))
    }

    @Test
    fun failedRefreshToastsAndKeepsRows() {
        val a = schedule("Cinema One HD")
        // The server is stopped after the first load, so the pull fails, and the rows already
        // shown must stay.
        server.stop(0)
        val swipe = pull(a)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Can't fetch schedule data", ShadowToast.getTextOfLatestToast())
        assertFalse(swipe.isRefreshing)
        assertEquals(3, a.list().rows().size)
    }
}
