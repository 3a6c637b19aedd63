/*
 * Shows one RSS feed as a list with pull-to-refresh. newInstance stores the feed url in the
 * arguments. Each load sets the spinner, asks RSSRepository for the feed and observes the LiveData
 * it returns. When that LiveData emits, the fragment either builds a new MovieNewsListAdapter from
 * the items or shows an error toast.
 */
package com.calberix.hdchannels.ui.movienews

import android.os.Bundle
import android.arch.lifecycle.Observer
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.calberix.hdchannels.R
import com.calberix.hdchannels.app.Injection
import com.calberix.hdchannels.repository.RSSRepository

class MovieNewsListFragment: Fragment() {

    private var rssRepo: RSSRepository = Injection.provideRSSService()
    /**
     * Read on every access. It throws if the arguments or the "url" string are null, for example
     * when the fragment was not created through newInstance.
     */
    private val url: String get() = arguments!!.getString("url")!!

    companion object {
        /**
         * url travels in the arguments, so a fragment that the system re-creates loads the same
         * feed.
         */
        fun newInstance(url: String): MovieNewsListFragment {
            val fragment = MovieNewsListFragment()
            fragment.arguments = Bundle().apply { putString("url", url) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_movie_news_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<RecyclerView>(R.id.recycler_movies_news).layoutManager = LinearLayoutManager(activity)

        // Loads as soon as the view exists. A swipe refresh runs the same load again.
        fetchRSS()

        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            fetchRSS()
        }
    }

    /**
     * The view must already exist, since the first line needs it. The LiveData is observed with
     * this fragment as its lifecycle owner. A null result counts as failure. Otherwise a new
     * adapter replaces the previous list.
     */
    fun fetchRSS() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
        rssRepo.getRss(url).observe(this, Observer { rssItems ->
            if (rssItems != null) view!!.findViewById<RecyclerView>(R.id.recycler_movies_news).adapter = MovieNewsListAdapter(activity!!, rssItems)
            else Toast.makeText(context, "Error retreiving movie news. Swipe down to try again!", Toast.LENGTH_LONG).show()
            // Runs on both branches, so the spinner stops on success or failure.
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        })
    }
}
