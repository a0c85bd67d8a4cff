package base

import android.annotation.SuppressLint
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/** A list adapter over items of any type; each row's holder binds its item. */
abstract class BaseItemAdapter : RecyclerView.Adapter<BaseItemAdapter.BaseItemVH>() {
    val items: MutableList<Any?> = mutableListOf()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<Any?>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /** Takes item out of the list (the first equal one), if it is there. */
    fun removeItem(item: Any?) {
        val index = items.indexOf(item)
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BaseItemVH, position: Int) = holder.bind(items[position], position)

    /** A row's holder; getBinding() is the row's binding. */
    abstract class BaseItemVH(private val itemBinding: ViewDataBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun getBinding(): ViewDataBinding = itemBinding

        abstract fun bind(`object`: Any?, pos: Int)
    }

    /** The same holder, its binding read as a property. */
    abstract class BaseItemViewHolder(@get:JvmName("binding") val binding: ViewDataBinding) : BaseItemVH(binding)
}
