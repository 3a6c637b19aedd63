/*
 * Lists the schedule of the channel named by the "channelName" intent extra, fetching it through
 * ChannelScheduleViewModel and showing it in a RecyclerView via ChannelScheduleAdapter. The
 * activity acts as the adapter's listener: a tapped programme is sent to ProgramDetailActivity
 * once the ad callback runs. Pull-to-refresh calls getSchedule again, and each result clears the
 * refresh spinner.
 */
package com.calberix.hdchannels.ui.schedule

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.Toast

import com.calberix.hdchannels.BaseActivity
import com.calberix.hdchannels.R
import com.calberix.hdchannels.ViewModel.ChannelScheduleViewModel
import com.calberix.hdchannels.model.Programme
import com.calberix.hdchannels.model.Status
import com.calberix.hdchannels.ui.programdetail.ProgramDetailActivity

class ChannelScheduleActivity : BaseActivity(), ChannelScheduleAdapter.ChannelScheduleAdapterListener {

    /**
     * The adapter is created at construction with an empty list, so rows appear only after a
     * schedule result calls updateProgrammeList.
     */
    private val adapter = ChannelScheduleAdapter(mutableListOf(),this)
    private lateinit var viewModel: ChannelScheduleViewModel
    private lateinit var channelName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_schedule)

        findViewById<RecyclerView>(R.id.recyclerChannelSchedule).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerChannelSchedule).adapter = adapter

        viewModel = ViewModelProviders.of(this).get(ChannelScheduleViewModel::class.java)

        channelName = intent.getStringExtra("channelName")
        title = channelName

        // getSchedule reads the lateinit viewModel and channelName, so this call must stay after
        // both are assigned.
        getSchedule()

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getSchedule()
        }

        val layout = findViewById<LinearLayout>(R.id.linLay)
        loadBannerAd(layout)
    }

    fun getSchedule() {
        // Each call observes the LiveData returned for channelName, tied to this activity's
        // lifecycle. A non-success status or null data shows a toast and leaves the current list
        // unchanged.
        viewModel.getSchedule(channelName).observe(this, Observer {
            if (it?.status == Status.SUCCESS && it.data != null) adapter.updateProgrammeList(it.data)
            else Toast.makeText(this@ChannelScheduleActivity, "Can't fetch schedule data", Toast.LENGTH_SHORT).show()
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        })
    }

    override fun clickedProgramme(programme: Programme) {
        showAdWithCallback {
            val intent = Intent(this, ProgramDetailActivity::class.java)
            intent.putExtra("programme", programme)
            startActivity(intent)
        }
    }
}
