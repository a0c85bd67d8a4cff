/*
 * A size code and name; findAndSetAvailableSize sets available.
 */
package com.quavebex.dominos.io.models.menu

class Size(val size: String? = null, val sizeName: String? = null, var available: Boolean? = null)
