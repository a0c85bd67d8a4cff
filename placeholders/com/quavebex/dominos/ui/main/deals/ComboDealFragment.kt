// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.deals

import com.quavebex.dominos.io.models.menu.Combo
import com.quavebex.dominos.placeholder.PlaceholderSheet

class ComboDealFragment : PlaceholderSheet() {
    companion object {
        fun newInstance(combo: Combo) = ComboDealFragment()
    }
}
