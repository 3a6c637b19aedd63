/*
 * Feeds a RecyclerView with one row per CInfo, taken by position from a mutable list it shares
 * with its creator, and passes row taps to one optional listener. updateChannels replaces that
 * list's contents in place and redraws every row. A tap hands the tapped CInfo to whatever
 * listener is set at that moment, and does nothing if none has been set.
 */
package com.calberix.hdchannels.ui.livechannels

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calberix.hdchannels.R
import com.calberix.hdchannels.model.CInfo

class ChannelListAdapter(private val context: Context, private val channels: MutableList<CInfo>) : RecyclerView.Adapter<ChannelListAdapter.ViewHolder>() {

    private var listener: ChannelListClickListener? = null

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    fun setCallbackListener(listener: ChannelListClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_channel, parent, false))
    }

    override fun getItemCount() = channels.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(channels[position])
    }

    /**
     * Clears and refills the list passed to the constructor, then redraws every row.
     */
    fun updateChannels(channels: List<CInfo>) {
        this.channels.clear()
        this.channels.addAll(channels)
        notifyDataSetChanged()
    }

    interface ChannelListClickListener {
        fun clickedChannel(channel: CInfo)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bind(channel: CInfo) {
            itemView.findViewById<TextView>(R.id.txtChannelName).text = channel.name
            itemView.findViewById<TextView>(R.id.txtGenre).text = channel.category
            itemView.findViewById<TextView>(R.id.txtNumber).text = channel.number

            // The listener is read when the tap happens, so one set after binding still gets taps.
            // The lambda captures this row's CInfo, and rebinding the holder to another position
            // replaces it.
            itemView.setOnClickListener {
                listener?.clickedChannel(channel)
            }
        }
    }
}
