/*
 * Shows the items of an order as plain text rows in the platform's one-item list layout. setItems
 * keeps the caller's list itself rather than a copy and redraws every row.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.io.models.tracker.Item

/** The order's items, one row each: how many and what, then the toppings added and taken off. */
class OrderItemsAdapter : RecyclerView.Adapter<OrderItemsAdapter.Holder>() {

    private var items: MutableList<Item> = mutableListOf()

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    fun setItems(items: MutableList<Item>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Extras come first with "+", removals after with "-", and no toppings gives an empty
        // list. For extra [cheese] and removed [onion] the lines are "+ cheese" and "- onion".
        val toppings = item.toppings?.let { it.extra.map { name -> "+ $name" } + it.removed.map { name -> "- $name" } }.orEmpty()
        // Quantity 2 and name Pizza give "2 × Pizza", followed by the topping lines, one per line.
        holder.view.text = (listOf("${item.quantity} × ${item.name}") + toppings).joinToString("\n")
    }
}
