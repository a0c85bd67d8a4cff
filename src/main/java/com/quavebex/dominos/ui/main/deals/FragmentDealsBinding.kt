package com.quavebex.dominos.ui.main.deals

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/fragment_deals.xml: the deal screen, its cover, steps, summary and footer. */
class FragmentDealsBinding private constructor(root: View) : ViewDataBinding(root) {
    val coverImg: ImageView = root.findViewById(R.id.coverImg)
    val closeImageView: View = root.findViewById(R.id.closeImageView)
    val cl = DealsContentBinding(root.findViewById(R.id.cl))
    val dealSummary = DealSummaryBinding(root.findViewById(R.id.dealSummary))
    val footer = DealsFooterBinding(root.findViewById(R.id.footer))

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            FragmentDealsBinding(inflater.inflate(R.layout.fragment_deals, container, attachToParent))
    }
}

/** Binding of layout/deals_content.xml: the deal's information header and its steps. */
class DealsContentBinding(root: View) : ViewDataBinding(root) {
    val header: View = root.findViewById(R.id.header)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvSubtitle: TextView = root.findViewById(R.id.tvSubtitle)
    val tvTerms: TextView = root.findViewById(R.id.tvTerms)
    val stepsRecyclerView: RecyclerView = root.findViewById(R.id.stepsRecyclerView)
}

/** Binding of layout/deal_summary.xml: shown while the deal has no price yet. */
class DealSummaryBinding(root: View) : ViewDataBinding(root) {
    val summary: View = root.findViewById(R.id.summary)
}

/** Binding of layout/deals_footer.xml: the deal's price and the button that adds it. */
class DealsFooterBinding(root: View) : ViewDataBinding(root) {
    val priceBadge: View = root.findViewById(R.id.priceBadge)
    val priceTv: TextView = root.findViewById(R.id.priceTv)
    val custom: View = root.findViewById(R.id.custom)
}
