package com.quavebex.dominos.ui.main.deals

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.ComboStep
import com.quavebex.dominos.io.models.menu.findDefaultSpec
import com.quavebex.dominos.io.models.menu.getPanSpecDescription
import controllers.MenuController
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The steps of a deal, one row each: the step's title and the product chosen for it (with its size
 * and pan), or a prompt to choose. A tap on the row asks to choose (stepClicks), a tap on the chosen
 * product asks to customise it (productClicks). Where the deal has an extra custom step, an extra
 * step's row offers to go without (customClicks).
 */
class StepAdapter(
    private val menu: MenuController,
    private val isExtraCustomStep: Boolean
) : RecyclerView.Adapter<StepAdapter.StepViewHolder>() {

    /** The rows: copies of the deal's steps, so what is chosen here stays on this screen. */
    val items = mutableListOf<ComboStep?>()

    private val productClicks = PublishSubject.create<Int>()
    private val stepClicks = PublishSubject.create<Pair<Int, String?>>()
    private val customClicks = PublishSubject.create<Int>()

    fun productClicks(): Observable<Int> = productClicks

    fun stepClicks(): Observable<Pair<Int, String?>> = stepClicks

    fun customClicks(): Observable<Int> = customClicks

    @SuppressLint("NotifyDataSetChanged")
    fun submitItems(steps: List<ComboStep?>) {
        items.clear()
        items.addAll(steps.map { it?.copy() })
        notifyDataSetChanged()
    }

    fun getItem(position: Int): ComboStep? = items[position]

    /** The extra step goes without a product. */
    fun selectCustomStep(position: Int) {
        getItem(position)?.apply {
            selectedProduct = null
            halfAndHalfBasketProduct = null
        }
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StepViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_step, parent, false))

    override fun onBindViewHolder(holder: StepViewHolder, position: Int) = holder.bind(items[position])

    inner class StepViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.stepTitle)
        private val product: TextView = view.findViewById(R.id.stepProduct)
        private val details: TextView = view.findViewById(R.id.stepDetails)
        private val custom: TextView = view.findViewById(R.id.stepCustom)

        fun bind(step: ComboStep?) {
            val chosen = step?.selectedProduct
            val half = step?.halfAndHalfBasketProduct
            title.text = step?.title
            product.text = when {
                half != null -> half.products.orEmpty().joinToString(" / ") { it?.name.orEmpty() }
                chosen != null -> chosen.name
                else -> itemView.context.getString(R.string.deal_step_choose)
            }
            details.text = chosen?.let { it.selectedSpec ?: it.findDefaultSpec() }?.getPanSpecDescription(menu.menu)?.trim()
            details.isVisible = !details.text.isNullOrEmpty()
            custom.isVisible = isExtraCustomStep && step?.isExtraStep == true
            itemView.setOnClickListener { stepClicks.onNext(bindingAdapterPosition to step?.title) }
            product.setOnClickListener {
                if (chosen != null) productClicks.onNext(bindingAdapterPosition) else itemView.performClick()
            }
            custom.setOnClickListener { customClicks.onNext(bindingAdapterPosition) }
        }
    }
}
