package com.quavebex.dominos.ui.main.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.Size
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicReference
import utils.onClick

/** The sizes a product comes in; a tap reports its position through [sizeSelections]. */
class SizeAdapter : RecyclerView.Adapter<SizeAdapter.SizeHolder>() {
    private val sizes = mutableListOf<Size?>()

    /** The selected position; null before one is set. */
    val sizeIndex = AtomicReference<Int?>(null)

    /** The position last selected (the same selection, read where the pans are set up). */
    val lastSizeIndex: AtomicReference<Int?> get() = sizeIndex

    val sizeSelections: PublishSubject<Int> = PublishSubject.create()

    fun setSizes(list: List<Size?>) {
        sizes.clear()
        sizes.addAll(list)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Size? = sizes.getOrNull(position)

    override fun getItemCount(): Int = sizes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SizeHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_size, parent, false))

    override fun onBindViewHolder(holder: SizeHolder, position: Int) {
        holder.name.text = sizes[position]?.sizeName
        holder.itemView.isSelected = sizeIndex.get() == position
        holder.itemView.isEnabled = sizes[position]?.available != false
        holder.itemView.onClick { sizeSelections.onNext(holder.bindingAdapterPosition) }
    }

    class SizeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.sizeName)
    }
}
