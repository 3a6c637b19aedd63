/*
 * Lists RSS items, each with its title, publish date and an image loaded by Glide. Tapping a row
 * that has a link goes through BaseActivity's ad callback before WebViewActivity opens the link.
 */
package com.calberix.hdchannels.ui.movienews

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.calberix.hdchannels.BaseActivity
import com.calberix.hdchannels.R
import com.calberix.hdchannels.WebViewActivity
import com.calberix.hdchannels.app.inflate

import me.toptas.rssconverter.RssItem

import org.jetbrains.anko.startActivity

/**
 * The Context must be a BaseActivity for taps to do anything.
 */
class MovieNewsListAdapter(private val mContext: Context, private val rssItems: List<RssItem>) : RecyclerView.Adapter<MovieNewsListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(parent.inflate(R.layout.list_item_movies_news))

    override fun getItemCount(): Int = rssItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(rssItems[position], position)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private var item: RssItem? = null

        fun bind(item: RssItem, position: Int) {
            this.item = item

            itemView.findViewById<TextView>(R.id.txtTitle).text = item.title
            itemView.findViewById<TextView>(R.id.txtDate).text = item.publishDate

            val image = itemView.findViewById<ImageView>(R.id.imgMovieNews)
            // Glide.with(itemView) ties the image load to that view's lifecycle.
            Glide.with(itemView).load(item.image).into(image)

            itemView.setOnClickListener {
                // A row with a null link ignores taps. If mContext is not a BaseActivity, the safe
                // cast yields null and nothing opens. Otherwise WebViewActivity starts only from
                // the callback, with the link under the extra key "URL".
                if (item.link != null) {
                    (mContext as? BaseActivity)?.showAdWithCallback {
                        mContext.startActivity<WebViewActivity>("URL" to item.link)
                    }
                }
            }

        }
    }
}
