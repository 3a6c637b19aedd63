/*
 * Binds a mutable list of Programme objects to schedule rows that show the title, "language |
 * genre" and time, and forwards row taps to the listener given at construction.
 * updateProgrammeList replaces the whole list and redraws every row.
 */
package com.calberix.hdchannels.ui.schedule

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.calberix.hdchannels.R
import com.calberix.hdchannels.app.inflate
import com.calberix.hdchannels.model.Programme
import kotlinx.android.synthetic.main.list_item_schedule.view.*

class ChannelScheduleAdapter (private val programmes: MutableList<Programme>, val listener: ChannelScheduleAdapterListener): RecyclerView.Adapter<ChannelScheduleAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelScheduleAdapter.ViewHolder {
        return ViewHolder(parent.inflate(R.layout.list_item_schedule))
    }

    override fun getItemCount(): Int {
        return programmes.size
    }

    override fun onBindViewHolder(holder: ChannelScheduleAdapter.ViewHolder, position: Int) {
        holder.bind(programmes[position])
    }

    fun updateProgrammeList(programmes: List<Programme>) {
        // Clearing and refilling keeps the same list instance that getItemCount and
        // onBindViewHolder read, and an empty input leaves zero rows.
        this.programmes.clear()
        this.programmes.addAll(programmes)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private var programme: Programme? = null

        fun bind(programme: Programme) = with(itemView) {
            this@ViewHolder.programme = programme

            txtProgrammeName.text = programme.title
            txtLanguageGenre.text = "${programme.languagename} | ${programme.genre}"
            txtDate.text = programme.timestring

            // The click listener is set again on every bind, so a recycled row reports the
            // programme it currently shows rather than an earlier one.
            itemView.setOnClickListener {
                listener.clickedProgramme(programme)
            }
        }
    }

    interface ChannelScheduleAdapterListener {
        fun clickedProgramme(programme: Programme)
    }

}
