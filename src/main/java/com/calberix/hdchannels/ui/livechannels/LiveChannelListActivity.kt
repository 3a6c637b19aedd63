/*
 * Shows live channels from the view model in a sorted list, marks favorites and filters the list
 * by a category picked in a dialog. getChannels observes the view model's result, stores the
 * channels, then calls populateListWithChannel to refilter and setupFilter to rebuild the category
 * list. Both rely on state shared across the class: liveChannels, selectedCategory, categories and
 * the dialog. selectedCategory is set in onCreate before the first fetch. The dialog field is
 * assigned by showFilterDialog and later dismissed by clickedCategory.
 */
package com.calberix.hdchannels.ui.livechannels

import android.app.AlertDialog
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.calberix.hdchannels.BaseActivity
import com.calberix.hdchannels.R
import com.calberix.hdchannels.ViewModel.LiveChannelViewModel
import com.calberix.hdchannels.app.ChannelsApplication
import com.calberix.hdchannels.model.CInfo
import com.calberix.hdchannels.model.Favorites
import com.calberix.hdchannels.model.Status
import com.calberix.hdchannels.ui.main.FilterDialogAdapter

import kotlinx.android.synthetic.main.activity_live_channel_list.*

class LiveChannelListActivity : BaseActivity(), ChannelListAdapter.ChannelListClickListener, FilterDialogAdapter.FilterDialogAdapterListener {


    // Starts empty and is filled only by populateListWithChannel.
    private val adapter: ChannelListAdapter = ChannelListAdapter(this, ArrayList())
    private lateinit var liveChannelViewModel: LiveChannelViewModel
    // Stays uninitialized until the first successful response, so earlier refilter calls such as
    // the one in onResume do nothing.
    private lateinit var liveChannels: List<CInfo>
    private lateinit var categories: MutableList<String>

    // Holds the "all" string, the "favorite" string, or a capitalized category name from
    // setupFilter.
    private lateinit var selectedCategory: String

    // Replaced by a new dialog each time showFilterDialog runs; clickedCategory dismisses
    // whichever one was built last.
    lateinit var dialog: Dialog

    val filterAdapter = FilterDialogAdapter(ArrayList(), this)



    // Saves the choice and closes the dialog, then refilters only inside the ad callback.
    override fun clickedCategory(category : String) {
        selectedCategory = category
        dialog.dismiss()
        showAdWithCallback { populateListWithChannel() }
    }
    private var menu: Menu? = null

    override fun clickedChannel(channel: CInfo) {

        showAdWithCallback {
            val intent = Intent(this, CInfoDetailActivity::class.java)
            intent.putExtra("CINFO", channel)
            startActivity(intent)
        }

    }

    // Re-reads favorite flags every time the activity returns to the foreground, not only after a
    // fetch.
    override fun onResume() {
        super.onResume()
        populateListWithChannel()
    }
    fun populateListWithChannel() {
        if (this::liveChannels.isInitialized) {
            // Sets isFavorite on each existing CInfo and returns that same object, so the entries
            // in liveChannels are updated in place.
            val updatedChannel = liveChannels.map {
                if (Favorites.isFavorite(it, ChannelsApplication.appContext)) {
                    it.isFavorite = true
                } else {
                    it.isFavorite = false
                }
                it
            }
            // Three cases: "all" keeps everything, "favorite" keeps flagged channels, and anything
            // else compares names ignoring case, so a choice of "Sports" matches a channel
            // category of "sports".
            val filterChannels = updatedChannel.filter {
                if (selectedCategory == getString(R.string.live_tv_all_filter)) {
                    return@filter true
                } else if (selectedCategory == getString(R.string.live_tv_favorite_filter)){
                    it.isFavorite
                }else
                    return@filter it.category.toLowerCase() == selectedCategory.toLowerCase()
            }

            adapter.updateChannels(filterChannels.sortedBy { it.name })


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_channel_list)
        channelListRecyclerView.adapter = adapter
        // Must be set before getChannels, because the filter in populateListWithChannel reads it.
        selectedCategory = getString(R.string.live_tv_all_filter)
        adapter.setCallbackListener(this)
        channelListRecyclerView.layoutManager = LinearLayoutManager(this)
        liveChannelViewModel = ViewModelProviders.of(this).get(LiveChannelViewModel::class.java)
        title = getString(R.string.live_tv_activity_title)
        getChannels()
        setupRefreshButton()
        val linearLayout = findViewById<LinearLayout>(R.id.linLay)
        loadBannerAd(linearLayout)
    }
    fun setupRefreshButton() {
        // The refresh button stays hidden until a failed response shows it.
        findViewById<TextView>(R.id.btnRefreshList).visibility = View.GONE
        btnRefreshList.setOnClickListener {
            getChannels()
            progressBar.visibility = View.VISIBLE
            it.visibility = View.GONE
        }
    }
    private fun getChannels() {
        liveChannelViewModel.getLiveChannels().observe(this, Observer { response ->
            val channels = response?.data
            // The list is used only when the status is SUCCESS and the data is non-null; any other
            // case shows the error toast and the refresh button.
            if (response?.status == Status.SUCCESS && channels != null) {
                /*
                Hiding the Aaj Tak channel from the list
                 */
                liveChannels = channels.filter { it.name.toLowerCase() != "aaj tak" }
                populateListWithChannel()
                setupFilter()
            } else {
                Toast.makeText(this, getString(R.string.live_tv_error_message), Toast.LENGTH_LONG).show()
                findViewById<TextView>(R.id.btnRefreshList).visibility = View.VISIBLE
                btnRefreshList.bringToFront()
            }

            // Hides the progress bar after both success and failure.
            progressBar.visibility = View.GONE
        })
    }
    private fun setupFilter() {
        // Category names are capitalized, deduplicated and sorted, so "news", "News" and "sports"
        // become "News" and "Sports". The "all" and "favorite" entries are then inserted at
        // positions 0 and 1.
        categories = liveChannels.map { it.category.capitalize() }.distinct().sorted().toMutableList()
        categories.add(0, getString(R.string.live_tv_all_filter))
        categories.add(1, getString(R.string.live_tv_favorite_filter))
        filterAdapter.updateCategories(categories)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.live_filter_menu, menu)
        this.menu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The dialog opens only once categories exist. The item counts as handled either way.
            R.id.action_filter -> {if (this::categories.isInitialized && categories.size != 0) this.showFilterDialog(); true}
            else -> super.onOptionsItemSelected(item)
        }
    }


}

/**
 * Builds a fresh dialog on each call but reuses the shared filterAdapter, refreshing it so that
 * the latest categories appear.
 */
fun LiveChannelListActivity.showFilterDialog() {
    val dialogBuilder = AlertDialog.Builder(this)
    val dialogView = this.layoutInflater.inflate(R.layout.dialog_filter, null)
    dialogBuilder.setView(dialogView)
    val recyclerFilter = dialogView.findViewById<RecyclerView>(R.id.recyclerFilter)
    recyclerFilter.layoutManager = LinearLayoutManager(this)
    recyclerFilter.adapter = filterAdapter
    filterAdapter.notifyDataSetChanged()
    dialogBuilder.setTitle("Select category")
    dialog = dialogBuilder.create()
    dialog.show()
}
