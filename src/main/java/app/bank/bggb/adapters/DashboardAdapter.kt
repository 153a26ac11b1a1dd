/*
 * Feeds a list of Circular items to a RecyclerView. It inflates one dashboard item layout per
 * holder and lets DashboardViewHolder fill it in for each position.
 */
package app.bank.bggb.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.bank.bggb.R
import app.bank.bggb.holders.DashboardViewHolder
import app.bank.bggb.models.Circular

class DashboardAdapter(var items: List<Circular>) : RecyclerView.Adapter<DashboardViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardViewHolder =
        DashboardViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_dashboard_item, parent, false)
        )


    override fun onBindViewHolder(holder: DashboardViewHolder, position: Int) =
        holder.bindHolder(items[position])

    fun updateAdapter(newItems: List<Circular>) {
        // Replacing the list and calling notifyDataSetChanged makes the RecyclerView rebind every
        // visible row, with no per-item change animations.
        this.items = newItems
        notifyDataSetChanged()
    }
}
