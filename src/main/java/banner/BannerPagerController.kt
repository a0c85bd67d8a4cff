/*
 * Owns the banner pager's adapter and keeps the page counter in step with it. init installs the
 * adapter and a page callback. setItems replaces the banners, redraws and updates the counter at
 * once, since no page change may follow, and each page change updates the counter again. Pages are
 * plain text views built in code, and a tap on one emits its banner.
 */
package banner

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.banners.Banner
import io.reactivex.subjects.PublishSubject

/**
 * Fills a pager with banners, one page each; a tapped banner is emitted on [bannerClicks]. The
 * optional counter shows "page / pages".
 */
class BannerPagerController(private val pager: ViewPager2, private val counter: TextView?) {

    /**
     * Typed as nullable, though only banners taken from the non-null list are emitted.
     */
    val bannerClicks: PublishSubject<Banner?> = PublishSubject.create()

    private val adapter = BannerAdapter()

    init {
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = showPosition(position)
        })
    }

    fun setItems(banners: List<Banner>) {
        adapter.items = banners
        adapter.notifyDataSetChanged()
        // The current page may stay the same when the list changes, so the counter is set here
        // too. For example, page 0 of 3 banners gives "1 / 3".
        showPosition(pager.currentItem)
    }

    private fun showPosition(position: Int) {
        // An empty list blanks the counter instead of showing "1 / 0".
        counter?.text = if (adapter.items.isEmpty()) "" else "${position + 1} / ${adapter.items.size}"
    }

    private inner class BannerAdapter : RecyclerView.Adapter<BannerAdapter.Holder>() {
        var items: List<Banner> = listOf()

        inner class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
            // ViewPager2 requires every page to fill the pager, hence MATCH_PARENT in both
            // directions; other sizes make the pager throw.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            textSize = 20f
            setBackgroundResource(R.color.primary)
            setTextColor(context.getColor(R.color.on_primary))
        })

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val banner = items[position]
            holder.view.text = banner.title
            holder.view.setOnClickListener { bannerClicks.onNext(banner) }
        }
    }
}
