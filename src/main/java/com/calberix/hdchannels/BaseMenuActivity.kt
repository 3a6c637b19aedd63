/*
 * Adds a navigation drawer to BaseActivity screens. A subclass calls setupDrawers with its
 * NavigationView and DrawerLayout, which stores them, turns the action bar home button into a menu
 * icon, sends drawer item taps to other screens or a share intent, and tracks the open state
 * through a drawer listener. onOptionsItemSelected uses that tracked state to toggle the drawer
 * from the home button. setupDrawers must therefore run before the home button is pressed, since
 * navView and drawerLayout are lateinit.
 */
package com.calberix.hdchannels

import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.MenuItem
import android.view.View
import com.calberix.hdchannels.model.AdsPrefs
import com.calberix.hdchannels.ui.livechannels.LiveChannelListActivity
import com.calberix.hdchannels.ui.mathgame.TableHeroActivity
import com.calberix.hdchannels.ui.movienews.MovieNewsActivity
import org.jetbrains.anko.share

abstract class BaseMenuActivity: BaseActivity() {
    /**
     * Kept in step by the drawer listener set in setupDrawers; it starts false, which matches a
     * closed drawer.
     */
    var isDrawerOpen = false
    lateinit var navView: NavigationView
    lateinit var drawerLayout: DrawerLayout

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                // The home button toggles the drawer: it opens from the start edge when closed and
                // closes every drawer when open, and returning true marks the event as handled.
                if(!isDrawerOpen) {
                    drawerLayout.openDrawer(GravityCompat.START)
                } else {
                    drawerLayout.closeDrawers()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun setupDrawers(nView: NavigationView, dView: DrawerLayout) {
        navView = nView
        drawerLayout = dView
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_menu)
        }
        nView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                menuItem.isChecked = true
                drawerLayout.closeDrawers()
                // Handle navigation view item clicks here.
                when (menuItem.itemId) {
                    R.id.nav_games -> {
                        val intent = Intent(this@BaseMenuActivity, TableHeroActivity::class.java)
                        startActivity(intent)
                    }
                    // Movie news and live TV go through showAdWithCallback, so the new screen
                    // starts only after a shown interstitial closes or fails to load, or at once
                    // if none is shown; games starts directly.
                    R.id.nav_movie_news -> {
                        showAdWithCallback {
                            startActivity(Intent(this@BaseMenuActivity, MovieNewsActivity::class.java))
                        }

                    }
                    R.id.nav_live_tv -> {
                        showAdWithCallback {
                            startActivity(Intent(this@BaseMenuActivity, LiveChannelListActivity::class.java))
                        }

                    }
                    R.id.nav_share -> {
                        share("http://play.google.com/store/apps/details?id=$packageName", "I would like you to checkout this app!!")
                    }
                }
                return true
            }
        })

        dView.setDrawerListener(object: DrawerLayout.DrawerListener{
            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerClosed(drawerView: View) {
                isDrawerOpen = false
            }

            override fun onDrawerOpened(drawerView: View) {
                isDrawerOpen = true
            }

        })

        // Games and live TV visibility follow the config flags sg and slc, while world news,
        // quotes and other apps are hidden in every case.
        val configData = AdsPrefs.getConfigData()
        nView.menu.findItem(R.id.nav_games).isVisible = configData.sg
        nView.menu.findItem(R.id.nav_live_tv).isVisible = configData.slc
        nView.menu.findItem(R.id.nav_world_news).isVisible = false
        nView.menu.findItem(R.id.nav_quotes).isVisible = false
        nView.menu.findItem(R.id.nav_other_apps).isVisible = false
    }
}
