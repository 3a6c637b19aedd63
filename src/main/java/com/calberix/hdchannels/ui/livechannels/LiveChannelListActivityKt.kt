@file:JvmName("LiveChannelListActivityKt")

package com.calberix.hdchannels.ui.livechannels

import android.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.calberix.hdchannels.R

fun LiveChannelListActivity.showFilterDialog() {
    val dialogBuilder = AlertDialog.Builder(this)
    val dialogView = this.layoutInflater.inflate(R.layout.dialog_filter, null)
    dialogBuilder.setView(dialogView)
    val recyclerFilter = dialogView.findViewById<View>(R.id.recyclerFilter) as RecyclerView
    recyclerFilter.layoutManager = LinearLayoutManager(this)
    recyclerFilter.adapter = filterAdapter
    // Categories may have been updated before this RecyclerView existed.
    filterAdapter.notifyDataSetChanged()
    dialogBuilder.setTitle("Select category")
    // A new dialog is built on each open, replacing the one clickedCategory dismisses.
    dialog = dialogBuilder.create()
    dialog.show()
}
