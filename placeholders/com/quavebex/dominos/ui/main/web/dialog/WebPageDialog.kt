// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.web.dialog

import com.quavebex.dominos.io.models.profile.Links
import com.quavebex.dominos.io.models.profile.Page
import com.quavebex.dominos.placeholder.PlaceholderSheet

class WebPageDialog : PlaceholderSheet() {
    companion object {
        var page: Page? = null
        var links: Links? = null
        var showAllergens = false
    }
}
