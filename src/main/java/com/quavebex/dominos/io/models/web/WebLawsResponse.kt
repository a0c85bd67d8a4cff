package com.quavebex.dominos.io.models.web

import com.quavebex.dominos.io.models._base.BaseResponse

/** A legal page (legal notice, data privacy, terms) as the server keeps it: its title and HTML. */
class WebLawsResponse(val title: String? = null, val content: String? = null) : BaseResponse()
