/*
 * Reply with content pages and links, extending ProfileResponse.
 */
package com.quavebex.dominos.io.models.profile

class PagesResponse(val pages: List<Page>? = null, val links: Links? = null) : ProfileResponse()
