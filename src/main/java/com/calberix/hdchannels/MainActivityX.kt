package com.calberix.hdchannels

import android.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Builds a new dialog on each call but reuses the shared filterAdapter.
 */
fun MainActivity.showFilterDialog() {
    val builder = AlertDialog.Builder(this)
    val view = layoutInflater.inflate(R.layout.dialog_filter, null)
    builder.setView(view)

    val recyclerFilter = view.findViewById<View>(R.id.recyclerFilter) as RecyclerView

    recyclerFilter.layoutManager = LinearLayoutManager(this)

    recyclerFilter.adapter = filterAdapter

    filterAdapter.notifyDataSetChanged()

    builder.setTitle("Select category")
    // Must be set before any category click, because clickedCategory dismisses this field.
    dialog = builder.create()
    dialog.show()

}
