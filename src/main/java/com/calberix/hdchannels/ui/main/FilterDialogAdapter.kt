/*
 * Shows category strings as tappable rows and passes the tapped row's category to the listener
 * given at construction. The adapter keeps the caller's mutable list as its backing store, so
 * updateCategories changes that same list in place.
 */
package com.calberix.hdchannels.ui.main

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calberix.hdchannels.R
import com.calberix.hdchannels.app.inflate

class FilterDialogAdapter(val categories: MutableList<String>, val listener: FilterDialogAdapterListener): RecyclerView.Adapter<FilterDialogAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterDialogAdapter.ViewHolder {
        return ViewHolder(parent.inflate(R.layout.list_item_filter_dialog))
    }

    override fun getItemCount() = categories.size

    /**
     * Clearing before adding leaves the list holding exactly the new categories.
     * notifyDataSetChanged makes every visible row bind again.
     */
    fun updateCategories(categories: List<String>) {
        this.categories.clear()
        this.categories.addAll(categories)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(categories[position])
    }

    interface FilterDialogAdapterListener {
        fun clickedCategory(category: String)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private var category: String? = null

        fun bind(category: String) {
            this.category = category
            val txtName = itemView.findViewById<TextView>(R.id.txtFilterName)
            txtName.text = category

            // Rows are recycled, so the click handler is set again on each bind. It captures the
            // bound category, not the position.
            itemView.setOnClickListener {
                listener.clickedCategory(category)
            }
        }
    }
}
