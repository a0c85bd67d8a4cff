// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.web.fragment

import com.quavebex.dominos.placeholder.PlaceholderFragment

class WebLawsFragment : PlaceholderFragment() {
    companion object {
        var pendingText: String? = null
        var pendingUrl: String? = null
        var isUseUrlMode = false
    }
}
