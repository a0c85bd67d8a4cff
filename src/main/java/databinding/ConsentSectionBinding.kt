/*
 * Holds direct references to the list, progress view and privacy-settings card, title and button
 * of a consent section view that has already been inflated.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/**
 * View binding of res/layout/consent_section.xml (included in the profile form).
 */
class ConsentSectionBinding private constructor(
    root: View,
    val consentList: RecyclerView,
    val consentProgress: View,
    val privacySettingsButton: Button,
    val privacySettingsCardView: View,
    val privacySettingsTitle: TextView
) : ViewDataBinding(root) {

    companion object {
        /**
         * Does not inflate anything. The caller passes a view that already contains these ids, and
         * each one is looked up once here. This is the only way to create an instance, because the
         * constructor is private.
         */
        fun bind(root: View) = ConsentSectionBinding(
            root, root.findViewById(R.id.consentList), root.findViewById(R.id.consentProgress),
            root.findViewById(R.id.privacySettingsButton), root.findViewById(R.id.privacySettingsCardView),
            root.findViewById(R.id.privacySettingsTitle)
        )
    }
}
