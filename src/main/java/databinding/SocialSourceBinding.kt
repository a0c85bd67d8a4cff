package databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/**
 * View binding of res/layout/social_source.xml (included in the profile form).
 */
class SocialSourceBinding private constructor(root: View, val container: View, val icon: View) : ViewDataBinding(root) {

    companion object {
        fun bind(root: View) = SocialSourceBinding(root, root, root.findViewById(R.id.icon))
    }
}
