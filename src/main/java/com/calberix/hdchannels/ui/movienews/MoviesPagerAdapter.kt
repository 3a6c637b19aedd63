/*
 * Supplies one news-list fragment per pager tab, picking each fragment's path segment by the tab's
 * position in urls, with the number of tabs fixed by tabCount at construction.
 */
package com.calberix.hdchannels.ui.movienews

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MoviesPagerAdapter(fm: FragmentManager, private var tabCount: Int) : FragmentPagerAdapter(fm) {

    val movieNews = "movie-news/"
    val tvNews = "tv-news/"
    val blurayNews = "dvd-bluray-news/"
    val celebrityInterviews = "celebrity-interviews"
    val comicConNews = "comic-con"
    val castingNews = "casting-news"
    /**
     * The order sets the tab-to-path mapping: position 0 gets movieNews and position 5 gets
     * castingNews.
     */
    val urls: List<String> = listOf(movieNews,tvNews,blurayNews,celebrityInterviews,comicConNews,castingNews)

    override fun getItem(position: Int): Fragment? {
        return MovieNewsListFragment.newInstance(urls[position])
    }

    override fun getCount(): Int {
        return tabCount
    }
}
