/*
 * Inflates the swap offer dialog and exposes its image, title, description, get-it button and
 * close control.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/up_sell_dialog.xml: the swap offer. */
class UpSellDialogBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * Property names differ from their ids here: image, title and description read upSellImage,
     * upSellTitle and upSellDescription, so search the layout by the id and not by the property
     * name.
     */
    val image: ImageView = root.findViewById(R.id.upSellImage)
    val title: TextView = root.findViewById(R.id.upSellTitle)
    val description: TextView = root.findViewById(R.id.upSellDescription)
    val getItButton: Button = root.findViewById(R.id.getItButton)
    val closeBtn: View = root.findViewById(R.id.closeBtn)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            UpSellDialogBinding(inflater.inflate(R.layout.up_sell_dialog, container, attachToParent))
    }
}
