/*
 * Drives the arithmetic quiz screen only through its views. Each test launches it, with or without
 * an OPERATOR extra, and reads the two operands and the operator from text views. It works out the
 * answer itself and clicks a matching or non-matching option. The main looper's clock is moved by
 * hand to reach the timer, and fresh launches show whether the best score is kept.
 */
package com.calberix.hdchannels

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.calberix.hdchannels.ui.mathgame.TableHeroActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TableHeroTest {
    /**
     * Before each test, every media source is given a 100 ms duration and no preparation delay, so
     * the game's sound players have media info under Robolectric.
     */
    @Before fun media() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }

    /**
     * With a null op no extra is put, so the activity picks the operator itself; the first test
     * only checks it is one of four.
     */
    private fun game(op: String?) = launch(TableHeroActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), TableHeroActivity::class.java).apply { op?.let { putExtra("OPERATOR", it) } }).get()
    private fun TableHeroActivity.t(id: Int) = findViewById<TextView>(id).text.toString()
    private fun TableHeroActivity.answer(): Int {
        val x = t(R.id.tvOne).toInt(); val y = t(R.id.tvTwo).toInt()
        // The else branch covers "/" with integer division, for example 12 / 4 gives 3; the last
        // test checks that such quotients are exact.
        return when (t(R.id.tvOperator)) { "+" -> x + y; "-" -> x - y; "X" -> x * y; else -> x / y }
    }
    /**
     * With options 6, 8, 9 and 12 for 3 X 4, right=true finds 12 and right=false finds 6; null
     * means no option fits.
     */
    private fun TableHeroActivity.option(right: Boolean) = listOf(R.id.tvOption1, R.id.tvOption2, R.id.tvOption3, R.id.tvOption4)
        .map { findViewById<TextView>(it) }.firstOrNull { (it.text.toString().toInt() == answer()) == right }
    private fun TableHeroActivity.next() = findViewById<View>(R.id.tvContinue).performClick()
    /**
     * Reads the activity's private winSound and loseSound fields by reflection, so renaming or
     * retyping them breaks these tests.
     */
    private fun TableHeroActivity.sounds() = listOf("winSound", "loseSound")
        .map { TableHeroActivity::class.java.getDeclaredField(it).apply { isAccessible = true }.get(this) as MediaPlayer }
    /**
     * idleFor advances the paused main looper by s seconds and runs every post due in that span,
     * such as timer ticks.
     */
    private fun pass(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    @Test
    fun rightAnswerScoresAndContinueStartsNextRound() {
        val a = game(null)
        assertTrue(a.t(R.id.tvOperator) in listOf("+", "-", "/", "X"))
        assertEquals("??", a.t(R.id.tvResult))
        val sounds = a.sounds()
        a.option(true)!!.performClick()
        // END is the state after release, so both players are expected to be released once an
        // answer is given.
        assertTrue(sounds.all { shadowOf(it).state == ShadowMediaPlayer.State.END })
        assertEquals("Right answer!", a.t(R.id.tvMessage))
        assertEquals("10", a.t(R.id.tvScore))
        assertEquals("10", a.t(R.id.tvHighScore))
        assertEquals("${a.answer()}", a.t(R.id.tvResult))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvContinue).visibility)
        // A second click in a finished round must not score again, and six more seconds must not
        // turn the message into a time-up.
        a.option(true)!!.performClick()
        pass(6)
        assertEquals("10", a.t(R.id.tvScore))
        assertEquals("Right answer!", a.t(R.id.tvMessage))
        a.next()
        assertEquals("??", a.t(R.id.tvResult))
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvContinue).visibility)
        a.option(true)!!.performClick()
        assertEquals("20", a.t(R.id.tvScore))
    }

    @Test
    fun wrongAnswerScoresNothing() {
        val a = game("X")
        // A round where all four options equal the answer has no wrong option, so the test
        // continues to the next round until one appears.
        while (a.option(false) == null) a.next()
        a.option(false)!!.performClick()
        assertEquals("Wrong Answer!", a.t(R.id.tvMessage))
        assertEquals("${a.answer()}", a.t(R.id.tvResult))
        // The round is already over, so the right option clicked now must leave the score at 0.
        a.option(true)!!.performClick()
        assertEquals("0", a.t(R.id.tvScore))
        assertEquals("Wrong Answer!", a.t(R.id.tvMessage))
    }

    @Test
    fun timeRunsOutAfterFiveSeconds() {
        val a = game("-")
        assertNotNull(MediaPlayer.create(a, R.raw.success))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        // At 2.5 of 5 seconds the bar should be near half, accepting 45 to 55.
        assertEquals(50.0, a.findViewById<ProgressBar>(R.id.progressBar).progress.toDouble(), 5.0)
        assertEquals("Select the correct answer before time is out!!!", a.t(R.id.tvMessage))
        // 2.5 plus 3 makes 5.5 seconds, past the five-second limit.
        pass(3)
        assertEquals("Time up!", a.t(R.id.tvMessage))
        assertEquals("${a.answer()}", a.t(R.id.tvResult))
        a.option(true)!!.performClick()
        assertEquals("0", a.t(R.id.tvScore))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvContinue).visibility)
    }

    @Test
    fun bestScoreIsKeptPerOperator() {
        val a = game("+")
        // Two right answers in one game give 20 for "+".
        a.option(true)!!.performClick(); a.next(); a.option(true)!!.performClick()
        val b = game("+")
        assertEquals("20", b.t(R.id.tvHighScore))
        // One right answer makes 10 in this game, which must not lower the kept 20.
        b.option(true)!!.performClick()
        assertEquals("20", b.t(R.id.tvHighScore))
        assertEquals("20", game("+").t(R.id.tvHighScore))
        // Division keeps its own best score, still 0 here.
        assertEquals("0", game("/").t(R.id.tvHighScore))
    }

    @Test
    fun divisionAlwaysGivesWholeQuotient() {
        val a = game("/")
        repeat(200) {
            val x = a.t(R.id.tvOne).toInt(); val y = a.t(R.id.tvTwo).toInt()
            // A zero divisor would make % throw, so this also shows y is never 0.
            assertEquals(0, x % y)
            a.option(true)!!.performClick()
            a.next()
        }
    }
}
