package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/loyalty_history.xml: the list of movements and the text shown when there is none. */
class LoyaltyHistoryBinding private constructor(root: View) : ViewDataBinding(root) {
    val historyList: LinearLayout = root.findViewById(R.id.historyList)
    val emptyText: TextView = root.findViewById(R.id.emptyText)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            LoyaltyHistoryBinding(inflater.inflate(R.layout.loyalty_history, container, attachToParent))
    }
}
