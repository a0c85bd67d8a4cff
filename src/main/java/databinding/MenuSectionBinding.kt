/*
 * Binds a section header view that has already been inflated and keeps its image, title,
 * description and divider.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/menu_section.xml: an entry above a product list (My Pizza, half-and-half). */
class MenuSectionBinding private constructor(root: View) : ViewDataBinding(root) {
    val image: ImageView = root.findViewById(R.id.sectionImage)
    val title: TextView = root.findViewById(R.id.sectionTitle)
    val description: TextView = root.findViewById(R.id.sectionDescription)
    val divider: View = root.findViewById(R.id.sectionDivider)

    companion object {
        // Does no inflation. The given view must contain the section ids, and the field names drop
        // the section prefix of those ids.
        fun bind(view: View) = MenuSectionBinding(view)
    }
}
