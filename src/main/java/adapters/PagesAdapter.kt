/*
 * Lists information pages by title. setItems copies the pages into the adapter's list and redraws
 * all rows. Each bind attaches a click through ClickUtils that emits the row's page on a subject,
 * which pageClicks exposes only as an Observable.
 */
package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.profile.Page
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import utils.ClickUtils

/** The information pages by title; a tapped page is emitted on [pageClicks]. */
class PagesAdapter : RecyclerView.Adapter<PagesAdapter.Holder>() {
    private val items = mutableListOf<Page>()
    /**
     * A tap reaches only the current subscribers, and nothing is replayed to later ones.
     */
    private val clicked = PublishSubject.create<Page>()

    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(pages: List<Page>) {
        items.clear()
        items.addAll(pages)
        notifyDataSetChanged()
    }

    fun pageClicks(): Observable<Page> = clicked

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_page, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val page = items[position]
        holder.title.text = page.title
        ClickUtils.bindClick(holder.title) { clicked.onNext(page) }
    }
}
