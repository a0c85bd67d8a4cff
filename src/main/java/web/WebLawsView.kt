package web

import com.quavebex.dominos.io.models.web.WebLawsResponse
import com.quavebex.dominos.ui.base.MvpView

/** A screen that shows a legal page loaded by [WebViewModel]. */
interface WebLawsView : MvpView {
    fun showWebLaws(response: WebLawsResponse?) {}

    fun showPageError(error: String) {}
}
