// Stand-in for androidx.databinding.ViewDataBinding (the data-binding runtime is not served on Maven
// Central): the common base of the hand-written binding classes, holding only their root view.
package androidx.databinding

import android.view.View

abstract class ViewDataBinding protected constructor(val root: View)
