package base

import android.annotation.SuppressLint
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/** A list adapter over items of any type; each row's holder binds its item. */
abstract class BaseItemAdapter : RecyclerView.Adapter<BaseItemAdapter.BaseItemViewHolder>() {
    val items: MutableList<Any?> = mutableListOf()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<Any?>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BaseItemViewHolder, position: Int) = holder.bind(items[position], position)

    abstract class BaseItemViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        abstract fun bind(`object`: Any?, pos: Int)
    }
}
