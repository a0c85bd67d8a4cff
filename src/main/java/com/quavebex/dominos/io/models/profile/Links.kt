/*
 * Two titled links, allergens and further terms, each possibly missing.
 */
package com.quavebex.dominos.io.models.profile

class Links(val allergens: Link? = null, val moreTerms: Link? = null) {
    class Link(val title: String? = null, val link: String? = null)
}
