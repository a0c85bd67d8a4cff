/*
 * Inflates the profile base layout and passes its tab strip and page pager into the constructor,
 * so both are fixed by the time inflate returns.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.quavebex.dominos.R

/**
 * View binding of res/layout/profile_base.xml.
 */
class ProfileBaseBinding private constructor(
    root: View,
    val tabLayout: TabLayout,
    val viewPager: ViewPager2
) : ViewDataBinding(root) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ProfileBaseBinding {
            val root = inflater.inflate(R.layout.profile_base, parent, attachToParent)
            // Both lookups run against whatever inflate returned, which is the parent itself when
            // attachToParent is true.
            return ProfileBaseBinding(root, root.findViewById(R.id.tabLayout), root.findViewById(R.id.viewPager))
        }
    }
}
