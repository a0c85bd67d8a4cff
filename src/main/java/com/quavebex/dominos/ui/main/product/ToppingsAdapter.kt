/*
 * Shows one checkbox row per topping of the flattened groups and edits each Topping's
 * quantityString in place as the user ticks or steps it. quantities looks up the allowed steps by
 * the topping's type in toppingGroups, and a row counts as selected while its quantity parses
 * above zero. Every change is emitted on pairChanges or removals, and then the row is rebound so
 * its checkbox, price and quantity button follow the new quantity.
 */
package com.quavebex.dominos.ui.main.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.Combined
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.Topping
import com.quavebex.dominos.io.models.menu.ToppingsGroup
import com.quavebex.dominos.io.models.menu.findSelectedSpec
import com.quavebex.dominos.io.models.menu.findToppingQuantityName
import controllers.MenuController
import io.reactivex.subjects.PublishSubject
import utils.onClick

/**
 * The category's toppings, group after group. Ticking one reports it with quantity 1 through
 * [pairChanges]; its quantity button steps through its group's quantities (also [pairChanges]);
 * unticking reports it through [removals].
 */
class ToppingsAdapter(
    val menuController: MenuController,
    private val toppingGroups: List<ToppingsGroup?>?,
    private val product: Product,
    private val selectedCombined: Combined?,
    private val showPrices: Boolean
) : RecyclerView.Adapter<ToppingsAdapter.ToppingHolder>() {
    /**
     * Holds the groups flattened in their given order; adapter positions index into this list.
     */
    private val rows = mutableListOf<Topping?>()

    val pairChanges: PublishSubject<Pair<Topping, CompoundButton>> = PublishSubject.create()
    val removals: PublishSubject<Topping> = PublishSubject.create()

    /** Vertical offsets the sheet scrolls by when a row asks to be brought into view. */
    val indexChanges: PublishSubject<Int> = PublishSubject.create()

    fun setToppingGroups(groups: List<List<Topping?>>) {
        rows.clear()
        groups.forEach { rows.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Example: a group of the same type with quantities 1.0 and 2.0 gives those two steps. A
     * missing group, a null list or only null entries give the single step 1.0.
     */
    private fun quantities(topping: Topping): List<String> =
        toppingGroups?.firstOrNull { it?.type == topping.type }?.quantities?.mapNotNull { it?.quantity }
            ?.ifEmpty { null } ?: listOf("1.0")

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ToppingHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_topping, parent, false))

    override fun onBindViewHolder(holder: ToppingHolder, position: Int) {
        val topping = rows[position] ?: return
        val selected = topping.quantityString.toDouble() > 0
        // The listener is cleared before isChecked is set, so restoring a recycled row's state
        // does not fire the previous binding's listener.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.text = topping.name
        holder.check.isChecked = selected
        // The topping's own non-empty price wins; otherwise the row shows the per-topping price of
        // the spec chosen for selectedCombined.
        val price = topping.price?.ifEmpty { null } ?: product.findSelectedSpec(selectedCombined)?.toppingPrice
        holder.price.visibility = if (showPrices && price != null) View.VISIBLE else View.GONE
        holder.price.text = price
        // The step button appears only for a selected topping with more than one allowed quantity.
        holder.quantity.visibility = if (selected && quantities(topping).size > 1) View.VISIBLE else View.GONE
        holder.quantity.text = topping.findToppingQuantityName(menuController.menu) ?: topping.quantityString
        holder.quantity.onClick {
            val steps = quantities(topping)
            // Values compare as numbers, so 1 matches 1.0, and an unmatched value gives index -1,
            // which moves to the first step. Example: with steps 1.0 and 2.0 and current 2.0, (1 +
            // 1) % 2 = 0 returns to 1.0.
            val next = steps[(steps.indexOfFirst { it.toDouble() == topping.quantityString.toDouble() } + 1) % steps.size]
            topping.quantityString = next
            pairChanges.onNext(topping to holder.check)
            notifyItemChanged(holder.bindingAdapterPosition)
        }
        holder.check.setOnCheckedChangeListener { button, checked ->
            if (checked) {
                // Ticking starts at the group's first step. Unticking writes 0.0, which makes the
                // row unselected on rebind.
                topping.quantityString = quantities(topping).first()
                pairChanges.onNext(topping to button)
            } else {
                topping.quantityString = "0.0"
                removals.onNext(topping)
            }
            // The rebind is posted, so the row is refreshed after this click is handled rather
            // than from inside the checkbox callback.
            holder.itemView.post { notifyItemChanged(holder.bindingAdapterPosition) }
        }
    }

    class ToppingHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.toppingCheck)
        val price: TextView = view.findViewById(R.id.toppingPrice)
        val quantity: TextView = view.findViewById(R.id.toppingQuantity)
    }
}
