/*
 * One titled page of content; both values may be null.
 */
package com.quavebex.dominos.io.models.profile

class Page(val title: String? = null, val content: String? = null)
