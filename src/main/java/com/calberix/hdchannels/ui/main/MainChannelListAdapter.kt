/*
 * Shows channels as tappable rows, each with its name, genre and a 1-based number on a background
 * colour that repeats every five rows. A tap passes the row's Channel to the listener.
 * updateChannels replaces the contents of the list passed to the constructor, in place, and then
 * rebinds every row. Because each bind sets every view again, the number, colour and click handler
 * follow whatever position the recycled row now has.
 */
package com.calberix.hdchannels.ui.main

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calberix.hdchannels.R
import com.calberix.hdchannels.app.inflate
import com.calberix.hdchannels.model.Channel

class MainChannelListAdapter(private val channels: MutableList<Channel>, private val listener: MainChannelListAdapterListener) : RecyclerView.Adapter<MainChannelListAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.list_item_channel))
    }

    override fun getItemCount() = channels.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(channels[position], position)
    }

    /**
     * Clearing before adding leaves exactly the new channels. notifyDataSetChanged is needed
     * because the list changes under the adapter with no other notice.
     */
    fun updateChannels(channels: List<Channel>) {
        this.channels.clear()
        this.channels.addAll(channels)
        notifyDataSetChanged()
    }

    interface MainChannelListAdapterListener {
        fun clickedChannel(channel: Channel)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private var channel: Channel? = null

        fun bind(channel: Channel, position: Int) {
            this.channel = channel

            itemView.findViewById<TextView>(R.id.txtChannelName).text = channel.displayName
            itemView.findViewById<TextView>(R.id.txtGenre).text = channel.channelGenre
            // The number shown is one more than the position, so position 0 shows "1".
            itemView.findViewById<TextView>(R.id.txtNumber).text = "${position + 1}"

            // A position is never negative, so position % 5 is 0 to 4 and each case sets a colour.
            // The order is pal1, pal2, pal5, pal4, pal3. For example, position 7 gives 7 % 5 = 2,
            // so the row numbered 8 gets pal5.
            when(position % 5) {
                0 -> itemView.findViewById<TextView>(R.id.txtNumber).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.pal1))
                1 -> itemView.findViewById<TextView>(R.id.txtNumber).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.pal2))
                2 -> itemView.findViewById<TextView>(R.id.txtNumber).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.pal5))
                3 -> itemView.findViewById<TextView>(R.id.txtNumber).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.pal4))
                4 -> itemView.findViewById<TextView>(R.id.txtNumber).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.pal3))
            }

            // Captures the channel passed to this bind, so a recycled row reports its current
            // channel.
            itemView.setOnClickListener {
                listener.clickedChannel(channel)
            }
        }
    }

}
