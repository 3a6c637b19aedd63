/*
 * Builds a tab bar of six news categories above a ViewPager whose pages come from
 * MoviesPagerAdapter. Listeners run both ways: swiping moves the selected tab, and tapping a tab
 * moves the pager.
 */
package com.calberix.hdchannels.ui.movienews

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calberix.hdchannels.R

class MoviesMainFragment: Fragment() {
    companion object {
        fun newInstance() = MoviesMainFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_movies_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureTabLayout()
    }

    private fun configureTabLayout() {
        // The tabs are added in this list's order. Their count is what the pager adapter receives.
        val tabs = listOf("Movie News", "Tv News", "Dvd Blueray news", "Celebrity Interviews", "Comic Con News", "Casting News")
        for (tab in tabs) {
            view!!.findViewById<TabLayout>(R.id.tab_layout_movies_main).addTab(view!!.findViewById<TabLayout>(R.id.tab_layout_movies_main).newTab().setText(tab))
        }

        // childFragmentManager makes the page fragments children of this fragment. The tab count,
        // six here, is passed as the adapter's second argument.
        val adapter = MoviesPagerAdapter(childFragmentManager, view!!.findViewById<TabLayout>(R.id.tab_layout_movies_main).tabCount)
        view!!.findViewById<ViewPager>(R.id.view_pager_movies_main).adapter = adapter

        // Swiping pages updates the highlighted tab.
        view!!.findViewById<ViewPager>(R.id.view_pager_movies_main).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(view!!.findViewById<TabLayout>(R.id.tab_layout_movies_main)))

        view!!.findViewById<TabLayout>(R.id.tab_layout_movies_main).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            // Tapping a tab moves the pager to that tab's index.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                view!!.findViewById<ViewPager>(R.id.view_pager_movies_main).currentItem = tab!!.position
            }
        }
        )
    }
}
