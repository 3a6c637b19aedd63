/*
 * Shows the channel list screen: it loads channels through the view model into a list adapter,
 * lets the user narrow that list by a search query or by genre, and opens a schedule screen for a
 * tapped channel after an ad callback. The channels field keeps the last successful full list, and
 * both search and category filtering build their subset from it, so filters replace one another
 * instead of stacking. A successful getChannels fills both the channel adapter and the genre
 * adapter used by the filter dialog. onResume fetches configuration, stores part of it in ad
 * preferences and sets up the drawers.
 */
package com.calberix.hdchannels

import android.app.AlertDialog
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.google.gson.Gson
import com.calberix.hdchannels.ViewModel.MainViewModel
import com.calberix.hdchannels.app.Injection
import com.calberix.hdchannels.model.AdsPrefs
import com.calberix.hdchannels.model.Channel
import com.calberix.hdchannels.model.CryConfigurationResponse
import com.calberix.hdchannels.model.Either
import com.calberix.hdchannels.model.Status
import com.calberix.hdchannels.ui.main.FilterDialogAdapter
import com.calberix.hdchannels.ui.main.MainChannelListAdapter
import com.calberix.hdchannels.ui.schedule.ChannelScheduleActivity

import kotlinx.android.synthetic.main.activity_drawer.*

