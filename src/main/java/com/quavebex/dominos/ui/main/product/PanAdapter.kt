/*
 * Lists the pans given to setPans, marks the one matching selectedPan, and emits a tapped pan on
 * panSelections. selectedSpec derives the product's spec from selectedPan through the menu held by
 * menuController. When no spec matches, it falls back to the product's own selected or default
 * spec. selectPan only stores the choice, so rows show it when they are next bound.
 */
package com.quavebex.dominos.ui.main.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.Pan
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.Spec
import com.quavebex.dominos.io.models.menu.findDefaultSpec
import com.quavebex.dominos.io.models.menu.findSelectedCombined
import controllers.MenuController
import io.reactivex.subjects.PublishSubject
import utils.onClick

/**
 * The doughs (pans) of the selected size; a tap reports the pan through [panSelections]. The
 * selected spec is the product's spec of the selected pan's pan and size pair.
 */
class PanAdapter(val product: Product?, val menuController: MenuController) :
    RecyclerView.Adapter<PanAdapter.PanHolder>() {
    private val pans = mutableListOf<Pan?>()

    var selectedPan: Pan? = null
        private set

    val panSelections: PublishSubject<Pan> = PublishSubject.create()

    val selectedSpec: Spec?
        get() {
            val combined = selectedPan?.findSelectedCombined(menuController.menu)
            // A spec matches when its pansizeId equals that of the pan's combined entry. With no
            // selected pan or no combined entry nothing matches, so the fallbacks decide: for
            // example, a null selectedPan gives product.selectedSpec, or findDefaultSpec when that
            // is null.
            return product?.specs?.firstOrNull { combined != null && it?.pansizeId == combined.pansizeId }
                ?: product?.selectedSpec ?: product?.findDefaultSpec()
        }

    fun selectPan(pan: Pan?) {
        selectedPan = pan
    }

    fun setPans(list: List<Pan?>) {
        pans.clear()
        pans.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = pans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PanHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_pan, parent, false))

    override fun onBindViewHolder(holder: PanHolder, position: Int) {
        val pan = pans[position]
        holder.name.text = pan?.panName
        // Rows compare by the pan field, not by instance. With no selected pan, a row whose pan
        // field is null also compares equal.
        holder.itemView.isSelected = pan?.pan == selectedPan?.pan
        // A null row registers a click that emits nothing.
        holder.itemView.onClick { pan?.let { panSelections.onNext(it) } }
    }

    class PanHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.panName)
    }
}
