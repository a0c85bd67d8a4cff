package com.quavebex.dominos.io.models._base

/**
 * An error or warning of a reply; visible is the text shown to the user.
 */
class ResponseMessage(var visible: String? = null)