class MainActivity : BaseMenuActivity(), MainChannelListAdapter.MainChannelListAdapterListener,
    FilterDialogAdapter.FilterDialogAdapterListener {

    // Assigned in onCreate before getChannels runs, because getChannels observes data from it.
    private lateinit var mainViewModel: MainViewModel

    private val adapter = MainChannelListAdapter(mutableListOf(), this)
    // Set only by showFilterDialog, so clickedCategory expects the dialog to have been shown at
    // least once before it dismisses it.
    lateinit var dialog: Dialog
    val filterAdapter = FilterDialogAdapter(mutableListOf(), this)

    // The full unfiltered list from the last successful fetch; it stays empty until then, and that
    // keeps the filter menu item inactive.
    private var channels: List<Channel> = mutableListOf()

    private var repository = Injection.provideRepository()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_drawer)
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        recyclerChannelList.layoutManager = LinearLayoutManager(this)

        recyclerChannelList.adapter = adapter

        setupRefreshButton()
        getChannels()
        loadBannerAd(linLay)
    }

    override fun onResume() {
        super.onResume()

        // When data arrives, only the hdchannel part of the configuration is serialized to JSON
        // and saved; the drawers are set up on every branch, including a thrown exception and
        // missing data.
        repository.getCryConfiguration().observe(this, Observer<Either<CryConfigurationResponse>> { t ->
            t?.data?.let {
                try {

                    val responseData = it.configData.hdchannel

                    val responseString = Gson().toJson(responseData)

                    AdsPrefs.saveConfigData(responseString)
                    setupDrawers(nav_view, drawer_layout)

                } catch (ex: Exception) {
                    setupDrawers(nav_view, drawer_layout)
                }
            } ?: kotlin.run {
                setupDrawers(nav_view, drawer_layout)

            }
        })
        // Sets up the drawers at once, without waiting for the configuration; the observer above
        // sets them up again after it saves the configuration.
        setupDrawers(nav_view, drawer_layout)

    }

    fun setupRefreshButton() {

        // Hidden until a fetch fails; tapping it starts a new fetch, shows the spinner and hides
        // the button again.
        btnRefreshList.visibility = View.GONE

        btnRefreshList.setOnClickListener {
            getChannels()
            progressBar.visibility = View.VISIBLE
            it.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("Quit")
            .setMessage("Are you sure you want to close this application?")
            .setPositiveButton("Yes") { dialogInterface, i ->
                finish()
            }
            .setNegativeButton("No", null)
            .show()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu, menu)
        val item = menu.findItem(R.id.app_bar_search)

        item?.let { searchItem ->

            val searchView: SearchView = searchItem.actionView as SearchView

            val editText = searchView.findViewById<EditText>(R.id.search_src_text)
            editText.hint = "Search by channel name"

            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    if (query.isNullOrEmpty()) {
                        adapter.updateChannels(channels)
                    } else {
                        // A case-insensitive substring match on the full list, not on what the
                        // adapter currently shows, so "news" matches "World News".
                        val filterChannels = channels.filter { it.displayName.contains(query!!, true) }
                        adapter.updateChannels(filterChannels)
                    }

                    // Closes the soft keyboard after a submit; returning true marks the event as
                    // handled.
                    val imm =
                        baseContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(searchView.windowToken, 0)
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    if (newText.isNullOrEmpty()) {
                        adapter.updateChannels(channels)
                    } else {
                        val filterChannels = channels.filter { it.displayName.contains(newText!!, true) }
                        adapter.updateChannels(filterChannels)
                    }
                    return true
                }
            })
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_filter -> {
                // Show the category filter once channels are loaded
                if (channels.size != 0) {
                    showFilterDialog()
                }
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    fun getChannels() {
        mainViewModel.getChannels().observe(this, Observer { apiResponse ->
            print(apiResponse?.status)
            print(apiResponse?.data)

            // A failure or null data leaves the previous channels untouched, shows a toast and
            // reveals the refresh button.
            if (apiResponse?.status == Status.SUCCESS && apiResponse.data != null) {
                channels = apiResponse.data
                adapter.updateChannels(channels)

                // Builds the category list from distinct sorted genres with "All" inserted first,
                // so genres [Sports, News, Sports] become [All, News, Sports].
                val filterCategories = channels.map { it.channelGenre }
                    .distinct().sorted().toMutableList()

                filterCategories.add(0, "All")
                filterAdapter.updateCategories(filterCategories)


            } else {
                Toast.makeText(
                    this@MainActivity,
                    "Couldn't fetch channel data! Please tap refresh button to try again!",
                    Toast.LENGTH_LONG
                ).show()
                btnRefreshList.visibility = View.VISIBLE

                // Raises the button above sibling views so the list does not cover it.
                btnRefreshList.bringToFront()

            }

            // Runs on both branches, so the spinner stops whether the fetch succeeded or failed.
            progressBar.visibility = View.GONE
        })
    }

    override fun clickedChannel(channel: Channel) {
        // Navigation waits for the ad callback; only the display name is passed, under the extra
        // key "channelName".
        showAdWithCallback({

            startActivity(
                Intent(
                    this, ChannelScheduleActivity::class.java
                ).apply {
                    putExtra("channelName", channel.displayName)
                }
            )
        })

    }

    override fun clickedCategory(category: String) {
        showAdWithCallback({

            dialog.dismiss()

            // "All" is the first entry that getChannels adds and restores the full list; any other
            // category must equal a channel's genre exactly.
            if (category == "All") {
                adapter.updateChannels(channels)
            } else {
                val filterChannels = channels.filter { it.channelGenre == category }
                adapter.updateChannels(filterChannels)

            }
        })
    }

}

/**
 * Inflates a fresh dialog view on each call, attaches the shared filterAdapter to it and stores
 * the created dialog in the activity's dialog field, which clickedCategory later dismisses.
 */
fun MainActivity.showFilterDialog() {
    val builder = AlertDialog.Builder(this)
    val view = layoutInflater.inflate(R.layout.dialog_filter, null)
    builder.setView(view)

    val recyclerFilter = view.findViewById<RecyclerView>(R.id.recyclerFilter)

    recyclerFilter.layoutManager = LinearLayoutManager(this)

    recyclerFilter.adapter = filterAdapter

    // Forces the new RecyclerView to bind the categories that getChannels already loaded into the
    // adapter.
    filterAdapter.notifyDataSetChanged()

    builder.setTitle("Select category")
    dialog = builder.create()
    dialog.show()

}
